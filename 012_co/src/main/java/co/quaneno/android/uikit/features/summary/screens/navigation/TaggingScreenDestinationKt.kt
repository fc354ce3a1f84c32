/*
 * Registers the post-summary tagging screen as a type-safe Compose navigation destination keyed by
 * TaggingScreenDestination. The current assistive device, level of assistance, footwear and note
 * come through getter lambdas. The tagging data and every edit, question and action callback are
 * passed straight through to PostSummaryTagScreen.
 */
@file:JvmName("TaggingScreenDestinationKt")

package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.tagging.PostSummaryTagScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear

fun NavGraphBuilder.taggingScreen(
    getAssistiveDevice: () -> OSTAssistiveDevice,
    getLevelOfAssistance: () -> OSTLevelOfAssistance,
    getFootwear: () -> Footwear,
    postTaggingData: OSTPostTaggingData.OSTPostTaggingScreen?,
    getNote: () -> String,
    onEditAssistiveDeviceClicked: (String) -> Unit,
    onEditLevelOfAssistanceClicked: (String) -> Unit,
    onEditFootwearClicked: (String) -> Unit,
    onGoToQuestionsClicked: (String, OSTRecordingQuestionData) -> Unit,
    action: (OSTUserInputMetaData) -> Unit,
) {
    // The getters are called inside this content lambda, not when the graph is built, so each
    // composition of the entry reads their current values. postTaggingData, by contrast, is fixed
    // when taggingScreen is called.
    composable<TaggingScreenDestination> {
        // The screen always gets a 60 dp top padding from here, whatever modifier it would
        // otherwise use.
        PostSummaryTagScreen(
            modifier = Modifier.padding(top = 60.dp),
            postTaggingData = postTaggingData,
            assistiveDeviceUsed = getAssistiveDevice(),
            levelOfAssistance = getLevelOfAssistance(),
            footwear = getFootwear(),
            note = getNote(),
            onEditAssistiveDeviceClicked = onEditAssistiveDeviceClicked,
            onEditLevelOfAssistanceClicked = onEditLevelOfAssistanceClicked,
            onEditFootwearClicked = onEditFootwearClicked,
            onGoToQuestionsClicked = onGoToQuestionsClicked,
            action = action,
        )
    }
}
