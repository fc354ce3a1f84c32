/*
 * Watches this scheduler's work status under the fixed keep-alive tag, suspending until that call
 * returns.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler

internal suspend fun SyncScheduler.monitorUniqueKeepAliveWork() {
    monitorWorkStatusByTag("unique-keep-alive-work")
}
