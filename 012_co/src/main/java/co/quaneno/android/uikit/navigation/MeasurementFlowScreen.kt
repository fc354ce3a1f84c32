package co.quaneno.android.uikit.navigation

import android.os.Parcelable
import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class MeasurementFlowScreen(
    val screenType: @RawValue UIktDestination,
    val next: @RawValue UIktDestination
) : Parcelable

// Returns the destination that follows this one in the given flow, or null if it is not part of it.
fun UIktDestination.findNext(screens: List<MeasurementFlowScreen>?): UIktDestination? {
    if (screens == null) return null

    // If several entries share a screenType, the first in list order decides the next destination.
    return screens.find { it.screenType == this }?.next
}
