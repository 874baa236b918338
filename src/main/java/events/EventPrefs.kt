/*
 * The shared KeyValueStore is taken through SettingsProvider(16) on first use.
 */
package events

import app.settings.SettingsProvider
import prefs.KeyValueStore

object EventPrefs {
    val store: KeyValueStore by lazy(SettingsProvider(16))
}
