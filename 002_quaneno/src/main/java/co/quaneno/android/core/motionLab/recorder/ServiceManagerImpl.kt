/*
 * Starts and stops OSTRecorderForegroundService through explicit intents. The start intent carries
 * an action string and the activity type's enum name as an extra. An exception from
 * startForegroundService is logged as a warning and never rethrown. The stop intent carries no
 * action or extras.
 */
package co.quaneno.android.core.motionLab.recorder

import android.content.Context
import android.content.Intent
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.common.logging.OSTLogHandler

internal class ServiceManagerImpl(
    private val context: Context,
    private val logger: OSTLogHandler
) : ServiceManager {

    override fun startService(activityType: OSTActivityType) {
        val serviceIntent = Intent(context, OSTRecorderForegroundService::class.java).apply {
            action = "ACTION_START_FOREGROUND_SERVICE"
            putExtra("EXTRA_ACTIVITY_TYPE", activityType.name)
        }

        try {
            context.startForegroundService(serviceIntent)
        } catch (e: Exception) {
            logger.w("ServiceManager", "Failed to start service, error: ${e.message}", mapOf("error" to e))
        }
    }


    override fun stopService() {
        val serviceIntent = Intent(context, OSTRecorderForegroundService::class.java)
        context.stopService(serviceIntent)
    }
}
