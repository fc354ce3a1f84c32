/*
 * Debounces the step-count flow by 300 ms, so a burst of sensor updates yields one notification
 * refresh, and stores each surviving value on the service.
 */
package co.quaneno.android.core.monitoring.background

import android.util.Log
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Observes the steps flow and updates the notification.
 */
internal suspend fun OSTAlwaysOnForegroundService.observeStepsForNotification() {
    stepsObserver.stepCount
        .debounce(300)
        .collect { dailySteps ->
            Log.d(OSTAlwaysOnForegroundService.TAG, "Updating notification, dailySteps=$dailySteps")
            lastSensorSteps = dailySteps
            // Launching in serviceScope lets collect return at once while the notification is
            // rebuilt.
            serviceScope.launch {
                updateNotification(dailySteps)
            }
        }
}
