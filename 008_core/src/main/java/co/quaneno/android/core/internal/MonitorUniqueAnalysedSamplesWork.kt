package co.quaneno.android.core.internal

import co.quaneno.android.core.internal.data.syncer.SyncScheduler

/**
 * Passes one fixed work tag to the scheduler's monitoring of work status by tag.
 */
internal suspend fun SyncScheduler.monitorUniqueAnalysedSamplesWork() {
    monitorWorkStatusByTag("unique-analysed-samples-work")
}
