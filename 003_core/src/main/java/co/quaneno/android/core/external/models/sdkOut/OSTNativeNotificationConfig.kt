/*
 * Notification config that wraps a ready-built Android Notification together with a drawable
 * resource icon.
 */
package co.quaneno.android.core.external.models.sdkOut

import android.app.Notification
import androidx.annotation.DrawableRes

data class OSTNativeNotificationConfig(
    val notification: Notification,
    @DrawableRes override val icon: Int,
): OSTNotificationConfig
