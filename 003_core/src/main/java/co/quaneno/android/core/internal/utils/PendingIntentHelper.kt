package co.quaneno.android.core.internal.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import co.quaneno.android.core.external.analytics.OSTLogHandler

internal object PendingIntentHelper {
    private const val TAG = "PendingIntentHelper"
    
    /**
     * Creates a PendingIntent for launching the app's main activity.
     * 
     * @param context Application context
     * @param logger Logger for error reporting
     * @return PendingIntent for launching the app, or null if no launch intent is available
     */
    fun createAppLaunchIntent(context: Context, logger: OSTLogHandler? = null): PendingIntent? {
        // Any exception is logged when a logger is given and then turned into null. Callers must
        // handle null both here and when the app has no launcher activity.
        return try {
            // Launch intent of the host app
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                // NEW_TASK lets the launch start from a non-activity context. CLEAR_TOP brings an
                // existing instance forward instead of stacking a new one.
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same
                // PendingIntent. FLAG_IMMUTABLE is required when targeting API 31 and above.
                PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                null
            }
        } catch (e: Exception) {
            logger?.e(TAG, "Failed to create pending intent: ${e.message}", e)
            null
        }
    }
}
