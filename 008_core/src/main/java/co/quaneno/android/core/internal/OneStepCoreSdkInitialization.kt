/*
 * Start-up helpers for the SDK: one stores an init result and then notifies an optional callback,
 * and four each monitor one kind of scheduled work by passing its fixed tag to the scheduler.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.internal.data.syncer.SyncScheduler

internal fun OneStepCoreSdk.applyInitResult(
    initResult: OSTInitResult,
    initializationCallback: ((OSTInitResult) -> Unit)?
) {
    // Storing the result first lets code reached from the callback already see it.
    connectionResult = initResult
    initializationCallback?.invoke(initResult)
}

internal suspend fun SyncScheduler.monitorAnalysedSamplesWork() {
    monitorWorkStatusByTag("unique-analysed-samples-work")
}

internal suspend fun SyncScheduler.monitorSyncWork() {
    monitorWorkStatusByTag("unique-sync-work")
}

internal suspend fun SyncScheduler.monitorKeepAliveWork() {
    monitorWorkStatusByTag("unique-keep-alive-work")
}

internal suspend fun SyncScheduler.monitorStepsWork() {
    monitorWorkStatusByTag("unique-steps-work")
}
