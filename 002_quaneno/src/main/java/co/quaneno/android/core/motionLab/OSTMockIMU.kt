package co.quaneno.android.core.motionLab

/** Recorded sensor data to use instead of the device's sensors, for testing; NONE uses the sensors. */
enum class OSTMockIMU {
    NONE,
    SUCCESSFUL,
    ERROR_POSITION,
    ERROR_OTHER,
    ERROR_NO_CYCLE,
    ERROR_SHORT,
    ERROR_CURVY,
    ERROR_STATIC,
    BALANCE_TEST,
    STS_SUCCESS,
    TUG_SUCCESS,
    DUAL_TASK_SUCCESS,
    ROM_SUCCESS,
    SIX_MIN_WALK_SUCCESS,
}

/** The name of the mock data asset; empty for NONE. SIX_MIN_WALK_SUCCESS is six_minute_walk_success. */
fun OSTMockIMU.value(): String = when (this) {
    OSTMockIMU.NONE -> ""
    OSTMockIMU.SUCCESSFUL -> "success"
    OSTMockIMU.SIX_MIN_WALK_SUCCESS -> "six_minute_walk_success"
    else -> name.lowercase()
}
