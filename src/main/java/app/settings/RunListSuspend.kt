/*
 * Callable that suspends while the store applies the held items.
 */
package app.settings

class RunListSuspend(
    val settings: SettingsStore,
    val items: List<Any?>
) {
    suspend operator fun invoke(): Any? {
        return settings.applyItems(items)
    }
}
