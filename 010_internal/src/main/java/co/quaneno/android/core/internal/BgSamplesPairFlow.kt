/*
 * Turns an untyped upstream flow into pairs keyed by bgSamplesKey, the shape
 * CollectionDataUpdater's emit accepts for recomputing its pending-sample flag from each list.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BgSample
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BgSamplesPairFlow(
    private val upstream: Flow<Any>,
    private val bgSamplesKey: String,
) : Flow<Pair<String, List<BgSample>>> {

    override suspend fun collect(collector: FlowCollector<Pair<String, List<BgSample>>>) {
        upstream.collect(BgSamplesPairCollector(collector, bgSamplesKey))
    }
}
