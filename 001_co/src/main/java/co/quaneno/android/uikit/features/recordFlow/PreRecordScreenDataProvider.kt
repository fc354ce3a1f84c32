/*
 * Collects 21 package-level UiKitScreenData values into one sequence, so a single parameterized
 * preview can step through every one of them.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

class PreRecordScreenDataProvider : PreviewParameterProvider<UiKitScreenData> {

    /**
     * The order of this list is the order in which the previews appear. A new screen sample shows
     * up only after it is added here, and it has to be a UiKitScreenData.
     */
    override val values: Sequence<UiKitScreenData> = sequenceOf(
        recordFlowStartRecordScreenData,
        noSummaryScreenData,
        recordFlowWalkDurationScreenData,
        tooManyTurnsScreenData,
        minStepsScreenData,
        errorConnectivityScreenData,
        offlineScreenData,
        serverIssueScreenData,
        generalErrorScreenData,
        walkNonRepetitiveMovementScreenData,
        walkWrongPositionScreenData,
        tugWrongPositionScreenData,
        stsWrongPositionScreenData,
        tugStaticErrorScreenData,
        stsStaticErrorScreenData,
        romStaticErrorScreenData,
        customTagsScreenData,
        selectAssistiveDeviceScreenData,
        selectFootwearScreenData,
        soundInstructionData,
        timeoutErrorScreenData
    )
}
