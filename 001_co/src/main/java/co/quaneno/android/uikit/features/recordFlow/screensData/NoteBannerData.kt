/*
 * Groups a drawable resource id with title and body strings, all required.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.annotation.DrawableRes

data class NoteBannerData(
    @DrawableRes val icon: Int,
    val title: String,
    val body: String,
)
