package co.quaneno.android.core.monitoring.syncer

/**
 * These are WorkManager tags; renaming one leaves work already enqueued under the old value
 * unmatched.
 */
const val PULL_ANALYZED_SAMPLES_WORK_TAG = "unique-analysed-samples-work"
const val HEARTBEAT_WORK_TAG = "unique-keep-alive-work"
const val SYNC_BG_SAMPLES_WORK_TAG = "unique-sync-work"
const val SYNC_STEPS_WORK_TAG = "unique-steps-work"
const val EVENTS_UPLOAD_WORK_TAG = "unique-events-upload-work"
const val SYNC_MOTION_MEASUREMENTS_WORK_TAG = "unique-motion-measurements-work"
const val SYNC_MOTION_MEASUREMENTS_ONESHOT_WORK_TAG = "unique-motion-measurements-oneshot-work"
