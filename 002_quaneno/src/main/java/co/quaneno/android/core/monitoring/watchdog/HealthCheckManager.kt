/*
 * Grades the work registered under four WorkManager tags, can reschedule unhealthy ones through
 * SyncScheduler, and folds the outcome into a HealthReport. check drives the flow. checkAllWorkers
 * queries each tag in turn, and autoFixIssues reschedules UNHEALTHY tags. calculateOverallHealth
 * then reduces the statuses to the worst state. A per-tag debounce lives only in this instance's
 * lastFixTimestamps map, so it starts empty for every new HealthCheckManager.
 */
package co.quaneno.android.core.monitoring.watchdog

import android.content.Context
import android.util.Log
import androidx.work.WorkManager
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.syncer.HEARTBEAT_WORK_TAG
import co.quaneno.android.core.monitoring.syncer.PULL_ANALYZED_SAMPLES_WORK_TAG
import co.quaneno.android.core.monitoring.syncer.SYNC_BG_SAMPLES_WORK_TAG
import co.quaneno.android.core.monitoring.syncer.SYNC_STEPS_WORK_TAG
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages health checks for all background workers
 * - Checks worker status
 * - Automatically reschedules unhealthy workers
 * - Provides comprehensive health report
 */
class HealthCheckManager(
    private val context: Context,
    private val syncScheduler: SyncScheduler,
    private val logger: OSTLogHandler
) {

    private val workManager = WorkManager.getInstance(context)
    /**
     * Maps a work tag to the wall-clock millis of its last fix whose scheduling call did not
     * throw. A missing key means the tag has never been fixed by this instance.
     */
    private val lastFixTimestamps = mutableMapOf<String, Long>()

    /**
     * Performs full health check on all workers
     */
    suspend fun check(autoFix: Boolean = true): HealthReport {
        logger.event(
            SdkEvent.HEALTH_CHECK_STARTED, TAG, Log.DEBUG,
            extras = mapOf("auto_fix_enabled" to autoFix)
        )

        val workerStatuses = checkAllWorkers()
        // Fixes are driven by statuses gathered before any rescheduling, so workerStatuses and
        // overallHealth in the report still show the pre-fix state even when every fix succeeds.
        val fixesApplied = if (autoFix) autoFixIssues(workerStatuses) else emptyList()
        val overallHealth = calculateOverallHealth(workerStatuses)

        // The timestamp is taken after all checks and fixes have finished, not when the check
        // started.
        val report = HealthReport(
            timestamp = System.currentTimeMillis(),
            workerStatuses = workerStatuses,
            fixesApplied = fixesApplied,
            overallHealth = overallHealth
        )

        logger.event(
            SdkEvent.HEALTH_CHECK_COMPLETED, TAG,
            extras = mapOf(
                "overall_health" to overallHealth.name,
                "unhealthy_count" to report.unhealthyCount(),
                "unhealthy_components" to report.unhealthyComponentNames,
                "fixes_applied" to fixesApplied.size,
                "successful_fixes" to report.successfulFixesCount(),
                "fixed_components" to report.fixedComponentNames,
                "auto_fix_enabled" to autoFix
            )
        )

        return report
    }

    /**
     * Check status of all workers
     */
    private suspend fun checkAllWorkers(): List<WorkerHealthStatus> {
        val workerTags = listOf(
            SYNC_BG_SAMPLES_WORK_TAG,
            SYNC_STEPS_WORK_TAG,
            HEARTBEAT_WORK_TAG,
            PULL_ANALYZED_SAMPLES_WORK_TAG
        )

        // Tags are checked one after another, and the resulting statuses keep the order of this
        // list.
        return workerTags.map { tag ->
            checkWorkerHealth(tag)
        }
    }

    /**
     * Check health of a single worker
     */
    private suspend fun checkWorkerHealth(workTag: String): WorkerHealthStatus {
        return try {
            // getWorkInfosByTag returns a future whose get() blocks the thread, so the wait is
            // moved onto the IO dispatcher instead of the caller's thread.
            val workInfos = withContext(Dispatchers.IO) {
                workManager.getWorkInfosByTag(workTag).get()
            }

            // No entries at all for the tag counts as unhealthy NOT_SCHEDULED, which autoFixIssues
            // then reschedules.
            if (workInfos.isEmpty()) {
                WorkerHealthStatus(
                    workTag = workTag,
                    state = HealthState.UNHEALTHY,
                    workerState = WorkerState.NOT_SCHEDULED,
                    details = "Worker is not scheduled"
                )
            } else {
                // Any unfinished entry outranks finished ones. For example, one FAILED plus one
                // ENQUEUED entry yields HEALTHY with ENQUEUED as the worker state.
                val hasActiveWork = workInfos.any { workInfo ->
                    workInfo.state == androidx.work.WorkInfo.State.RUNNING ||
                            workInfo.state == androidx.work.WorkInfo.State.ENQUEUED ||
                            workInfo.state == androidx.work.WorkInfo.State.BLOCKED
                }

                if (hasActiveWork) {
                    val activeWorkInfo = workInfos.first { workInfo ->
                        workInfo.state == androidx.work.WorkInfo.State.RUNNING ||
                                workInfo.state == androidx.work.WorkInfo.State.ENQUEUED ||
                                workInfo.state == androidx.work.WorkInfo.State.BLOCKED
                    }
                    WorkerHealthStatus(
                        workTag = workTag,
                        state = HealthState.HEALTHY,
                        workerState = WorkerState.fromWorkInfoState(activeWorkInfo.state),
                        details = null
                    )
                } else {
                    // With no active work, only the first entry returned decides. The result
                    // therefore depends on WorkManager's ordering: [SUCCEEDED, FAILED] reads as
                    // healthy, while [FAILED, SUCCEEDED] reads as unhealthy.
                    val workInfo = workInfos.first()
                    val state = when (workInfo.state) {
                        androidx.work.WorkInfo.State.FAILED,
                        androidx.work.WorkInfo.State.CANCELLED -> HealthState.UNHEALTHY
                        // SUCCEEDED and any other non-failure state count as healthy. Only FAILED
                        // and CANCELLED lead to a reschedule.
                        androidx.work.WorkInfo.State.SUCCEEDED -> HealthState.HEALTHY
                        else -> HealthState.HEALTHY
                    }
                    WorkerHealthStatus(
                        workTag = workTag,
                        state = state,
                        workerState = WorkerState.fromWorkInfoState(workInfo.state),
                        details = if (state == HealthState.UNHEALTHY) {
                            "Worker is in ${workInfo.state.name} state"
                        } else {
                            null
                        }
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being turned into an
            // UNKNOWN status. It must come before the Exception catch because
            // CancellationException is itself an Exception.
            throw e
        } catch (e: Exception) {
            logger.event(
                SdkEvent.HEALTH_CHECK_ERROR, TAG, Log.ERROR,
                throwable = e,
                extras = mapOf("work_tag" to workTag, "error_type" to "worker_health_check")
            )
            // UNKNOWN is not picked up by autoFixIssues, so a tag whose lookup throws is never
            // rescheduled by this check.
            WorkerHealthStatus(
                workTag = workTag,
                state = HealthState.UNKNOWN,
                workerState = WorkerState.UNKNOWN,
                details = "Error checking status: ${e.message}"
            )
        }
    }

    /**
     * Automatically fix detected issues
     */
    private fun autoFixIssues(workerStatuses: List<WorkerHealthStatus>): List<FixAction> {
        val fixes = mutableListOf<FixAction>()

        // Only UNHEALTHY statuses are considered. Debounced tags add no FixAction, so fixesApplied
        // can be shorter than the unhealthy count.
        workerStatuses.filter { it.state == HealthState.UNHEALTHY }.forEach { worker ->
            if (shouldFixWorker(worker.workTag)) {
                fixes.add(fixWorker(worker.workTag))
            } else {
                logger.d(
                    TAG, "Skipping worker fix due to debounce",
                    mapOf(
                        "work_tag" to worker.workTag,
                        "time_since_last_fix_ms" to getTimeSinceLastFix(worker.workTag)
                    )
                )
            }
        }

        return fixes
    }

    /**
     * Check if enough time has passed since last fix to avoid spamming
     */
    private fun shouldFixWorker(workTag: String): Boolean {
        val lastFixTime = lastFixTimestamps[workTag] ?: 0L
        val currentTime = System.currentTimeMillis()
        val timeSinceLastFix = currentTime - lastFixTime

        // Example: a tag fixed at 10,000 ms and checked at 65,000 ms gives 55,000 < 60,000, so it
        // is skipped; at 70,000 ms it is allowed. A never-fixed tag compares against 0, so it
        // passes at any realistic clock time.
        return timeSinceLastFix >= MIN_FIX_INTERVAL_MS
    }

    /**
     * Get time since last fix for logging
     */
    private fun getTimeSinceLastFix(workTag: String): Long {
        // -1 marks a tag with no recorded fix, for the skip log. A debounced tag always has an
        // entry, so the subtraction path is the one normally logged.
        val lastFixTime = lastFixTimestamps[workTag] ?: return -1L
        return System.currentTimeMillis() - lastFixTime
    }

    /**
     * Fix a specific worker
     */
    private fun fixWorker(workTag: String): FixAction {
        return try {
            logger.event(
                SdkEvent.HEALTH_CHECK_WORKER_FIX_STARTED, TAG, Log.DEBUG,
                extras = mapOf("work_tag" to workTag)
            )

            // Each tag in checkAllWorkers' list has a matching scheduler call. Any other tag is
            // only logged, yet it still gets a timestamp and a successful FixAction below.
            when (workTag) {
                SYNC_BG_SAMPLES_WORK_TAG -> syncScheduler.scheduleBgUploadWorker()
                HEARTBEAT_WORK_TAG -> syncScheduler.scheduleHeartbeatWorker()
                PULL_ANALYZED_SAMPLES_WORK_TAG -> syncScheduler.scheduleBgResultsWorker()
                SYNC_STEPS_WORK_TAG -> syncScheduler.scheduleStepsWorker()
                else -> {
                    logger.event(
                        SdkEvent.HEALTH_CHECK_UNKNOWN_WORKER, TAG, Log.WARN,
                        extras = mapOf("work_tag" to workTag)
                    )
                }
            }

            // Record fix timestamp
            lastFixTimestamps[workTag] = System.currentTimeMillis()

            // Reached only if the scheduling call returned normally. By this point the timestamp
            // is already recorded, which starts the one-minute debounce for this tag.
            logger.event(
                SdkEvent.HEALTH_CHECK_WORKER_FIX_SUCCESS, TAG, Log.DEBUG,
                extras = mapOf("work_tag" to workTag)
            )

            FixAction(
                component = "Worker",
                identifier = workTag,
                action = "Rescheduled",
                success = true
            )
        } catch (e: Exception) {
            logger.event(
                SdkEvent.HEALTH_CHECK_WORKER_FIX_FAILED, TAG, Log.ERROR,
                throwable = e,
                extras = mapOf("work_tag" to workTag)
            )
            // A thrown scheduling call skips the timestamp update, so the same tag is retried on
            // the very next check without waiting for the debounce.
            FixAction(
                component = "Worker",
                identifier = workTag,
                action = "Rescheduled",
                success = false,
                error = e.message
            )
        }
    }

    /**
     * Calculate overall health from all worker statuses
     */
    private fun calculateOverallHealth(
        workerStatuses: List<WorkerHealthStatus>
    ): HealthState {
        // Worst state wins, with UNHEALTHY above UNKNOWN above HEALTHY. For example, [HEALTHY,
        // UNKNOWN, UNHEALTHY, HEALTHY] gives UNHEALTHY, and an empty list gives HEALTHY.
        val hasUnhealthy = workerStatuses.any { it.state == HealthState.UNHEALTHY }
        val hasUnknown = workerStatuses.any { it.state == HealthState.UNKNOWN }

        return when {
            hasUnhealthy -> HealthState.UNHEALTHY
            hasUnknown -> HealthState.UNKNOWN
            else -> HealthState.HEALTHY
        }
    }

    companion object {
        private val TAG = HealthCheckManager::class.java.simpleName ?: "HealthCheckManager"
        /**
         * The interval applies to each tag separately, so several different tags can all be fixed
         * within the same check.
         */
        private const val MIN_FIX_INTERVAL_MS = 60000L // 1 minute minimum between fixes
    }
}
