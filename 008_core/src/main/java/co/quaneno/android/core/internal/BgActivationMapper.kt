package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Pairs each background activation value with its key before passing it downstream.
 */
internal class BgActivationMapper(
    private val downstream: FlowCollector<Pair<String, Boolean>>,
    private val bgActivationKey: String
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Throws if the value is null or not a Boolean. Every value gets the same key.
        downstream.emit(Pair(bgActivationKey, value as Boolean))
    }
}
