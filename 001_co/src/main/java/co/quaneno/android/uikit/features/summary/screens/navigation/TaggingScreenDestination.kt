/*
 * Registers the tagging destination in a navigation graph. It shows PostSummaryTagScreen with
 * values read from the supplied getters and forwards its edit and question clicks unchanged. When
 * an activity is given, it reports one screen view on entry and one submit event per submission.
 * The submit event is sent before the submitted metadata is handed to action.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.tagging.PostSummaryTagScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear

/**
 * The getters are called during composition, so each recomposition shows their current values.
 */
fun NavGraphBuilder.taggingScreen(
    getAssistiveDevice: () -> OSTAssistiveDevice,
    getLevelOfAssistance: () -> OSTLevelOfAssistance,
    getFootwear: () -> Footwear,
    getPerceptionUuid: () -> String,
    postTaggingData: OSTPostTaggingData.OSTPostTaggingScreen?,
    getNote: () -> String,
    activity: OSTActivityType? = null,
    onEditAssistiveDeviceClicked: (deviceUuid: String) -> Unit,
    onEditLevelOfAssistanceClicked: (assistanceUuid: String) -> Unit,
    onEditFootwearClicked: (deviceUuid: String) -> Unit,
    onGoToQuestionsClicked: (perceptionUuid: String, questionsToAskForKeys: OSTRecordingQuestionData) -> Unit,
    action: (OSTUserInputMetaData) -> Unit,
) = composable<TaggingScreenDestination> {

    // remember keeps the same tracker instance across recompositions of this destination.
    val tracker = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }
    val context = LocalContext.current

    // The Unit key runs this effect once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        if (null != activity) {
            tracker.trackAddTagsScreen(activity, getPerceptionUuid())
        }
    }

    PostSummaryTagScreen(
        modifier = Modifier.padding(top = 60.dp),
        postTaggingData = postTaggingData,
        onEditAssistiveDeviceClicked = onEditAssistiveDeviceClicked,
        onEditLevelOfAssistanceClicked = onEditLevelOfAssistanceClicked,
        onEditFootwearClicked = onEditFootwearClicked,
        onGoToQuestionsClicked = onGoToQuestionsClicked,
        assistiveDevice = getAssistiveDevice(),
        levelOfAssistance = getLevelOfAssistance(),
        footwear = getFootwear(),
        note = getNote(),
    ) {
        // Track analytics here if activity is available
        if (null != activity) {
            // Tags are matched against localized resource strings, so a tag list with the
            // used-hands string gives "Yes". A list without either string, or a null list, gives
            // null.
            val tags = it.tags
            val handsUsedForSupport = tags?.let { tagList ->
                when {
                    tagList.contains(context.getString(R.string.used_hands)) -> "Yes"
                    tagList.contains(context.getString(R.string.did_not_used_hands)) -> "No"
                    else -> null
                }
            }
            // If the submitted metadata has no assistive device, the getter's current device is
            // reported instead.
            tracker.trackSubmitTagsClicked(
                activity = activity,
                recordingMode = "post_measurement",
                postTaggingId = getPerceptionUuid(),
                assistiveDevice = it.assistiveDevice ?: getAssistiveDevice(),
                currentFootwear = getFootwear(),
                handsUsedForSupport = handsUsedForSupport
            )
        }
        // This runs whether or not activity is null, so tracking never blocks the submission.
        action(it)
    }
}
