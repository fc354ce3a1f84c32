/*
 * Holds the details of one in-app recording, which storeSample passes to the local store. The
 * identity and setup fields are vals with defaults: a time-ordered epoch UUID, the WALK activity
 * type and mock IMU NONE. Timing, paths, step count, location and user input are vars that can be
 * set after creation.
 */
package co.quaneno.android.core.motionLab.recorder

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMockIMU
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import com.github.f4b6a3.uuid.UuidCreator

data class InappRecordingSession(
    val uuid: String = UuidCreator.getTimeOrderedEpoch().toString(),
    val activityType: OSTActivityType = OSTActivityType.WALK,
    val patientId: String? = null,
    var timestamp: Long = 0L,
    var seconds: Int? = null,
    var dataPath: String? = null,
    var audioDataPath: String? = null,
    var pedometer: Int? = null,
    var geoLat: Double? = null,
    var geoLng: Double? = null,
    var userInput: OSTUserInputMetaData? = OSTUserInputMetaData(),
    var customMetaData: Map<String, Any>? = emptyMap(),
    val sensorEnhancedMode: Boolean = false,
    val mockIMU: OSTMockIMU = OSTMockIMU.NONE
)
