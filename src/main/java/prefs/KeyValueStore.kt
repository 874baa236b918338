/*
 * Provides blocking get and put over the settings DataStore. get picks a reader from the default's
 * type, then returns the raw value or decodes JSON text with the type's serializer. put stores
 * primitives and strings as they are and encodes other objects as JSON.
 */
package prefs

import app.common.CaseLambda
import app.settings.RunListSuspend
import app.settings.ReadFlagSuspend
import app.settings.ReadIntSuspend
import app.settings.ReadStringSuspend
import app.settings.SettingsStore
import env.AppEnv
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import logging.AppLog

/**
 * The app's key-value store over its DataStore. Calls block, as they come from OkHttp's threads.
 * Objects read or written with a type are kept as JSON text.
 */
class KeyValueStore {
    /**
     * CaseLambda(11) sets ignoreUnknownKeys and isLenient, so stored JSON with extra fields still
     * decodes.
     */
    private val json = Json { CaseLambda(11)(this) }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T, type: KClass<*>?): T {
        // With a type, the settings default is null, so an absent key returns get's own default
        // instead of decoding it.
        val settings = SettingsStore(AppEnv.context(), if (type == null) default else null)
        val output = Ref.ObjectRef<Any?>()
        runBlocking {
            when {
                type == null && default is Boolean -> ReadFlagSuspend(key, settings, output)()
                type == null && (default is Int || default is Long) -> ReadIntSuspend(key, settings, output)()
                else -> ReadStringSuspend(key, settings, output)()
            }
        }
        // Example: get("n", 5, null) on an absent key returns 5, and with n stored as 7 it returns
        // 7.
        val value = output.element ?: return default
        if (type == null) return value as T
        return try {
            json.decodeFromString(CaseLambda(27)(type) as KSerializer<Any?>, value as String) as T
        } catch (e: SerializationException) {
            // A JSON decode error is logged with the key and the type name, and then default is
            // returned.
            AppLog.log("store: $key is no ${type.simpleName}: ${e.message}")
            default
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun put(key: String, value: Any?) {
        val stored = when (value) {
            null, is Boolean, is Int, is Long, is Float, is Double, is String -> value
            else -> json.encodeToString(CaseLambda(27)(value::class) as KSerializer<Any?>, value)
        }
        runBlocking { RunListSuspend(SettingsStore(AppEnv.context(), null), listOf(key to stored))() }
    }
}
