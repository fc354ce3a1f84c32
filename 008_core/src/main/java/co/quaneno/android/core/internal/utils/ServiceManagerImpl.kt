/*
 * Starts and stops OSTForegroundService through the given Context, handing the activity type to
 * the service as an intent extra.
 */
package co.quaneno.android.core.internal.utils

import android.content.Context
import android.content.Intent

import co.quaneno.android.core.external.models.measurement.OSTActivityType
import co.quaneno.android.core.external.services.OSTForegroundService

internal class ServiceManagerImpl(
    private val context: Context
) : ServiceManager {

    override fun startService(activityType: OSTActivityType) {
        Intent(context, OSTForegroundService::class.java).apply {
            action = "ACTION_START_FOREGROUND_SERVICE"
            // The type is sent as its enum name string, not as the enum value itself.
            putExtra("EXTRA_ACTIVITY_TYPE", activityType.name)
        }.also(context::startForegroundService)
    }

    override fun stopService() {
        // Stopping needs no action or extra; an intent that names the service class is enough.
        Intent(context, OSTForegroundService::class.java).also(context::stopService)
    }
}
