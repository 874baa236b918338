/*
 * Streams a store's state to one collector: it emits the initial loaded value, then forwards later
 * cached states until the store closes.
 */
package app.datastore

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.withContext

/**
 * 先读取初始状态并发出其值（未初始化时报错、读取失败时抛出异常、已关闭时直接结束），
 * 然后转发缓存流中的后续状态。
 */
internal suspend fun StoreUpdateCoroutine(store: StoreHolder, data: FlowCollector<Any?>) {
    // The initial state is loaded in the store's own scope context, not in the caller's context.
    val pending = withContext(store.scope.coroutineContext) { loadPending(store) }
    when (pending) {
        is LoadedState -> data.emit(pending.value)
        is UninitializedState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        is ReadErrorState -> throw pending.exception
        is ClosedState -> return
    }

    // dropWhile compares by identity, so the initial state already emitted above is skipped if the
    // cache replays it. takeWhile ends the stream at ClosedState, and onCompletion then notifies
    // the store.
    val updated = store.cache.flow
        .onStart { store.onCollectorStarted() }
        .takeWhile { it !is ClosedState }
        .dropWhile { it === pending }
        .map { if (it is ReadErrorState) throw it.exception else (it as LoadedState).value }
        .onCompletion { ConfigLoadCoroutine(store) }

    data.emitAll(updated)
}
