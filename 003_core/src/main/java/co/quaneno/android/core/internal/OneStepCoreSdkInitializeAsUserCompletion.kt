/*
 * Completion step for initializing as a user. It stores the init result on the SDK's
 * connectionResult before calling the optional callback, which is skipped when null, so the
 * callback already sees the updated connection state.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult

import kotlinx.coroutines.CoroutineScope

internal class OneStepCoreSdkInitializeAsUserCompletion(
    private val sdk: OneStepCoreSdk,
    private val initResult: OSTInitResult,
    private val initializationCallback: ((OSTInitResult) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sdk.connectionResult = initResult
        this.initializationCallback?.invoke(this.initResult)
    }
}
