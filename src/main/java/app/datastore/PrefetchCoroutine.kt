/*
 * Feeds a store's notification stream to a prefetch collector, starting only after the store's
 * init task completes.
 */
package app.datastore

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer

/**
 * 等待 store 就绪后读取其通知流，以 DROP_OLDEST 缓冲，交给 PrefetchCollector 收集。
 */
internal suspend fun PrefetchCoroutine(store: StoreHolder) {
    store.initTask.done.await()
    // Capacity 0 with DROP_OLDEST conflates the stream, so a slow collector sees only the newest
    // notification and never holds back the emitter.
    store.coordinator.notifications
        .buffer(
            capacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
        .collect(PrefetchCollector(1, store))
}
