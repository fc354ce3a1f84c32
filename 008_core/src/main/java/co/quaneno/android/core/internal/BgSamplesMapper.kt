package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BgSample
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pairs each list of background samples with its key before passing it downstream.
 */
internal class BgSamplesMapper(
    private val downstream: FlowCollector<Pair<String, List<BgSample>>>,
    private val bgSamplesKey: String
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Throws if the value is null or not a List. Element types are not checked, since generic
        // casts are unchecked.
        downstream.emit(Pair(bgSamplesKey, value as List<BgSample>))
    }
}
