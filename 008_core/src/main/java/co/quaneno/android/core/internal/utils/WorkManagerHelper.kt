/*
 * Makes sure WorkManager is set up once per process. It first asks for the existing instance, and
 * only if that throws IllegalStateException does it initialize WorkManager itself with a DEBUG
 * minimum logging level. A flag on the object makes later calls skip both steps once either path
 * succeeds.
 */
package co.quaneno.android.core.internal.utils

import android.content.Context
import android.util.Log

import androidx.work.Configuration
import androidx.work.WorkManager

import co.quaneno.android.core.external.analytics.OSTLogHandler

object WorkManagerHelper {
    private var isInitialized = false
    val TAG: String = WorkManagerHelper::class.java.simpleName

    fun initialize(context: Context, logger: OSTLogHandler) {
        if (!isInitialized) {
            try {
                // Try to get existing WorkManager instance first
                WorkManager.getInstance(context)
                isInitialized = true
            } catch (ex: IllegalStateException) {
                // The missing instance is logged at error level here, even though initialization
                // follows right after.
                logger.e(TAG, "WorkManager not initialized, proceeding with initialization", ex)
                // If not initialized, create a new configuration
                val config = Configuration.Builder()
                    .setMinimumLoggingLevel(Log.DEBUG)
                    .build()

                // Initialize WorkManager with the configuration
                try {
                    WorkManager.initialize(context, config)
                    isInitialized = true
                    logger.d(TAG, "WorkManager initialized successfully with DEBUG logging")
                } catch (e: IllegalStateException) {
                    // isInitialized stays false on this path, so the next call to initialize tries
                    // again.
                    logger.e(TAG, "WorkManager initialization failed", e)
                }
            }
        }
    }
}
