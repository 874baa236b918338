/*
 * Settings are tied to one StoreHolder per file: the dataStore extension hands out a single holder
 * for the fixed file under filesDir. applyItems edits that holder through DataStore's edit, and
 * PreferenceFlow maps each snapshot to one key's value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.datastore.StoreHolder
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The app's settings in its DataStore; defaultValue is what a read gives for an absent key.
 */
class SettingsStore(val context: Context, val defaultValue: Any?) {
    /** Writes each (key, value) pair of items; a null value removes the key. */
    suspend fun applyItems(items: List<Any?>): Any? = context.dataStore.edit { prefs ->
        for ((key, value) in items as List<Pair<String, Any?>>) {
            // Keys are untyped Preferences.Key<Any>, so values are written as they come. Example:
            // ("a", null) removes a, and ("a", 1) sets it to 1.
            if (value == null) prefs.remove(Preferences.Key<Any>(key)) else prefs[Preferences.Key<Any>(key)] = value
        }
    }
}

private val holders = HashMap<File, StoreHolder>()

/** The app's one DataStore, on a file in its files dir. */
val Context.dataStore: StoreHolder
    get() = synchronized(holders) {
        val file = File(filesDir, "datastore/settings.preferences_pb")
        holders.getOrPut(file) { StoreHolder(file) }
    }

/** The key's value in each snapshot (kind 1: a flag, 2: a number). */
fun PreferenceFlow(flow: Flow<Preferences>, key: Preferences.Key<*>, kind: Int): Flow<Any?> = flow.map { it[key] }

/** The stored value, else the default. */
fun resolvePreference(current: Any?, default: Any?): Any? = current ?: default
