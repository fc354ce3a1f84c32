/*
 * Supplies Compose preview tooling with a fixed sequence of UiKitScreenData samples, so that one
 * preview bound to this provider renders each listed record-flow screen state, from the start
 * screen through selection screens to the error variants.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

class PreRecordScreenDataProvider : PreviewParameterProvider<UiKitScreenData> {
    /**
     * Each factory runs once, when the provider is constructed, because sequenceOf takes its
     * arguments eagerly. Previews appear in this order, so a new screen state needs only one more
     * call here.
     */
    override val values = sequenceOf(
        getRecordFlowStartRecordScreenData(),
        getNoSummaryScreenData(),
        getRecordFlowWalkDurationScreenData(),
        getTooManyTurnsScreenData(),
        getMinStepsScreenData(),
        getErrorConnectivityScreenData(),
        getServerIssueScreenData(),
        getGeneralErrorScreenData(),
        getWalkNonRepetitiveMovementScreenData(),
        getWalkWrongPositionScreenData(),
        getTugWrongPositionScreenData(),
        getStsWrongPositionScreenData(),
        getTugStaticErrorScreenData(),
        getStsStaticErrorScreenData(),
        getRomStaticErrorScreenData(),
        getCustomTagsScreenData(),
        getSelectAssistiveDeviceScreenData(),
        getSelectFootwearScreenData(),
        getSoundInstructionData(),
        getTimeoutErrorScreenData()
    )
}
