/*
 * Adapts an untyped flow of preference names into pairs keyed by preferenceUpdatesKey, handing
 * each value to a new PreferenceUpdatePairCollector on every collect.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceUpdatePairFlow(
    private val upstream: Flow<Any>,
    private val preferenceUpdatesKey: String,
) : Flow<Pair<String, String>> {

    override suspend fun collect(collector: FlowCollector<Pair<String, String>>) {
        upstream.collect(PreferenceUpdatePairCollector(collector, preferenceUpdatesKey))
    }
}
