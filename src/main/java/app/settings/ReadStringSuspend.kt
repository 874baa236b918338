/*
 * Reads a key once through SettingsValueFlow together with the settings object, so the result can
 * reflect settings.defaultValue. KeyValueStore.get takes this path for typed reads and for
 * defaults that are neither Boolean nor a number.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings

import androidx.datastore.preferences.core.Preferences
import flows.SettingsValueFlow
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

class ReadStringSuspend(
    val key: String,
    val settings: SettingsStore,
    val output: Ref.ObjectRef<Any?>
) {
    suspend operator fun invoke(): Unit {
        val prefKey = Preferences.Key<Any>(key)
        val flow = settings.context.dataStore.data
        // first() stops collecting after one value; if the flow completes empty it throws and
        // output stays unchanged.
        val filtered = SettingsValueFlow(flow, prefKey, settings, 6)
        val value = filtered.first()
        output.element = value
    }
}
