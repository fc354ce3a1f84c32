/*
 * Terminal collector that logs each background-collection active flag at debug level through the
 * SDK logger.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveStateLogger(
    private val sdk: OneStepSdk
): FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        sdk.logger.d("OnestepSdk", "background collection Active? $value")
    }
}
