/*
 * Holds a fixed set of analytics event identifiers, each constant paired with the snake_case
 * string that is actually reported. Callers pass a constant, and the string is read through
 * eventName or through toString, which returns the same value. Writing a constant into a message
 * therefore yields the reported name rather than the constant's name. Entries are grouped by
 * functional area under comment headings, and nothing in the code depends on that grouping or on
 * entry order. Because each constant's reported string is fixed, renaming a constant leaves
 * reported data unchanged, while editing its string splits one event across two names.
 */
package co.quaneno.android.core.common.analytics

/**
 * Type-safe registry of analytics event names used across the SDK modules, so callers never
 * pass scattered string literals for event names.
 *
 * When adding new events:
 *  1. Add a new enum entry here with a descriptive module-oriented comment.
 *  2. Reference the entry by name instead of adding another string to event constants.
 */
@Suppress("LongLine")
enum class SdkEvent(val eventName: String) {
    // App lifecycle
    NETWORK_CALL("network_call"),
    /**
     * Nothing in the enum checks that eventName strings are distinct, so a new entry that reuses
     * an existing string would be indistinguishable from the older one once reported.
     */
    APP_FOREGROUNDED("app_foregrounded"),
    APP_BACKGROUNDED("app_backgrounded"),

    // Monitoring / consent
    MONITORING_ENABLED("monitoring_enabled"),
    MONITORING_OPT_IN("monitoring_opt_in"),
    MONITORING_OPT_OUT("monitoring_opt_out"),

    // Subject/session bootstrap
    ADOPT_SERVER_RESOLVED_IDENTITY("adopt_server_resolved_identity"),
    SERVER_IDENTITY_MISMATCH("server_identity_mismatch"),
    AGENT_RESPONSE_WITHOUT_IDENTITY("agent_response_without_identity"),
    INITIAL_SESSION_PROBE_IDENTIFIED("initial_session_probe_identified"),

    // Recorder / foreground service
    RECORDER_INITIALIZED("recorder_initialized"),
    RECORDER_PREPARED("recorder_prepared"),

    // Raw motion sensors (background recording)
    SENSOR_REGISTERED("sensor_registered"),
    SENSOR_UNREGISTERED("sensor_unregistered"),

    // Steps observer
    STEPS_FETCH_STARTED("steps_fetch_started"),
    STEPS_FETCH_COMPLETED("steps_fetch_completed"),
    HEARTBEAT("heartbeat"),

    // App-initiated background recording
    USER_BACKGROUND_RECORDING_STARTED("user_background_recording_started"),
    BG_SAMPLE_STORED("bg_sample_stored"),
    BG_SAMPLE_STORAGE_FAILED("bg_sample_storage_failed"),
    BG_RECORDING_CANCELLED("bg_recording_cancelled"),

    // Insights
    FAILED_TO_LOAD_INSIGHTS("failed_to_load_insights"),

    // Lifecycle receivers
    BOOT_RECEIVER_TRIGGERED("boot_receiver_triggered"),
    PACKAGE_REPLACED_RECEIVER_TRIGGERED("package_replaced_receiver_triggered"),
    BOOT_AR_REREGISTER_DEFERRED("boot_ar_reregister_deferred"),
    NOTIFICATION_DISMISSED_AND_RECREATED("notification_dismissed_and_recreated"),
    NOTIFICATION_RECREATED_SUCCESS("notification_recreated_success"),
    NOTIFICATION_RECREATE_FAILED_SERVICE_NOT_RUNNING("notification_recreate_failed_service_not_running"),
    NOTIFICATION_DISMISSED_AND_HONORED("notification_dismissed_and_honored"),

    // Background recording upload
    BG_UPLOAD_SUCCESS("bg_upload_success"),
    BG_UPLOAD_FAILED("bg_upload_failed"),
    BACKGROUND_RECORDER_INIT("background_recorder_init"),
    BACKGROUND_RECORDER_BLOCKING_RUN("background_recorder_blocking_run"),
    BACKGROUND_RECORDER_CLEANUP_ON_CANCELLATION("background_recorder_cleanup_on_cancellation"),
    UPLOAD_BG_SAMPLE("upload_bg_sample"),
    /**
     * This entry reports upload_bg_sample_aborted, which is not the lowercased constant name, so
     * match reported events by eventName rather than by converting constant names.
     */
    UPLOAD_BG_ABORTED("upload_bg_sample_aborted"),

    // BG sync lifecycle
    SYNC_COLLECTED_DATA("sync_collected_data"),
    SYNC_COLLECTED_DATA_PENDING_SAMPLES("sync_collected_data_pending_samples"),
    SYNC_BATCH_START("sync_batch_start"),
    SYNC_BATCH_COMPLETE("sync_batch_complete"),
    SYNC_BATCH_ALL_INVALID("sync_batch_all_invalid"),
    SYNC_BATCH_CHUNK_START("sync_batch_chunk_start"),
    SYNC_BATCH_CHUNK_COMPLETE("sync_batch_chunk_complete"),
    SYNC_BATCH_CHUNK_API_FAILED("sync_batch_chunk_api_failed"),
    SYNC_BATCH_UUID_MISMATCH("sync_batch_uuid_mismatch"),

