/*
 * Collects event name strings as compile-time constants in one object, grouped by area: heartbeat,
 * recording, sample storage, receivers, notifications, uploads, sync, foreground service, motion
 * measurements, workers, health checks and in-app data. Each value is its constant's name in lower
 * snake case, with one exception marked below, so a logged event can be traced to its constant by
 * text search. Because these are const val, callers get the string inlined at compile time, and a
 * changed value reaches their logs only once that calling code is rebuilt.
 */
package co.quaneno.android.core.common.analytics

/**
 * DataDog event identifiers for structured logging and monitoring.
 *
 * All DataDog event string values are centralized here to avoid magic strings
 * throughout the codebase and ensure consistency.
 *
 * **Event Categories:**
 * - **Heartbeat**: App health monitoring
 * - **Service Lifecycle**: Background service start/stop events
 * - **Error Tracking**: Failure and error events
 */
object DataDogEvents {
  // Heartbeat events for app health monitoring
  const val HEARTBEAT = "heartbeat"

  // Background recording state events
  const val USER_BACKGROUND_RECORDING_STARTED = "user_background_recording_started"
  const val BACKGROUND_RECORDING_FAILED = "background_recording_failed"
  const val RECORDING_STATE_CONFLICT = "recording_state_conflict"

  // Background sample storage events
  const val BG_SAMPLE_STORED = "bg_sample_stored"
  const val BG_SAMPLE_STORAGE_FAILED = "bg_sample_storage_failed"
  /**
   * Sits in the sample storage group but does not share the bg_sample_ prefix, so a bg_sample_
   * filter will not match it.
   */
  const val FAILED_TO_LOAD_INSIGHTS = "failed_to_load_insights"



  // Receiver events
  const val BOOT_RECEIVER_TRIGGERED = "boot_receiver_triggered"
  /**
   * Both receiver values end in receiver_triggered, which the health check alarm-triggered event
   * further down does not.
   */
  const val PACKAGE_REPLACED_RECEIVER_TRIGGERED = "package_replaced_receiver_triggered"

  // Notification events
  const val NOTIFICATION_DISMISSED_AND_RECREATED = "notification_dismissed_and_recreated"
  /**
   * The notification values all begin with notification_, so one prefix filter selects all three.
   */
  const val NOTIFICATION_RECREATED_SUCCESS = "notification_recreated_success"
  const val NOTIFICATION_RECREATE_FAILED_SERVICE_NOT_RUNNING = "notification_recreate_failed_service_not_running"

  // Background upload events
  const val BG_UPLOAD_SUCCESS = "bg_upload_success"
  const val BG_UPLOAD_FAILED = "bg_upload_failed"

  // Recording lifecycle events
  const val BACKGROUND_RECORDER_INIT = "background_recorder_init"
  /**
   * These three share background_recorder_, while the launch event after them begins with
   * blocking_handle_ instead.
   */
  const val BACKGROUND_RECORDER_BLOCKING_RUN = "background_recorder_blocking_run"
  const val BACKGROUND_RECORDER_CLEANUP_ON_CANCELLATION = "background_recorder_cleanup_on_cancellation"
  const val BLOCKING_HANDLE_TRIGGER_LAUNCH_RECORDING = "blocking_handle_trigger_launch_recording"

  // Upload worker
  const val UPLOAD_BG_SAMPLE = "upload_bg_sample"
  /**
   * The value contains an extra sample word that the constant name lacks, so log searches must use
   * upload_bg_sample_aborted rather than the name.
   */
  const val UPLOAD_BG_ABORTED = "upload_bg_sample_aborted"

  // Sync worker
  const val SYNC_COLLECTED_DATA = "sync_collected_data"
  /**
   * Every value in the sync group starts with sync_, so one prefix filter selects the batch, chunk
   * and UUID events together with sync_collected_data.
   */
  const val SYNC_COLLECTED_DATA_PENDING_SAMPLES = "sync_collected_data_pending_samples"
  const val SYNC_BATCH_START = "sync_batch_start"
  const val SYNC_BATCH_COMPLETE = "sync_batch_complete"
  const val SYNC_BATCH_ALL_INVALID = "sync_batch_all_invalid"
  const val SYNC_BATCH_CHUNK_START = "sync_batch_chunk_start"
  const val SYNC_BATCH_CHUNK_COMPLETE = "sync_batch_chunk_complete"
  const val SYNC_BATCH_CHUNK_API_FAILED = "sync_batch_chunk_api_failed"
  const val SYNC_BATCH_UUID_MISMATCH = "sync_batch_uuid_mismatch"

  // Foreground service events
  const val FOREGROUND_SERVICE_START_COMMAND = "foreground_service_start_command"
  /**
   * All five foreground service values share the foreground_service_ prefix.
   */
  const val FOREGROUND_SERVICE_UNSUPPORTED_INTENT = "foreground_service_unsupported_intent"
  const val FOREGROUND_SERVICE_NULL_INTENT = "foreground_service_null_intent"
  const val FOREGROUND_SERVICE_START_NOTIFICATION = "foreground_service_start_notification"
  const val FOREGROUND_SERVICE_INVALID_ACTIVITY_TYPE = "foreground_service_invalid_activity_type"

