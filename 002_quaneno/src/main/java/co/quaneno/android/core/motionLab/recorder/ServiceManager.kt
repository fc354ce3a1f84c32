package co.quaneno.android.core.motionLab.recorder

import co.quaneno.android.core.OSTActivityType

/** Starts and stops the recording foreground service. */
internal interface ServiceManager {
    fun startService(activityType: OSTActivityType)
    fun stopService()
}
