package co.quaneno.android.core.internal.data.syncer

/**
 * Private to this file, so it never clashes with the companion TAG that SyncScheduler logs under.
 */
private const val TAG = "StepsSyncWorker"
