/*
 * Holds the four strings that SyncScheduler uses both as unique work names and as tags for its
 * periodic jobs.
 */
@file:JvmName("SyncSchedulerKt")

package co.quaneno.android.core.monitoring.syncer

const val PULL_ANALYZED_SAMPLES_WORK_TAG = "unique-analysed-samples-work"

const val HEARTBEAT_WORK_TAG = "unique-keep-alive-work"

const val SYNC_BG_SAMPLES_WORK_TAG = "unique-sync-work"

const val SYNC_STEPS_WORK_TAG = "unique-steps-work"
