/*
 * Holds already formatted text for one log entry of the care log preview; only duration is kept as
 * a number.
 */
package co.quaneno.android.uikit.features.carlog.models

import androidx.annotation.DrawableRes

/** The log entry of the care log screen's preview. */
data class CarLogUIModel(
    val logId: String,
    val driverName: String,
    val tripId: String,
    @DrawableRes val carImageId: Int,
    val carName: String,
    val License: String,
    val tripStartDate: String,
    val tripStartTime: String,
    val tripEndTime: String,
    val tripEndAddress: String,
    val tripStartAddress: String,
    val reportReason: String,
    val transportTypes: List<String>,
    val routeSegmentDetails: List<Route>,
    val duration: Long,
    val fuelUsed: String,
    val lastEventCreatedAt: String,
)

/**
 * One segment of a route: its mode and its distance as text.
 */
data class Route(val modeType: String, val distance: String)
