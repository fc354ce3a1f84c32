/*
 * Notification config whose title and text are mutable, nullable lambdas, null by default, plus an
 * icon.
 */
package co.quaneno.android.core.external.models.sdkOut

import androidx.annotation.DrawableRes

data class OSTDefaultNotificationConfig(
    var title: (()->String)? = null,
    var text: (()->String)? = null,
    @DrawableRes override val icon: Int,
): OSTNotificationConfig
