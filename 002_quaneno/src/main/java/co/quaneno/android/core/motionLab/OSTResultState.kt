package co.quaneno.android.core.motionLab

/**
 * How much of a recording the analysis could use; value is the server's result_state.
 */
enum class OSTResultState(val value: Int) {
    EMPTY_ANALYSIS(0),
    PARTIAL_ANALYSIS(1),
    FULL_ANALYSIS(2),
}

/** Unknown values give null. */
fun Int.toResultState(): OSTResultState? = OSTResultState.entries.firstOrNull { it.value == this }
