/*
 * Notification config holding an app name, a steps goal (default 8000) and an icon.
 */
package co.quaneno.android.core.external.models.sdkOut

import androidx.annotation.DrawableRes

data class OSTCustomNotificationConfig(
    val appName: String,
    val stepsGoal: Int = 8000,
    @DrawableRes override  val icon: Int,
): OSTNotificationConfig
