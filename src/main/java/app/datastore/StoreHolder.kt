/*
 * A Preferences DataStore is backed by one file, a state-flow cache and a mutex. The first
 * loadPending runs initTask, which reads the file into the cache once. updateData holds the mutex
 * while it applies the transform, writes the file, publishes the new value and notifies;
 * PrefetchCollector takes the same mutex to re-read the file. onCollectorStarted and
 * onCollectorCompleted count collectors, starting a prefetch job on the first and cancelling it
 * when the count returns to zero.
 */
package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.emptyPreferences
import app.common.SuspendTask
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source

/**
 * UninitializedState holds until initTask's read sets LoadedState or ReadErrorState.
 */
internal sealed class StoreState
internal data class LoadedState(val value: Preferences) : StoreState()
internal object UninitializedState : StoreState()
internal class ReadErrorState(val exception: Throwable) : StoreState()
internal object ClosedState : StoreState()

/**
 * The DataStore of one file: the file is read once into the cache, each update writes it, sets
 * the cache and notifies, and collectors follow the cache.
 */
class StoreHolder(val file: File) : DataStore<Preferences> {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope's other coroutines, and IO
     * suits the blocking file reads and writes.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val cache = StateCache()
    internal val coordinator = Coordinator()
    internal val initTask = SuspendTask { cache.flow.value = read() }
    internal val mutex = Mutex()
    private var collectors = 0
    private var prefetch: Job? = null

    internal class StateCache {
        val flow = MutableStateFlow<StoreState>(UninitializedState)
    }

    internal class Coordinator {
        /**
         * The single extra buffer slot lets the emit in updateData return without waiting on a
         * slow collector while the slot is free.
         */
        val notifications = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    }

    @Suppress("UNCHECKED_CAST")
    override val data: Flow<Preferences> = flow { StoreUpdateCoroutine(this@StoreHolder, this as FlowCollector<Any?>) }

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences =
        withContext(scope.coroutineContext) {
            mutex.withLock {
                // loadPending waits for the first read, so an update made before any collector
                // still starts from the file's contents.
                val current = loadPending(this@StoreHolder)
                // A failed read is rethrown to the caller here, and the ReadErrorState stays
                // cached until a later read replaces it.
                if (current is ReadErrorState) throw current.exception
                val old = (current as LoadedState).value
                val new = transform(old).toPreferences()
                // Equal contents skip both the write and the notification, so a transform that
                // changes nothing costs no I/O.
                if (new != old) {
                    file.parentFile?.mkdirs()
                    file.sink().buffer().use { PreferencesSerializer.writeTo(new, it) }
                    cache.flow.value = LoadedState(new)
                    coordinator.notifications.emit(Unit)
                }
                new
            }
        }

    internal suspend fun read(): StoreState = try {
        LoadedState(if (file.exists()) file.source().buffer().use { PreferencesSerializer.readFrom(it) } else emptyPreferences())
    } catch (e: Exception) {
        ReadErrorState(e)
    }

    internal fun onCollectorStarted() = synchronized(this) {
        // The post-increment compares the old count, so only the first collector, going from 0 to
        // 1, launches the prefetch.
        if (collectors++ == 0) prefetch = scope.launch { PrefetchCoroutine(this@StoreHolder) }
    }

    internal fun onCollectorCompleted() = synchronized(this) {
        if (--collectors == 0) prefetch?.cancel()
    }
}

/** The store's state after its first read. */
internal suspend fun loadPending(store: StoreHolder): StoreState {
    ConfigLoadCoroutine(store.initTask)
    return store.cache.flow.value
}

/** Re-reads the file into the cache on each notification, never while an update writes it. */
internal class PrefetchCollector(val kind: Int, val store: StoreHolder) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        store.mutex.withLock { store.cache.flow.value = store.read() }
    }
}
