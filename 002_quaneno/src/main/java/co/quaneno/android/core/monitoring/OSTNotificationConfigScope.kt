/*
 * Lets a caller choose one of three notification kinds. Each call to default, custom or native
 * replaces the stored config, so the last call wins. With no call, toOSTNotificationConfig returns
 * null. For custom, stepsGoal defaults to 8000.
 */
package co.quaneno.android.core.monitoring

import android.app.Notification

import androidx.annotation.DrawableRes

class OSTNotificationConfigScope {
    private var config: OSTNotificationConfig? = null

    fun default(
        @DrawableRes icon: Int,
        title: (() -> String)? = null,
        text: (() -> String)? = null
    ) {
        config = OSTDefaultNotificationConfig(title, text, icon)
    }

    fun custom(appName: String, @DrawableRes icon: Int, stepsGoal: Int = 8000) {
        config = OSTCustomNotificationConfig(appName, stepsGoal, icon)
    }

    fun native(notification: Notification, @DrawableRes icon: Int) {
        config = OSTNativeNotificationConfig(notification, icon)
    }

    internal fun toOSTNotificationConfig(): OSTNotificationConfig? {
        return config
    }
}
