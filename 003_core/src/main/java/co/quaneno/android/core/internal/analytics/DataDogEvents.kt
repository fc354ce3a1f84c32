/*
 * Holds string constants naming analytics events, grouped by the MARK banners. The groups cover
 * background recording, uploads, sync, the foreground service, motion measurements, workers,
 * health checks and alarms. Each value is a lowercase snake_case string. Being const val, each is
 * inlined into calling code at compile time, so changing a value needs callers recompiled. A
 * changed value also no longer matches events already sent under the old string.
 */
package co.quaneno.android.core.internal.analytics

/**
 * OS OneStep analytics event names.
 */
object DataDogEvents {
        // ------------------------------------------------------------------------
        // MARK: - General Background Monitoring Events
        // ------------------------------------------------------------------------

        // Heartbeat and status events
        const val HEARTBEAT = "heartbeat"
        /**
         * Carries a user_ prefix that BACKGROUND_RECORDING_FAILED lacks, so a search for both must
         * match two spellings.
         */
        const val USER_BACKGROUND_RECORDING_STARTED = "user_background_recording_started"
        const val BACKGROUND_RECORDING_FAILED = "background_recording_failed"
        const val RECORDING_STATE_CONFLICT = "recording_state_conflict"
        /**
         * Shares the recording_state_ prefix with RECORDING_STATE_CONFLICT, so a prefix filter on
         * that text catches both.
         */
        const val RECORDING_STATE_STUCK_RESET = "recording_state_stuck_reset"
        const val PERMISSION_REVOKED_BY_USER = "permission_revoked_by_user"
        const val ACTIVITY_RECOGNITION_REGISTER_FAILED = "activity_recognition_register_failed"

        // Background sample storage events - (Motion Recording)
        const val BG_SAMPLE_STORED = "bg_sample_stored"
        /**
         * Storage success and failure use separate names rather than one name with a result
         * property.
         */
        const val BG_SAMPLE_STORAGE_FAILED = "bg_sample_storage_failed"

        // Analysis and data events
        const val PULL_ANALYZED_RESULTS_FAILED = "pull_analyzed_results_failed"
        /**
         * The two failure names in this group share no prefix: one starts with pull_, the other
         * with failed_to_.
         */
        const val FAILED_TO_LOAD_INSIGHTS = "failed_to_load_insights"

        const val MONITORING_REGISTERED = "monitoring_registered"

        // Boot and system receiver events
        const val BOOT_RECEIVER_TRIGGERED = "boot_receiver_triggered"
        const val PACKAGE_REPLACED_RECEIVER_TRIGGERED = "package_replaced_receiver_triggered"

        // Notification events
        const val NOTIFICATION_DISMISSED_AND_RECREATED = "notification_dismissed_and_recreated"
        /**
         * This name and the next share the notification_recreate text, while the dismissed name
         * above starts with notification_dismissed.
         */
        const val NOTIFICATION_RECREATED_SUCCESS = "notification_recreated_success"
        const val NOTIFICATION_RECREATE_FAILED_SERVICE_NOT_RUNNING = "notification_recreate_failed_service_not_running"

        /**
         * Uses bg_upload_ ordering, whereas the UPLOAD_BG_ names below use upload_bg_, so both
         * orderings exist in this object.
         */
        const val BG_UPLOAD_SUCCESS = "bg_upload_success"
        const val BG_UPLOAD_FAILED = "bg_upload_failed"

        const val BACKGROUND_RECORDER_INIT = "background_recorder_init"
        const val BACKGROUND_RECORDER_BLOCKING_RUN = "background_recorder_blocking_run"
        /**
         * The three background_recorder_ names share one prefix, so they can be filtered together.
         */
        const val BACKGROUND_RECORDER_CLEANUP_ON_CANCELLATION = "background_recorder_cleanup_on_cancellation"

        const val FOREGROUND_SERVICE_STARTED = "foreground_service_started"

        const val BLOCKING_HANDLE_TRIGGER_LAUNCH_RECORDING = "blocking_handle_trigger_launch_recording"
        const val ALL_TRIGGERS_CANCELED = "all_triggers_canceled"
        /**
         * This name and its _RESULT variant differ only by suffix, so a prefix match on the
         * shorter string also catches the result event.
         */
        const val UPLOAD_BG_SAMPLE_IMMEDIATELY = "upload_bg_sample_immediately"
        const val UPLOAD_BG_SAMPLE_IMMEDIATELY_RESULT = "upload_bg_sample_immediately_result"
        const val UPLOAD_BG_SAMPLE = "upload_bg_sample"
        /**
         * The value contains "sample" though the constant name does not, so text searches should
         * use the value.
         */
        const val UPLOAD_BG_ABORTED = "upload_bg_sample_aborted"
        const val SYNC_COLLECTED_DATA = "sync_collected_data"
        const val SYNC_COLLECTED_DATA_PENDING_SAMPLES = "sync_collected_data_pending_samples"
        /**
         * Its _SUCCESS and _FINISH variants here and PULL_ANALYZED_RESULTS_FAILED above all begin
         * with the same text.
         */
        const val PULL_ANALYZED_RESULTS = "pull_analyzed_results"
        const val PULL_ANALYZED_RESULTS_SUCCESS = "pull_analyzed_results_success"
        const val PULL_ANALYZED_RESULTS_FINISH = "pull_analyzed_results_finish"

