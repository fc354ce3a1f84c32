/*
 * Turns a flow of background-interval lists into a flow of key and list pairs. Each collect call
 * collects the source again through BgIntervalsKeyedCollector, which tags every list with
 * bgIntervalsKy.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BgIntervalsKeyedFlow(
    private val source: Flow<List<BackgroundInterval>>,
    private val bgIntervalsKy: String
) : Flow<Pair<String, List<BackgroundInterval>>> {

    override suspend fun collect(collector: FlowCollector<Pair<String, List<BackgroundInterval>>>) {
        source.collect(
            BgIntervalsKeyedCollector(collector, bgIntervalsKy)
        )
    }
}
