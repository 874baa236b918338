/*
 * Probes the given bases and returns the first that answers, or null.
 */
package app.lines

internal suspend fun LineFetchCoroutine(items: List<String>) = LineRepository.fetchAllDomains(items)
