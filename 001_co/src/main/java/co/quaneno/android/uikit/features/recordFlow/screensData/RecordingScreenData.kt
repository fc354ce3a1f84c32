/*
 * Holds what the recording screen shows at each of its three stages: header and instructions, a
 * default timer, and an optional slide-to-stop control and outline button.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class RecordingScreenData(
    val recordScreenStage: RecordScreenStage,
    val headerText: TextData,
    val instructions: TextData,
    val timerData: TimerData = TimerData(TextData(""), false),
    val slideToStopData: SlideToStopButtonData? = null,
    val primaryButton: OutlineBrandButtonData? = null,
) {
    enum class RecordScreenStage { GET_READY, RECORDING, ANALYZING }
}
