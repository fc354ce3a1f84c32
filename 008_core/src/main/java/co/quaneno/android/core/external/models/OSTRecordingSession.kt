package co.quaneno.android.core.external.models

import co.quaneno.android.core.OSTActivityType

import com.github.f4b6a3.uuid.UuidCreator

/**
 * The uuid default runs on each construction, so every new session gets a fresh time-ordered UUID,
 * while copy() keeps the existing one unless it is passed. As a data class, equality and hash code
 * cover every field, including the vars, so both change when a session is mutated.
 */
data class OSTRecordingSession(
    // Unique UUID of this session
    val uuid: String = UuidCreator.getTimeOrderedEpoch().toString(),

    // Activity type of this session
    val activityType: OSTActivityType = OSTActivityType.WALK,

    val sensorEnhancedMode: Boolean = false,

    // Timestamp of the session
    var timestamp: Long = 0,

    // Number of seconds for the session
    var seconds: Int? = null,

    // Where to find the recorded data (if any)
    var dataPath: String? = null,

    // Where to find the recorded audio data (if any)
    var audioDataPath: String? = null,

    // Pedometer step count, if available
    var pedometer: Int? = null,

    // Geo latitude, if available
    var geoLat: Double? = null,

    // Geo longitude, if available
    var geoLng: Double? = null,

    // User's input metadata
    var userInput: OSTUserInputMetaData? = OSTUserInputMetaData(),

    // Host application's custom metadata
    var customMetaData: Map<String, Any>? = emptyMap(),

    // Flag to determine whether Foreground service should be launched
    var launchForegroundService: Boolean = false,

    // What triggered this recording
    val trigger: Int? = null,

    // Flag to determine whether the recording was initiated in-app
    var inapp: Boolean = true
)
