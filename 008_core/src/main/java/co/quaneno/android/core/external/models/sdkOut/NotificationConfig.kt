/*
 * Holds notification settings: title and text as optional lambdas that produce strings, and a
 * required drawable resource id.
 */
package co.quaneno.android.core.external.models.sdkOut

import androidx.annotation.DrawableRes

data class NotificationConfig(
    var title: (() -> String)? = null,
    var text: (() -> String)? = null,
    @DrawableRes
    var icon: Int
)
