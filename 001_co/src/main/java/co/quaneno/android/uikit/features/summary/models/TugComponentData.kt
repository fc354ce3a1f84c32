package co.quaneno.android.uikit.features.summary.models

/** The phases of a Timed Up and Go, in seconds. */
data class TugComponentData(
    val duration: Float,
    val forward: Float,
    val turning: Float,
    val backward: Float,
    val chairData: TugChairData,
    val turningToChair: Float,
    val distance: Float,
)

data class TugChairData(val standing: Float, val sitting: Float)
