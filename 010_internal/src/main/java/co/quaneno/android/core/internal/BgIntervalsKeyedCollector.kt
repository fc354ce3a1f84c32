/*
 * Wraps a downstream collector so that every list of background intervals it receives is passed
 * on, paired with the key fixed at construction.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import kotlinx.coroutines.flow.FlowCollector

internal class BgIntervalsKeyedCollector(
    private val collector: FlowCollector<Pair<String, List<BackgroundInterval>>>,
    private val bgIntervalsKy: String
) : FlowCollector<List<BackgroundInterval>> {

    override suspend fun emit(value: List<BackgroundInterval>) {
        collector.emit(Pair(bgIntervalsKy, value))
    }

}
