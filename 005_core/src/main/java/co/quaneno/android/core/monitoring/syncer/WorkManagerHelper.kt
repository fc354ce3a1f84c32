/*
 * Makes WorkManager usable before work is scheduled. It first asks for the existing instance, and
 * if that throws IllegalStateException, it initializes WorkManager itself with a configuration
 * that logs at DEBUG level.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import co.quaneno.android.core.common.logging.OSTLogHandler

object WorkManagerHelper {
    /**
     * Becomes true only after getInstance or initialize succeeds. Once it is true, later calls
     * return at once; while it is false, each call tries again.
     */
    private var isInitialized = false
    val TAG = WorkManagerHelper::class.java.simpleName

    fun initialize(context: Context, logger: OSTLogHandler) {
        if (!isInitialized) {
            try {
                WorkManager.getInstance(context)
                isInitialized = true
            } catch (ex: IllegalStateException) {
                logger.e(TAG, "WorkManager not initialized, proceeding with initialization", ex)
                val config = Configuration.Builder()
                    .setMinimumLoggingLevel(Log.DEBUG) // Set more detailed logging
                    .build()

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
