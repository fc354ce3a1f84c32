/*
 * Forwards each upstream value paired with bgSamplesKey after casting it to a sample list; the
 * cast checks only that the value is a List, not its element types.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BgSample
import kotlinx.coroutines.flow.FlowCollector

internal class BgSamplesPairCollector(
    private val downstream: FlowCollector<Pair<String, List<BgSample>>>,
    private val bgSamplesKey: String,
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        value as List<BgSample>
        downstream.emit(bgSamplesKey to value)
    }
}
