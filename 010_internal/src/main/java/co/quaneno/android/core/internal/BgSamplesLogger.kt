/*
 * Terminal collector that logs every emitted list of background samples at debug level through the
 * SDK logger.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.domain.BgSample
import kotlinx.coroutines.flow.FlowCollector

internal class BgSamplesLogger(
    private val sdk: OneStepSdk
): FlowCollector<List<BgSample>> {
    override suspend fun emit(value: List<BgSample>) {
        sdk.logger.d("OnestepSdk", "bgSamplesFlow $value")
    }

}
