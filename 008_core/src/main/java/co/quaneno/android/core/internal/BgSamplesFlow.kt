/*
 * Re-emits each upstream value, cast to a BgSample list and paired with the samples key; upstream
 * is collected anew on each collect call.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BgSample
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BgSamplesFlow(
    private val upstream: Flow<Any?>,
    private val bgSamplesKey: String
) : Flow<Pair<String, List<BgSample>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, List<BgSample>>>) {
        upstream.collect(BgSamplesMapper(collector, bgSamplesKey))
    }
}
