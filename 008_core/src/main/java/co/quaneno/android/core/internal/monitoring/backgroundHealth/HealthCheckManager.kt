/*
 * Checks the WorkManager state of four background jobs identified by tag, optionally reschedules
 * the ones found unhealthy, and returns a HealthReport summarising both. check drives the flow. It
 * first re-registers the activity-recognition trigger when that permission is granted. It then
 * calls checkAllWorkers, which maps each tag through checkWorkerHealth, and passes the results to
 * autoFixIssues and calculateOverallHealth. Rescheduling goes through SyncScheduler, reading the
 * sync configuration and the steps flag from PreferenceManager. Fix attempts are debounced per tag
 * through lastFixTimestamps, an in-memory map that lives only as long as this instance, so a new
 * instance starts with no debounce history.
 */
package co.quaneno.android.core.internal.monitoring.backgroundHealth

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.utils.activityRecognitionPermissionGranted
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.registerTriggerActivityRecognition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Orchestrates health checks and auto-fixes for the SDK.
 */
internal class HealthCheckManager(
    private val context: Context,
    private val syncScheduler: SyncScheduler,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager
) {
    /**
     * Resolved once at construction from the given context and used for every tag lookup in
     * checkWorkerHealth.
     */
    private val workManager = WorkManager.getInstance(context)

    /**
     * Maps a work tag to the wall-clock millis of its last fix that returned without throwing. It
     * is written only by fixWorker and read by shouldFixWorker and getTimeSinceLastFix, and a tag
     * absent from the map counts as never fixed.
     */
    private val lastFixTimestamps = mutableMapOf<String, Long>()

    /**
     * Performs a comprehensive health check of all SDK components.
     * 
     * Checks worker statuses
     * Optionally auto-fixes issues
     * Returns a detailed health report
     * 
     * @param autoFix If true, workers will be rescheduled gracefully (default: true)
     * @return HealthReport with full status of all components
     */
    suspend fun check(autoFix: Boolean = true): HealthReport {
        logger.d(TAG, "health_check_started", mapOf("auto_fix_enabled" to autoFix))

        // Ensure trigger environment is healthy if permission is granted.
        if (activityRecognitionPermissionGranted(context.applicationContext)) {
            // The result only feeds the log below; a failed registration does not change the
            // returned report.
            val triggerRegistered = registerTriggerActivityRecognition(context.applicationContext, logger)
            logger.i(
                TAG,
                "health_check_trigger_fix_completed",
                mapOf("success" to triggerRegistered)
            )
        }
        
        // Check all worker statuses
        val workerHealthStatuses = checkAllWorkers()
        
        // Apply auto-fixes if enabled
        val fixActions = if (autoFix) {
            // With autoFix false no rescheduling happens and fixesApplied is an empty list.
            autoFixIssues(workerHealthStatuses)
        } else {
            emptyList()
        }
        
        // Calculate overall health
        val overallHealth = calculateOverallHealth(workerHealthStatuses)
        
        // Overall health comes from the statuses taken before any fixes, so a worker rescheduled
        // in this run still reports as unhealthy until the next check.
        val report = HealthReport(
            timestamp = System.currentTimeMillis(),
            workerStatuses = workerHealthStatuses,
            fixesApplied = fixActions,
            overallHealth = overallHealth
        )
        
        // Log comprehensive summary
        logger.i(TAG, "health_check_completed", mapOf(
            "overall_health" to overallHealth.name,
            "unhealthy_count" to report.unhealthyCount(),
            "unhealthy_components" to report.getUnhealthyComponentNames(),
            "fixes_applied" to fixActions.size,
            "successful_fixes" to report.successfulFixesCount(),
            "fixed_components" to report.getFixedComponentNames(),
            "auto_fix_enabled" to autoFix
        ))
        
        return report
    }
    
    /**
     * Checks health status of all SDK workers
     */
    private suspend fun checkAllWorkers(): List<WorkerHealthStatus> {
        // These tags must match the branches in fixWorker; a tag listed here without a matching
        // branch would reach its warning branch.
        val workTags = listOf(
            "unique-sync-work",
            "unique-steps-work",
            "unique-keep-alive-work",
            "unique-analysed-samples-work"
        )
        
        // Tags are checked one after another in list order, so the report's statuses keep this
        // order.
        return workTags.map { workTag -> checkWorkerHealth(workTag) }
    }
    
    /**
     * Checks health status of a specific worker
     */
    private suspend fun checkWorkerHealth(workTag: String): WorkerHealthStatus {
        return try {
            val workInfos = withContext(Dispatchers.IO) {
                workManager.getWorkInfosByTag(workTag).get() // Blocking call on IO dispatcher
            }
            
            // A tag with no work recorded in WorkManager is marked UNHEALTHY, which makes it
            // eligible for rescheduling in autoFixIssues.
            if (workInfos.isEmpty()) {
                return WorkerHealthStatus(
                    workTag = workTag,
                    state = HealthState.UNHEALTHY,
                    workerState = WorkerState.NOT_SCHEDULED,
                    details = "Worker is not scheduled"
                )
            }
            
            // Check if any work is active (RUNNING, ENQUEUED, or BLOCKED)
            val isActive = workInfos.any { 
                it.state == WorkInfo.State.RUNNING || 
                it.state == WorkInfo.State.ENQUEUED || 
                it.state == WorkInfo.State.BLOCKED
            }
            
            if (isActive) {
                // One active entry makes the tag healthy even if other entries under the same tag
                // failed; the first active entry in list order supplies the reported worker state.
                val activeWorkInfo = workInfos.first { 
                    it.state == WorkInfo.State.RUNNING || 
                    it.state == WorkInfo.State.ENQUEUED || 
                    it.state == WorkInfo.State.BLOCKED
                }
                return WorkerHealthStatus(
                    workTag = workTag,
                    state = HealthState.HEALTHY,
                    workerState = WorkerState.fromWorkInfoState(activeWorkInfo.state),
                    details = null
                )
            }
            
            // No active work found, check the first work info
            val workInfo = workInfos.first()
            
            val healthState = when (workInfo.state) {
                WorkInfo.State.CANCELLED, WorkInfo.State.FAILED -> HealthState.UNHEALTHY
                WorkInfo.State.SUCCEEDED -> HealthState.HEALTHY
                else -> HealthState.HEALTHY // Catch-all for other states (shouldn't reach here)
            }
            
            WorkerHealthStatus(
                workTag = workTag,
                state = healthState,
                workerState = WorkerState.fromWorkInfoState(workInfo.state),
                details = if (healthState == HealthState.UNHEALTHY) {
                    "Worker is in ${workInfo.state.name} state"
                } else {
                    null
                }
            )
        } catch (e: Exception) {
            // Any exception from the lookup, including from the blocking get, yields UNKNOWN
            // rather than UNHEALTHY, which keeps this tag out of autoFixIssues.
            logger.e(TAG, "health_check_error", e, mapOf(
                "work_tag" to workTag,
                "error_type" to "worker_health_check"
            ))
            WorkerHealthStatus(
                workTag = workTag,
                state = HealthState.UNKNOWN,
                workerState = WorkerState.UNKNOWN,
                details = "Error checking status: ${e.message}"
            )
        }
    }
    
    /**
     * Auto-fixes detected issues with intelligent debouncing
     */
    private fun autoFixIssues(workerStatuses: List<WorkerHealthStatus>): List<FixAction> {
        val fixActions = mutableListOf<FixAction>()
        
        // Fix unhealthy workers that are ready for retry
        workerStatuses
            .filter { it.state == HealthState.UNHEALTHY }
            .forEach { worker ->
                if (shouldFixWorker(worker.workTag)) {
                    // Every attempted fix is recorded, whether it succeeded or failed; a tag
                    // skipped by the debounce adds nothing to the list.
                    val fixAction = fixWorker(worker.workTag)
                    fixActions.add(fixAction)
                } else {
                    logger.d(
                        TAG,
                        "Skipping worker fix due to debounce",
                        mapOf(
                            "work_tag" to worker.workTag,
                            "time_since_last_fix_ms" to getTimeSinceLastFix(worker.workTag)
                        )
                    )
                }
            }
        
        return fixActions
    }
    
    /**
     * Checks if enough time has passed to attempt a fix again.
     */
    private fun shouldFixWorker(workTag: String): Boolean {
        // A tag never fixed defaults to 0, so the elapsed time equals the full epoch millis and
        // the check passes. For example, a fix at 1,000,000 checked at 1,030,000 gives 30,000,
        // which is below 60,000, so the fix is skipped; at 1,060,000 the result is exactly 60,000
        // and the fix proceeds.
        val lastFixTime = lastFixTimestamps[workTag] ?: 0L
        val currentTime = System.currentTimeMillis()
        val timeSinceLastFix = currentTime - lastFixTime
        
        return timeSinceLastFix >= MIN_FIX_INTERVAL_MS
    }
    
    /**
     * Gets time since last fix for debugging, or -1 if the worker was never fixed
     */
    private fun getTimeSinceLastFix(workTag: String): Long {
        // Unlike shouldFixWorker, an absent tag does not default to 0 here.
        val lastFixTime = lastFixTimestamps[workTag] ?: return -1L
        return System.currentTimeMillis() - lastFixTime
    }
    
    /**
     * Fixes a specific worker
     */
    private fun fixWorker(workTag: String): FixAction {
        return try {
            logger.d(TAG, "health_check_worker_fix_started", mapOf("work_tag" to workTag))
            
            // Every branch that returns normally stamps the timestamp below, so the unknown-tag
            // path and the path where step collection is disabled also start the one-minute
            // debounce and report success.
            when (workTag) {
                "unique-sync-work" -> {
                    val config = preferenceManager.syncConfigurations
                    syncScheduler.scheduleSync(config)
                }
                "unique-keep-alive-work" -> {
                    syncScheduler.scheduleHeartbeat()
                }
                "unique-analysed-samples-work" -> {
                    syncScheduler.schedulePeriodicPull()
                }
                "unique-steps-work" -> {
                    if (preferenceManager.collectStepsData) {
                        val config = preferenceManager.syncConfigurations
                        syncScheduler.scheduleStepsSyncWorker(config)
                    }
                }
                else -> {
                    logger.w(TAG, "health_check_unknown_worker", mapOf("work_tag" to workTag))
                }
            }
            
            // Record successful fix timestamp
            lastFixTimestamps[workTag] = System.currentTimeMillis()
            
            logger.d(TAG, "health_check_worker_fix_success", mapOf("work_tag" to workTag))
            FixAction(
                componentType = "Worker",
                componentName = workTag,
                action = "Rescheduled",
                success = true
            )
        } catch (e: Exception) {
            // A throwing scheduler call skips the timestamp update, so the next check can retry
            // this tag without waiting out the debounce interval.
            logger.e(TAG, "health_check_worker_fix_failed", e, mapOf(
                "work_tag" to workTag
            ))
            FixAction(
                componentType = "Worker",
                componentName = workTag,
                action = "Rescheduled",
                success = false,
                error = e.message
            )
        }
    }
    
    /**
     * Calculates overall health based on all worker statuses
     */
    private fun calculateOverallHealth(
        workerStatuses: List<WorkerHealthStatus>
    ): HealthState {
        // UNHEALTHY outranks UNKNOWN. For example, [HEALTHY, UNKNOWN, UNHEALTHY] gives UNHEALTHY,
        // [HEALTHY, UNKNOWN] gives UNKNOWN, and an empty list gives HEALTHY.
        val hasUnhealthy = workerStatuses.any { it.state == HealthState.UNHEALTHY }
        val hasUnknown = workerStatuses.any { it.state == HealthState.UNKNOWN }
        
        return when {
            hasUnhealthy -> HealthState.UNHEALTHY
            hasUnknown -> HealthState.UNKNOWN
            else -> HealthState.HEALTHY
        }
    }

    companion object {
        private val TAG = HealthCheckManager::class.java.simpleName ?: "SchedulingHealthCheckManager"

        /**
         * Minimum time interval between fix attempts for the same worker (1 minute)
         */
        private const val MIN_FIX_INTERVAL_MS = 60_000L // 1 minute
    }
}
