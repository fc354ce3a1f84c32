/*
 * Watches this scheduler's work status under the fixed sync tag, suspending until that call
 * returns.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler

internal suspend fun SyncScheduler.monitorUniqueSyncWork() {
    monitorWorkStatusByTag("unique-sync-work")
}
