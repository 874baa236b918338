/*
 * Invokes the given suspend block directly and returns whatever it produces.
 */
package app.datastore

internal suspend fun FetchTxtCoroutine(block: suspend () -> Any?): Any? = block()
