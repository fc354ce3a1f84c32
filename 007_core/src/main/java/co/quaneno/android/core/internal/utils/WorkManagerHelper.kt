package co.quaneno.android.core.internal.utils

import android.content.Context
import android.util.Log

import androidx.work.Configuration
import androidx.work.WorkManager

import co.quaneno.android.core.internal.LogHandler

/**
 * A helper class to handle the initialization of WorkManager
 *
 * This class ensures that WorkManager is only initialized if the host application hasn't already
 * initialized it, preventing potential initialization conflicts
 */
object WorkManagerHelper {

    // Internal flag to track if WorkManager is known to be initialized
    private var isInitialized = false

    // TAG for logging purposes
    val TAG = WorkManagerHelper::class.java.simpleName

    /**
     * Safely initializes WorkManager if it hasn't been initialized already
     *
     * @param context The application context
     * @param logger A LogHandler instance for logging status
     */
    fun initialize(context: Context, logger: LogHandler) {
        // Set only after a successful probe or initialize, so a call after a logged failure tries
        // again.
        if (isInitialized) {
            return
        }

        // WorkManager can be initialized only once per process; probing first leaves any
        // configuration the host app already supplied in place.
        try {
            // Check if WorkManager is already initialized by trying to get an instance
            // This call will throw an IllegalStateException if WorkManager is not initialized
            WorkManager.getInstance(context)

            // If we reach this point, WorkManager is already initialized by the host app
            isInitialized = true
        } catch (ex: IllegalStateException) {
            // WorkManager not initialized yet, so we'll initialize it with our configuration
            val config = Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build()

            try {
                // Throws IllegalStateException if another initialization happened since the probe;
                // that is logged and the flag stays false.
                WorkManager.initialize(context, config)
                isInitialized = true
            } catch (e: IllegalStateException) {
                // Initialization failed
                logger.e(TAG, "WorkManager initialization failed", e)
            }
        }
    }
}
