/*
 * Re-emits each upstream value, cast to Boolean and paired with the background activation key,
 * through BgActivationMapper.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BgActivationFlow(
    private val upstream: Flow<Any?>,
    private val bgActivationKey: String
) : Flow<Pair<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, Boolean>>) {
        upstream.collect(BgActivationMapper(collector, bgActivationKey))
    }
}
