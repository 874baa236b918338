/*
 * Adapts one FlowCollector to three emit behaviours chosen by the private type tag, which fixes
 * how the three untyped slots are cast. Tag 1 drops values while a shared flag is unset and the
 * predicate holds. Tag 0 reads one key from each Preferences snapshot and resolves it against the
 * store's default. Tag 2 emits downstream through a captured context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.settings

import androidx.datastore.preferences.core.Preferences
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

/**
 * The slots are untyped, so each public constructor must pair its tag with the matching objects,
 * or the first emit fails with a ClassCastException.
 */
class ThrottledFlowCollector private constructor(
    val type: Int,
    val ref1: Any,
    val collector: Any,
    val ref2: Any
) : FlowCollector<Any?> {

    constructor(
        flag: Ref.BooleanRef,
        collector: FlowCollector<Any?>,
        transform: suspend (Any?) -> Boolean
    ) : this(1, flag, collector, transform)

    constructor(
        collector: FlowCollector<Any?>,
        key: Preferences.Key<*>,
        items: SettingsStore
    ) : this(0, key, collector, items)

    // Emits into the downstream collector inside the given context without dispatching.
    constructor(collector: FlowCollector<Any?>, source: CoroutineContext) : this(
        2,
        threadContextElements(source),
        source,
        run<suspend (Any?) -> Unit> { { collector.emit(it) } }
    )

    override suspend fun emit(value: Any?): Unit {
        when (type) {
            1 -> {
                // Drops values until the predicate fails once, then passes everything on.
                val flag = ref1 as Ref.BooleanRef
                // Once set, the flag stays true, so later values skip the predicate; the Ref
                // object is shared with the code that passed it in.
                if (flag.element) {
                    (collector as FlowCollector<Any?>).emit(value)
                } else {
                    val transform = (ref2 as suspend (Any?) -> Boolean).invoke(value)
                    // For values a, b, c where the predicate returns true, true, false, only c is
                    // emitted and the flag is set.
                    if (!transform) {
                        flag.element = true
                        (collector as FlowCollector<Any?>).emit(value)
                    }
                }
            }

            0 -> {
                val prefs = value as Preferences
                // A missing key gives null here, which still goes to resolvePreference together
                // with the default.
                val current = prefs[ref1 as Preferences.Key<Any>]
                (collector as FlowCollector<Any?>).emit(
                    resolvePreference(current, (ref2 as SettingsStore).defaultValue)
                )
            }

            else -> withContextUndispatched(
                collector as CoroutineContext,
                value,
                ref1,
                ref2 as suspend (Any?) -> Unit
            )
        }
    }
}
