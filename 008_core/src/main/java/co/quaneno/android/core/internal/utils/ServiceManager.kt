/*
 * Abstracts starting a foreground service for an activity type, and stopping it.
 */
package co.quaneno.android.core.internal.utils

import co.quaneno.android.core.OSTActivityType

internal interface ServiceManager {
    fun startService(activityType: OSTActivityType)
    fun stopService()
}