  // Motion measurement storage
  const val MOTION_MEASUREMENT_STORED = "motion_measurement_stored"

  // Motion data upload events
  const val MOTION_MEASUREMENT_UPLOAD_START = "motion_measurement_upload_start"
  /**
   * Storage, upload, analysis and per-sample values from here down to the upload failures all
   * start with motion_measurement_.
   */
  const val MOTION_MEASUREMENT_DETAILS = "motion_measurement_details"
  const val MOTION_MEASUREMENT_UPLOAD_ABORTED = "motion_measurement_upload_aborted"
  const val MOTION_MEASUREMENT_UPLOAD_SUCCESS = "motion_measurement_upload_success"
  // Analysis events
  const val MOTION_MEASUREMENT_ANALYSIS_SUCCESS = "motion_measurement_analysis_success"
  const val MOTION_MEASUREMENT_ANALYSIS_ERROR = "motion_measurement_analysis_error"
  const val MOTION_MEASUREMENT_SYNC_WALK = "motion_measurement_sync_walk"
  // Per-sample
  const val MOTION_MEASUREMENT_SAMPLE_UPLOADED = "motion_measurement_sample_uploaded"
  // Upload failures
  const val MOTION_MEASUREMENT_RECORDING_TOO_SMALL = "motion_measurement_recording_too_small"
  const val MOTION_MEASUREMENT_UPLOAD_ERROR = "motion_measurement_upload_error"
  const val MOTION_MEASUREMENT_UPLOAD_FAILED = "motion_measurement_upload_failed"

  /** Fetching motion measurements */
  const val GET_MOTION_MEASUREMENTS_START = "get_motion_measurements_start"
  /**
   * These begin with get_ rather than motion_measurement_, so that prefix filter misses them, as
   * it also misses the plural sync-finish value and the insertion error below.
   */
  const val GET_MOTION_MEASUREMENTS_SUCCESS = "get_motion_measurements_success"
  const val GET_MOTION_MEASUREMENTS_FAILED = "get_motion_measurements_failed"

  /** Motion measurements sync */
  const val MOTION_MEASUREMENTS_SYNC_FINISH = "motion_measurements_sync_finish"

  // Motion measurement insertion errors
  const val ERROR_INSERTING_MOTION_MEASUREMENT = "error_inserting_motion_measurement"


  /**
   * Worker lifecycle values share the worker_ prefix, distinct from the health_check_worker_fix_
   * events further down.
   */
  const val WORKER_STARTED = "worker_started"
  const val WORKER_FAILED = "worker_failed"
  const val WORKER_CANCELLED = "worker_cancelled"
  const val WORKER_RETRY_LIMIT_REACHED = "worker_retry_limit_reached"
  const val WORKER_SCHEDULED = "worker_scheduled"

  // Health check events
  const val HEALTH_CHECK_STARTED = "health_check_started"
  const val HEALTH_CHECK_COMPLETED = "health_check_completed"
  const val HEALTH_CHECK_ERROR = "health_check_error"
  
  // Health check worker fix events
  const val HEALTH_CHECK_WORKER_FIX_STARTED = "health_check_worker_fix_started"
  const val HEALTH_CHECK_WORKER_FIX_SUCCESS = "health_check_worker_fix_success"
  const val HEALTH_CHECK_WORKER_FIX_FAILED = "health_check_worker_fix_failed"
  const val HEALTH_CHECK_UNKNOWN_WORKER = "health_check_unknown_worker"

  // In-app data events
  const val INAPP_DUMP_FILE_START = "inapp_dump_file_start"
  /**
   * Dump-file events cover start, success, failure and cancellation, while store-sample events
   * have only success and failure.
   */
  const val INAPP_DUMP_FILE_SUCCESS = "inapp_dump_file_success"
  const val INAPP_DUMP_FILE_FAILED = "inapp_dump_file_failed"
  const val INAPP_DUMP_FILE_CANCELLED = "inapp_dump_file_cancelled"
  const val INAPP_STORE_SAMPLE_SUCCESS = "inapp_store_sample_success"
  const val INAPP_STORE_SAMPLE_FAILED = "inapp_store_sample_failed"

  // Health check alarm events
  const val HEALTH_CHECK_ALARM_SCHEDULED = "health_check_alarm_scheduled"
  /**
   * The health_check_ prefix is shared by the plain check, worker fix and alarm groups, so
   * filtering on it returns all three plus the alarm-triggered event below.
   */
  const val HEALTH_CHECK_ALARM_SCHEDULED_SUCCESS = "health_check_alarm_scheduled_success"
  const val HEALTH_CHECK_ALARM_SCHEDULED_FAILED = "health_check_alarm_scheduled_failed"
  const val HEALTH_CHECK_ALARM_CANCELLED = "health_check_alarm_cancelled"
  const val HEALTH_CHECK_ALARM_CANCELLED_SUCCESS = "health_check_alarm_cancelled_success"
  const val HEALTH_CHECK_ALARM_CANCELLED_FAILED = "health_check_alarm_cancelled_failed"

  // Health check receiver events
  const val HEALTH_CHECK_ALARM_TRIGGERED = "health_check_alarm_triggered"

}