        /**
         * Uses an error_ prefix, as ERROR_INSERTING_MOTION_MEASUREMENT does in the service
         * section.
         */
        const val ERROR_INSERTING_BACKGROUND_RECORD = "error_inserting_background_record"
        /**
         * Together with FOREGROUND_SERVICE_STARTED above, the names in this run share the
         * foreground_service_ prefix.
         */
        const val FOREGROUND_SERVICE_START_COMMAND = "foreground_service_start_command"
        const val FOREGROUND_SERVICE_UNSUPPORTED_INTENT = "foreground_service_unsupported_intent"
        const val FOREGROUND_SERVICE_NULL_INTENT = "foreground_service_null_intent"
        const val FOREGROUND_SERVICE_START_NOTIFICATION = "foreground_service_start_notification"
        const val FOREGROUND_SERVICE_INVALID_ACTIVITY_TYPE = "foreground_service_invalid_activity_type"
        const val ANALYSER_STATE_UPDATE = "analyser_state_update"

        // ------------------------------------------------------------------------
        // MARK: - OneStep Service
        // ------------------------------------------------------------------------

        const val MOTION_MEASUREMENT_STORED = "motion_measurement_stored"
        /**
         * Most names in this section start with motion_measurement_. The exceptions are the
         * get_motion_measurements_ trio, the plural MOTION_MEASUREMENTS_SYNC_FINISH and
         * ERROR_INSERTING_MOTION_MEASUREMENT.
         */
        const val MOTION_MEASUREMENT_UPLOAD_START = "motion_measurement_upload_start"
        const val MOTION_MEASUREMENT_DETAILS = "motion_measurement_details"
        const val MOTION_MEASUREMENT_UPLOAD_ABORTED = "motion_measurement_upload_aborted"
        const val MOTION_MEASUREMENT_UPLOAD_SUCCESS = "motion_measurement_upload_success"
        const val MOTION_MEASUREMENT_ANALYSIS_SUCCESS = "motion_measurement_analysis_success"
        const val MOTION_MEASUREMENT_ANALYSIS_ERROR = "motion_measurement_analysis_error"
        const val MOTION_MEASUREMENT_SYNC_WALK = "motion_measurement_sync_walk"
        const val MOTION_MEASUREMENT_SAMPLE_UPLOADED = "motion_measurement_sample_uploaded"
        const val MOTION_MEASUREMENT_RECORDING_TOO_SMALL = "motion_measurement_recording_too_small"
        const val MOTION_MEASUREMENT_UPLOAD_ERROR = "motion_measurement_upload_error"
        const val MOTION_MEASUREMENT_UPLOAD_FAILED = "motion_measurement_upload_failed"
        const val GET_MOTION_MEASUREMENTS_START = "get_motion_measurements_start"
        const val GET_MOTION_MEASUREMENTS_SUCCESS = "get_motion_measurements_success"
        const val GET_MOTION_MEASUREMENTS_FAILED = "get_motion_measurements_failed"
        const val MOTION_MEASUREMENTS_SYNC_FINISH = "motion_measurements_sync_finish"
        const val ERROR_INSERTING_MOTION_MEASUREMENT = "error_inserting_motion_measurement"

        // ------------------------------------------------------------------------
        // MARK: - General Background Worker Events
        // ------------------------------------------------------------------------

        // Worker lifecycle events
        const val WORKER_STARTED = "worker_started"
        /**
         * Lifecycle names share the worker_ prefix, and WORKER_RETRY_LIMIT_REACHED is distinct
         * from WORKER_FAILED.
         */
        const val WORKER_SUCCESS = "worker_success"
        const val WORKER_FAILED = "worker_failed"
        const val WORKER_CANCELLED = "worker_cancelled"
        const val WORKER_RETRY_LIMIT_REACHED = "worker_retry_limit_reached"
        const val WORKER_SCHEDULED = "worker_scheduled"

        // Health check events
        const val HEALTH_CHECK_STARTED = "health_check_started"
        const val HEALTH_CHECK_COMPLETED = "health_check_completed"
        const val HEALTH_CHECK_ERROR = "health_check_error"
        /**
         * The worker fix names form a started, success and failed triple, while the trigger fix
         * below uses completed and could_not_be_completed instead.
         */
        const val HEALTH_CHECK_WORKER_FIX_STARTED = "health_check_worker_fix_started"
        const val HEALTH_CHECK_WORKER_FIX_SUCCESS = "health_check_worker_fix_success"
        const val HEALTH_CHECK_WORKER_FIX_FAILED = "health_check_worker_fix_failed"
        const val HEALTH_CHECK_TRIGGER_FIX_COMPLETED = "health_check_trigger_fix_completed"
        const val HEALTH_CHECK_TRIGGER_FIX_COULD_NOT_BE_COMPLETED = "health_check_trigger_fix_could_not_be_completed"
        /**
         * Shares the health_check_ prefix with every other name in this section, so one prefix
         * filter covers the whole section.
         */
        const val HEALTH_CHECK_UNKNOWN_WORKER = "health_check_unknown_worker"

        // Alarm events
        const val HEALTH_CHECK_ALARM_SCHEDULED = "health_check_alarm_scheduled"
        /**
         * Scheduling and cancelling each have a base name plus _success and _failed variants, but
         * HEALTH_CHECK_ALARM_TRIGGERED has no outcome variants.
         */
        const val HEALTH_CHECK_ALARM_SCHEDULED_SUCCESS = "health_check_alarm_scheduled_success"
        const val HEALTH_CHECK_ALARM_SCHEDULED_FAILED = "health_check_alarm_scheduled_failed"
        const val HEALTH_CHECK_ALARM_CANCELLED = "health_check_alarm_cancelled"
        const val HEALTH_CHECK_ALARM_CANCELLED_SUCCESS = "health_check_alarm_cancelled_success"
        const val HEALTH_CHECK_ALARM_CANCELLED_FAILED = "health_check_alarm_cancelled_failed"
        const val HEALTH_CHECK_ALARM_TRIGGERED = "health_check_alarm_triggered"
}
