/*
 * The Mutex makes concurrent execute calls run one at a time, and the done check inside it makes
 * later callers skip block. If block throws, done stays incomplete, so the next caller runs block
 * again.
 */
package app.common

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs block once, however many callers execute it; done completes when it has run.
 */
class SuspendTask(private val block: suspend () -> Unit) {
    val done = CompletableDeferred<Unit>()
    private val mutex = Mutex()

    suspend fun execute() {
        mutex.withLock {
            if (!done.isCompleted) {
                block()
                done.complete(Unit)
            }
        }
    }
}
