/*
 * Holds the mutable state of one recording: a time-ordered UUID made at construction, the activity
 * label, timing, step and location values, and user input.
 */
package co.quaneno.android.core.internal.recorder

import com.github.f4b6a3.uuid.UuidCreator

/**
 * Nullable counts stay absent until set; asDatabaseModel turns missing seconds and pedometer into
 * zero.
 */
internal data class RecordingSession(
    val uuid: String = UuidCreator.getTimeOrderedEpoch().toString(),

    val activityName: String = "walk",

    val activityType: String? = null,

    var timestamp: Long = 0,

    var seconds: Int? = null,

    var dataPath: String? = null,

    var pedometer: Int? = null,

    var geoLat: Double? = null,

    var geoLng: Double? = null,

    var userInput: UserInputMetaData = UserInputMetaData(),

    var launchForegroundService: Boolean = true,

    val trigger: Int? = null,

    var inapp: Boolean = true,
)
