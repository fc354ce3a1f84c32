/*
 * Mock IMU outcomes, declared in the same order as the integer codes 0 to 13 that toIMU maps from.
 */
package co.quaneno.android.core.external.models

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
    SIX_MIN_WALK_SUCCESS
}
