/*
 * Reads a key's current value once from the app's DataStore into output, so KeyValueStore.get can
 * pick it up after runBlocking. get uses this reader for Boolean defaults, and an absent key
 * stores null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings

import androidx.datastore.preferences.core.Preferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

class ReadFlagSuspend(
    val key: String,
    val settings: SettingsStore,
    val output: Ref.ObjectRef<Any?>
) {
    suspend operator fun invoke(): Unit {
        val prefKey = Preferences.Key<Any>(key)
        val flow = settings.context.dataStore.data
        // first() takes a single value; an empty flow makes it throw, leaving output unchanged.
        val filtered = PreferenceFlow(flow, prefKey, 1)
        val value = filtered.first()
        output.element = value
    }
}
