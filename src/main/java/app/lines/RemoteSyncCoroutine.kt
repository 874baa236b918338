/*
 * Suspends until the channel delivers one value, then returns that value.
 */
package app.lines

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

internal suspend fun RemoteSyncCoroutine(client: Channel<String>): String? = select<String?> {
    client.onReceive { it }
}
