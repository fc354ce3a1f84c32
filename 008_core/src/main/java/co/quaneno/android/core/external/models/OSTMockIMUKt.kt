/*
 * Converts integer codes to OSTMockIMU constants and those constants to snake_case strings;
 * chained, 9.toIMU().value() gives "sts_success".
 */
@file:JvmName("OSTMockIMUKt")

package co.quaneno.android.core.external.models

/**
 * Codes outside 0 to 13, such as -1 or 14, fall back to NONE, the same as 0.
 */
fun Int.toIMU(): OSTMockIMU = when (this) {
    0 -> OSTMockIMU.NONE
    1 -> OSTMockIMU.SUCCESSFUL
    2 -> OSTMockIMU.ERROR_POSITION
    3 -> OSTMockIMU.ERROR_OTHER
    4 -> OSTMockIMU.ERROR_NO_CYCLE
    5 -> OSTMockIMU.ERROR_SHORT
    6 -> OSTMockIMU.ERROR_CURVY
    7 -> OSTMockIMU.ERROR_STATIC
    8 -> OSTMockIMU.BALANCE_TEST
    9 -> OSTMockIMU.STS_SUCCESS
    10 -> OSTMockIMU.TUG_SUCCESS
    11 -> OSTMockIMU.DUAL_TASK_SUCCESS
    12 -> OSTMockIMU.ROM_SUCCESS
    13 -> OSTMockIMU.SIX_MIN_WALK_SUCCESS
    else -> OSTMockIMU.NONE
}

/**
 * The when has no else, so adding an enum constant breaks compilation until it is given a string
 * here.
 */
fun OSTMockIMU.value(): String = when (this) {
    OSTMockIMU.NONE -> ""
    OSTMockIMU.SUCCESSFUL -> "success"
    OSTMockIMU.ERROR_POSITION -> "error_position"
    OSTMockIMU.ERROR_OTHER -> "error_other"
    OSTMockIMU.ERROR_NO_CYCLE -> "error_no_cycle"
    OSTMockIMU.ERROR_SHORT -> "error_short"
    OSTMockIMU.ERROR_CURVY -> "error_curvy"
    OSTMockIMU.ERROR_STATIC -> "error_static"
    OSTMockIMU.BALANCE_TEST -> "balance_test"
    OSTMockIMU.STS_SUCCESS -> "sts_success"
    OSTMockIMU.TUG_SUCCESS -> "tug_success"
    OSTMockIMU.DUAL_TASK_SUCCESS -> "dual_task_success"
    OSTMockIMU.ROM_SUCCESS -> "rom_success"
    OSTMockIMU.SIX_MIN_WALK_SUCCESS -> "six_minute_walk_success"
}
