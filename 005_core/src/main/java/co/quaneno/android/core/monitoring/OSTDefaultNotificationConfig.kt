package co.quaneno.android.core.monitoring

import androidx.annotation.DrawableRes

/**
 * Default notification configuration.
 *
 * Provides flexible title and text through lambda functions.
 *
 * @property title Optional lambda returning the notification title.
 * @property text Optional lambda returning the notification text.
 * @property icon The resource ID of the drawable to use as the notification icon.
 */
data class OSTDefaultNotificationConfig(
    var title: (() -> String)? = null,
    var text: (() -> String)? = null,
    @field:DrawableRes override val icon: Int
) : OSTNotificationConfig