    // Foreground service / notification / activity recognition
    FOREGROUND_SERVICE_START_COMMAND("foreground_service_start_command"),
    FOREGROUND_SERVICE_UNSUPPORTED_INTENT("foreground_service_unsupported_intent"),
    FOREGROUND_SERVICE_NULL_INTENT("foreground_service_null_intent"),
    FOREGROUND_SERVICE_START_NOTIFICATION("foreground_service_start_notification"),
    FOREGROUND_SERVICE_INVALID_ACTIVITY_TYPE("foreground_service_invalid_activity_type"),

    // Motion measurement lifecycle
    MOTION_MEASUREMENT_STORED("motion_measurement_stored"),
    MOTION_MEASUREMENT_UPLOAD_START("motion_measurement_upload_start"),
    MOTION_MEASUREMENT_DETAILS("motion_measurement_details"),
    MOTION_MEASUREMENT_UPLOAD_ABORTED("motion_measurement_upload_aborted"),
    MOTION_MEASUREMENT_UPLOAD_SUCCESS("motion_measurement_upload_success"),
    MOTION_MEASUREMENT_ANALYSIS_SUCCESS("motion_measurement_analysis_success"),
    MOTION_MEASUREMENT_ANALYSIS_ERROR("motion_measurement_analysis_error"),
    MOTION_MEASUREMENT_SYNC_WALK("motion_measurement_sync_walk"),
    MOTION_MEASUREMENT_SAMPLE_UPLOADED("motion_measurement_sample_uploaded"),
    MOTION_MEASUREMENT_RECORDING_TOO_SMALL("motion_measurement_recording_too_small"),
    MOTION_MEASUREMENT_UPLOAD_ERROR("motion_measurement_upload_error"),
    MOTION_MEASUREMENT_UPLOAD_FAILED("motion_measurement_upload_failed"),
    GET_MOTION_MEASUREMENTS_START("get_motion_measurements_start"),
    GET_MOTION_MEASUREMENTS_SUCCESS("get_motion_measurements_success"),
    GET_MOTION_MEASUREMENTS_FAILED("get_motion_measurements_failed"),
    MOTION_MEASUREMENTS_SYNC_FINISH("motion_measurements_sync_finish"),
    ERROR_INSERTING_MOTION_MEASUREMENT("error_inserting_motion_measurement"),

    // Worker lifecycle
    WORKER_STARTED("worker_started"),
    WORKER_FAILED("worker_failed"),
    WORKER_CANCELLED("worker_cancelled"),
    WORKER_RETRY_LIMIT_REACHED("worker_retry_limit_reached"),
    WORKER_SCHEDULED("worker_scheduled"),

    // Health checks
    HEALTH_CHECK_STARTED("health_check_started"),
    HEALTH_CHECK_COMPLETED("health_check_completed"),
    HEALTH_CHECK_ERROR("health_check_error"),
    HEALTH_CHECK_WORKER_FIX_STARTED("health_check_worker_fix_started"),
    HEALTH_CHECK_WORKER_FIX_SUCCESS("health_check_worker_fix_success"),
    HEALTH_CHECK_WORKER_FIX_FAILED("health_check_worker_fix_failed"),
    HEALTH_CHECK_UNKNOWN_WORKER("health_check_unknown_worker"),
    /**
     * The inapp_ entries sit under the health-check heading here, yet their strings carry their
     * own prefix, so filtering reported data by a health_check_ prefix will not include them.
     */
    INAPP_DUMP_FILE_START("inapp_dump_file_start"),
    INAPP_DUMP_FILE_SUCCESS("inapp_dump_file_success"),
    INAPP_DUMP_FILE_FAILED("inapp_dump_file_failed"),
    INAPP_STORE_SAMPLE_SUCCESS("inapp_store_sample_success"),
    INAPP_STORE_SAMPLE_FAILED("inapp_store_sample_failed"),

    // Health check alarms
    HEALTH_CHECK_ALARM_SCHEDULED("health_check_alarm_scheduled"),
    /**
     * Scheduling and cancelling each come as a plain event plus success and failed variants, which
     * lets reported data count attempts separately from their outcomes.
     */
    HEALTH_CHECK_ALARM_SCHEDULED_SUCCESS("health_check_alarm_scheduled_success"),
    HEALTH_CHECK_ALARM_SCHEDULED_FAILED("health_check_alarm_scheduled_failed"),
    HEALTH_CHECK_ALARM_CANCELLED("health_check_alarm_cancelled"),
    HEALTH_CHECK_ALARM_CANCELLED_SUCCESS("health_check_alarm_cancelled_success"),
    HEALTH_CHECK_ALARM_CANCELLED_FAILED("health_check_alarm_cancelled_failed"),
    /**
     * The semicolon closing the entry list is required because the enum body declares a member
     * after the entries, and the code would not compile without it.
     */
    HEALTH_CHECK_ALARM_TRIGGERED("health_check_alarm_triggered");

    /**
     * Overriding toString makes string templates and logging print the reported name, so
     * "${SdkEvent.HEARTBEAT}" gives heartbeat, not HEARTBEAT. The enum's name property and valueOf
     * still use the constant name. Turning a reported string back into a constant therefore needs
     * a search such as entries.first { it.eventName == value }, which throws when no entry
     * matches.
     */
    override fun toString(): String = eventName
}
