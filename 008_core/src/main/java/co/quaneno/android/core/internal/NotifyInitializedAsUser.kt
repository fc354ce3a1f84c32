/*
 * Stores an initialization result on the SDK, then hands it to the optional callback.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult

internal fun OneStepCoreSdk.notifyInitializedAsUser(
    initResult: OSTInitResult,
    initializationCallback: ((OSTInitResult) -> Unit)?,
) {
    connectionResult = initResult
    // The result is stored first, so the callback already sees connectionResult.
    initializationCallback?.invoke(initResult)
}
