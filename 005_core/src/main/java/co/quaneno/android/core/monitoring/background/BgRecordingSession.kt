/*
 * Holds one background recording session; uuid defaults to a fresh time-ordered epoch UUID, while
 * timestamp, seconds, dataPath and pedometer are mutable, starting at 0 or null.
 */
package co.quaneno.android.core.monitoring.background

import com.github.f4b6a3.uuid.UuidCreator

data class BgRecordingSession(
    val uuid: String = UuidCreator.getTimeOrderedEpoch().toString(),
    val sensorEnhancedMode: Boolean = false,
    var timestamp: Long = 0L,
    var seconds: Int? = null,
    var dataPath: String? = null,
    var pedometer: Int? = null
)
