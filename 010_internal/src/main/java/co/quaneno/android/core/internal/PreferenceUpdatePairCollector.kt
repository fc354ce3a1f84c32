/*
 * Casts each value to String, the name of a changed preference, and forwards it paired with
 * preferenceUpdatesKey; values of other types throw.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceUpdatePairCollector(
    private val downstream: FlowCollector<Pair<String, String>>,
    private val preferenceUpdatesKey: String,
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        value as String
        downstream.emit(preferenceUpdatesKey to value)
    }
}
