/*
 * Suspending task, callable with a coroutine scope, that has the sync scheduler monitor work
 * status under the analysed-samples work tag.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler

import kotlinx.coroutines.CoroutineScope

internal class OneStepCoreSdkConfigureSyncAnalysedSamplesWork(
    private val scheduler: SyncScheduler
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scheduler.monitorWorkStatusByTag("unique-analysed-samples-work")
    }
}
