/*
 * Re-emits each upstream value, cast to String and paired with the preference updates key, via
 * PreferenceUpdateMapper on each collect call.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceUpdateFlow(
    private val upstream: Flow<Any?>,
    private val preferenceUpdatesKey: String
) : Flow<Pair<String, String>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, String>>) {
        upstream.collect(PreferenceUpdateMapper(collector, preferenceUpdatesKey))
    }
}
