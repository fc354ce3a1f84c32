package co.quaneno.android.core.common.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import co.quaneno.android.core.common.logging.OSTLogHandler

internal object PendingIntentHelper {
    private const val TAG = "PendingIntentHelper"

    /**
     * A PendingIntent that launches the host app's launcher activity, or null when it has none or
     * building it fails.
     */
    fun createAppLaunchIntent(context: Context, logger: OSTLogHandler? = null): PendingIntent? = try {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launchIntent ->
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    } catch (e: Exception) {
        logger?.e(TAG, "Failed to create pending intent: ${e.message}", e)
        null
    }
}
