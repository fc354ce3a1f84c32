/*
 * Starts and stops the SDK's foreground service with explicit intents. startService sends a fixed
 * action and the activity type's name as an extra. A failed start is logged as a warning and not
 * rethrown, while stopService does not catch exceptions.
 */
package co.quaneno.android.core.internal.utils

import android.content.Context
import android.content.Intent

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.external.services.OSTForegroundService

internal class ServiceManagerImpl(private val context: Context, private val logger: OSTLogHandler) :
    ServiceManager {

    override fun startService(activityType: OSTActivityType) {
        val intent = Intent(
            context,
            OSTForegroundService::class.java
        )
        intent.action = "ACTION_START_FOREGROUND_SERVICE"
        intent.putExtra("EXTRA_ACTIVITY_TYPE", activityType.name)
        try {
            // Needs API 26. The system may refuse to start a foreground service while the app is
            // in the background, and that exception is caught below.
            context.startForegroundService(intent)
        } catch (e: Exception) {
            logger.w("ServiceManager", "Failed to start service, error: ${e.message}", mapOf("error" to e))
        }
    }

    override fun stopService() {
        // Stops the service whatever activity type it was started with, so this intent carries no
        // action or extra.
        context.stopService(
            Intent(
                context,
                OSTForegroundService::class.java
            )
        )
    }
}
