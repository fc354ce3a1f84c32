/*
 * Terminal collector that logs every emitted list of background intervals at debug level through
 * the SDK logger, under the OnestepSdk tag.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import kotlinx.coroutines.flow.FlowCollector

internal class BgIntervalsLogger(
    private val sdk: OneStepSdk
): FlowCollector<List<BackgroundInterval>> {
    override suspend fun emit(value: List<BackgroundInterval>) {
        sdk.logger.d("OnestepSdk", "bgIntervalsFlow $value")
    }

}
