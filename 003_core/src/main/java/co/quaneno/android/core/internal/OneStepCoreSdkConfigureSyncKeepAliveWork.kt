/*
 * Suspending task, callable with a coroutine scope, that has the sync scheduler monitor work
 * status under the keep-alive work tag.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler

import kotlinx.coroutines.CoroutineScope

internal class OneStepCoreSdkConfigureSyncKeepAliveWork(
    private val scheduler: SyncScheduler
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scheduler.monitorWorkStatusByTag("unique-keep-alive-work")
    }
}
