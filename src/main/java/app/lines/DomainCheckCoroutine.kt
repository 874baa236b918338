/*
 * Sends the domain to the channel only when its heartbeat check succeeds.
 */
package app.lines

import kotlinx.coroutines.channels.Channel

internal suspend fun DomainCheckCoroutine(domain: String, channel: Channel<String>) {
    try { if (LineRepository.checkHeartbeat(domain)) channel.send(domain) } catch (e: Exception) {}
}
