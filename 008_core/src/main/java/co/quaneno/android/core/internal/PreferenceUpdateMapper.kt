package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Pairs each updated preference key with the preference updates key before passing it downstream.
 */
internal class PreferenceUpdateMapper(
    private val downstream: FlowCollector<Pair<String, String>>,
    private val preferenceUpdatesKey: String
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Throws if the value is null or not a String. The value is the updated preference name.
        downstream.emit(Pair(preferenceUpdatesKey, value as String))
    }
}
