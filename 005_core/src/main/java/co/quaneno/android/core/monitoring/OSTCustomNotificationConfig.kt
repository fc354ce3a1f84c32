/*
 * Custom notification settings: app name, drawable icon, and a steps goal defaulting to 8000.
 */
package co.quaneno.android.core.monitoring

import androidx.annotation.DrawableRes

data class OSTCustomNotificationConfig(
    val appName: String,
    val stepsGoal: Int = 8000,
    @DrawableRes override val icon: Int
) : OSTNotificationConfig
