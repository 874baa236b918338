/*
 * Every instance, whatever its id, returns the same companion KeyValueStore, created when the
 * companion is first loaded.
 */
package app.settings

import prefs.KeyValueStore

/**
 * Gives the key-value store of DefaultLogicStore (13), UserStore (14), DeviceStore (15) and
 * EventPrefs (16): they all share one store.
 */
class SettingsProvider(val id: Int) : () -> KeyValueStore {
    override fun invoke(): KeyValueStore = shared

    companion object {
        private val shared = KeyValueStore()
    }
}
