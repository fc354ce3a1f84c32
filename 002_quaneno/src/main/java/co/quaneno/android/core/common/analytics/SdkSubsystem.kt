package co.quaneno.android.core.common.analytics

/**
 * Maps a log `tag` (typically a call site's class simple name) to the diagnostic event name
 * of the functional area that call site belongs to. This is routing metadata only, not an
 * event taxonomy like [SdkEvent]; the mapping is resolved per tag via [eventNameForTag].
 *
 * [UNSPECIFIED] is the fallback for tags that don't match any registered call site, so there
 * is always an event name to report under.
 *
 * If two call sites share a tag, the later entry in [tags] order wins when the lookup map is built.
 */
enum class SdkSubsystem(val eventName: String, vararg val tags: String) {
    /**
     * The first argument is the event name and every later argument is a tag. An entry may list
     * several tags.
     */
    SDK_CORE("sdk_core_diagnostic", "OneStepHandleImpl", "OneStepCore"),
    AUTH("auth_diagnostic", "AuthRepositoryImpl", "AuthRemoteDataSourceImpl"),
    AUTH_INTERCEPTOR("auth_interceptor_diagnostic", "UnauthorizedInterceptor"),
    PATIENT_ADMIN("patient_admin_diagnostic", "PatientAdminImpl"),
    FEATURES("features_diagnostic", "FeaturesRepositoryImpl"),
    APP_LIFECYCLE("app_lifecycle_diagnostic", "AppForegroundTracker"),
    BACKGROUND_ORCHESTRATOR("background_orchestrator_diagnostic", "BackgroundOrchestratorImpl"),
    ALWAYS_ON_SERVICE("always_on_service_diagnostic", "OSTAlwaysOnForegroundService"),
    SERVICE_MANAGER("service_manager_diagnostic", "ServiceManager"),
    HEALTH_CHECK("health_check_diagnostic", "HealthCheckManager", "HealthCheckAlarmReceiver"),
    MONITORING("monitoring_diagnostic", "MonitoringImpl"),
    MONITORING_REMOTE("monitoring_remote_diagnostic", "MonitoringRemoteDataSourceImpl"),
    BACKGROUND_RECORDER("background_recorder_diagnostic", "BackgroundRecorderImpl"),
    BG_SAMPLES("bg_samples_diagnostic", "BgRepositoryImpl"),
    /**
     * Tags match as literal strings, so this entry only catches callers that pass exactly
     * "SENSOR_TAG".
     */
    SENSORS("sensors_diagnostic", "SENSOR_TAG", "SensorBasedStepsObserver"),
    WALKING_BOUTS("walking_bouts_diagnostic", "WalkingBoutsRepository"),
    MOTION_LAB("motion_lab_diagnostic", "MotionLabImpl"),
    MOTION_LAB_REMOTE("motion_lab_remote_diagnostic", "MotionLabRemoteDataSourceImpl"),
    MOTION_MEASUREMENT("motion_measurement_diagnostic", "MotionMeasurementRepositoryImpl"),
    MOTION_DATA_SERVICE("motion_data_service_diagnostic", "MotionDataServiceImpl"),
    RECORDER("recorder_diagnostic", "RecorderImpl", "RecordingData"),
    RECORDER_SERVICE("recorder_service_diagnostic", "OSTRecorderForegroundService"),
    SOUND_RECORDER("sound_recorder_diagnostic", "SoundRecorderImpl"),
    INSIGHTS("insights_diagnostic", "InsightsImpl"),
    LOCAL_STORAGE("local_storage_diagnostic", "RoomLocalDataSource", "RoomCallback"),
    FILE_HANDLER("file_handler_diagnostic", "FileHandler"),
    CORE_DATA_SOURCE("core_data_source_diagnostic", "CoreDataSource"),
    SYNC_SCHEDULER("sync_scheduler_diagnostic", "SyncScheduler"),
    WORK_MANAGER("work_manager_diagnostic", "WorkManagerHelper", "PendingIntentHelper"),
    WORKER("worker_diagnostic", "BaseWorker"),
    BG_SYNC_WORKER("bg_sync_worker_diagnostic", "BgSyncWorker"),
    STEPS_SYNC_WORKER("steps_sync_worker_diagnostic", "StepsSyncWorker"),
    HEARTBEAT_WORKER("heartbeat_worker_diagnostic", "HeartbeatWorker"),
    ANALYSED_SAMPLES_WORKER("analysed_samples_worker_diagnostic", "AnalysedSamplesWorker"),
    MEASUREMENT_SYNC_WORKER("measurement_sync_worker_diagnostic", "MotionMeasurementSyncWorker"),
    ANALYTICS("analytics_diagnostic", "OneStepAnalytics"),

    /** Fallback for unregistered tags. */
    UNSPECIFIED("sdk_diagnostic");

    companion object {
        /**
         * toMap keeps the last pair for each key, so a tag listed under two entries resolves to
         * the entry declared later in this enum. UNSPECIFIED has no tags and is never a value in
         * this map.
         */
        private val BY_TAG: Map<String, SdkSubsystem> =
            entries.flatMap { subsystem -> subsystem.tags.map { tag -> tag to subsystem } }.toMap()

        /**
         * Resolves [tag] to its diagnostic event name. An exact match on a registered tag takes
         * precedence; failing that, the part of the tag before the first `.` is looked up.
         * Anything unmatched falls back to [UNSPECIFIED].
         */
        fun eventNameForTag(tag: String): String {
            // For example, "BgSyncWorker" matches exactly. "BgSyncWorker.doWork" misses at first,
            // then its prefix "BgSyncWorker" matches, giving "bg_sync_worker_diagnostic". A tag
            // with no dot, or an empty tag, repeats the same lookup and ends at "sdk_diagnostic".
            // Matching is case-sensitive.
            val subsystem = BY_TAG[tag]
                ?: BY_TAG[tag.substringBefore('.')]
                ?: UNSPECIFIED
            return subsystem.eventName
        }
    }
}
