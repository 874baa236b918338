/*
 * Overloads that notify a store that a collector finished, or run a suspend task's execute.
 */
package app.datastore

import app.common.SuspendTask

// 数据流收集结束时通知 store
internal suspend fun ConfigLoadCoroutine(store: StoreHolder) {
    store.onCollectorCompleted()
}

internal suspend fun ConfigLoadCoroutine(task: SuspendTask): Any? = task.execute()
