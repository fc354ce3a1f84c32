/*
 * Wraps an untyped flow so that each value it emits arrives tagged with bgActivationKey, as a pair
 * of the shape CollectionDataUpdater consumes.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BgActivationPairFlow(
    private val upstream: Flow<Any>,
    private val bgActivationKey: String,
) : Flow<Pair<String, Boolean>> {

    override suspend fun collect(collector: FlowCollector<Pair<String, Boolean>>) {
        upstream.collect(BgActivationPairCollector(collector, bgActivationKey))
    }
}
