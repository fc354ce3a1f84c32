package co.quaneno.android.core.motionLab

/** The units measurements are shown in; DEFAULT when none was chosen. */
enum class OSTMeasurementSystem {
    METRIC,
    IMPERIAL,
    DEFAULT,
}
