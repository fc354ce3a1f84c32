/*
 * Makes WorkManager usable on demand. The first call checks for an existing instance, and only if
 * getInstance throws IllegalStateException does it initialize WorkManager with DEBUG-level
 * logging.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import co.quaneno.android.core.common.logging.OSTLogHandler

object WorkManagerHelper {
    val TAG = WorkManagerHelper::class.java.simpleName
    /**
     * Set only after getInstance or initialize succeeds, so after a failed attempt a later
     * initialize call tries again.
     */
    private var isInitialized = false

    fun initialize(context: Context, logger: OSTLogHandler) {
        if (!isInitialized) {
            try {
                WorkManager.getInstance(context)
                isInitialized = true
            } catch (ex: IllegalStateException) {
                logger.e(TAG, "WorkManager not initialized, proceeding with initialization", ex)
                val config = Configuration.Builder()
                    .setMinimumLoggingLevel(Log.DEBUG)
                    .build()

                // If this second attempt also throws IllegalStateException, the error is logged
                // and the flag stays false.
                try {
                    WorkManager.initialize(context, config)
                    isInitialized = true
                    logger.d(TAG, "WorkManager initialized successfully with DEBUG logging")
                } catch (e: IllegalStateException) {
                    logger.e(TAG, "WorkManager initialization failed", e)
                }
            }
        }
    }
}
