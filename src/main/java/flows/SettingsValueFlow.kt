/*
 * AbstractFlow wraps each collection with its context checks. Every snapshot of the source flow
 * goes to a ThrottledFlowCollector built from the downstream collector, the key and the settings.
 */
package flows

import androidx.datastore.preferences.core.Preferences
import app.settings.SettingsStore
import app.settings.ThrottledFlowCollector
import kotlinx.coroutines.flow.AbstractFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The key's value in each snapshot of flow, or the store's default where it is absent.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class SettingsValueFlow(
    val flow: Flow<Preferences>,
    val key: Preferences.Key<*>,
    val settings: SettingsStore,
    val kind: Int
) : AbstractFlow<Any?>() {
    override suspend fun collectSafely(collector: FlowCollector<Any?>) {
        flow.collect(ThrottledFlowCollector(collector, key, settings))
    }
}
