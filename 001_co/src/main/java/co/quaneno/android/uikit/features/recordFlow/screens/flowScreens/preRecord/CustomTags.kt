/*
 * Registers a navigation destination that steps the user through the pre-recording questions one
 * screen at a time, with a local index marking the visible question. Chosen answers go out through
 * onAddTags. Moving backward withdraws answers through onRemoveTags. The toolbar back flow, the
 * question screen's index callback and the done callback all read and write that same index.
 * Analytics record the first screen viewed and, on submit, every question's answers as JSON.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData

import kotlinx.coroutines.flow.SharedFlow

import org.json.JSONArray
import org.json.JSONObject

import unnamed.RecordingQuestionScreen

fun NavGraphBuilder.customTagsScreen(
    topBarPadding: Int = 0,
    preRecordingQuestions: List<OSTRecordingQuestionData>?,
    activity: () -> OSTActivityType? = { null },
    tagSource: String = "pre_tag",
    onAddTags: (List<String>) -> Unit,
    onRemoveTags: (List<String>) -> Unit,
    onToolbarBackRequest: SharedFlow<Unit>? = null,
    currentIndex: MutableState<Int>? = null,
    onBack: () -> Unit,
    onDone: (Int) -> Unit
) {
    composable<CustomTagsDestination> {
        // The index is seeded from currentIndex only once, because remember has no key, so later
        // changes to currentIndex's value are not picked up here.
        val currentScreenIndex = remember { mutableIntStateOf(currentIndex?.value ?: 0) }
        val context = LocalContext.current
        val tracker: RecordFlowAnalyticsTracker = remember {
            UiKitServiceLocator.recordFlowAnalyticsTracker
        }

        // Keyed on the MutableState holder itself, so this runs when a different holder is passed,
        // not when its value changes. It clears the answers of the question at that index; for
        // example, index 2 clears the third question's answers. A null list or an out-of-range
        // index does nothing.
        LaunchedEffect(currentIndex) {
            preRecordingQuestions
                ?.getOrNull(currentIndex?.value ?: 0)
                ?.selectedAnswers
                ?.let { onRemoveTags(it) }
        }

        // Runs once when the destination enters composition, and only if an activity is available.
        LaunchedEffect(Unit) {
            activity()?.let { activity ->
                val screenName = preRecordingQuestions
                    ?.getOrNull(currentScreenIndex.intValue)
                    ?.title
                    ?: ""

                tracker.trackPreTagScreen(activity, screenName)
            }
        }

        LaunchedEffect(onToolbarBackRequest) {
            onToolbarBackRequest?.collect {
                if (currentScreenIndex.intValue > 0) {
                    currentScreenIndex.intValue -= 1
                } else {
                    onBack.invoke()
                }
                preRecordingQuestions?.getOrNull(currentScreenIndex.intValue)?.selectedAnswers?.let { onRemoveTags(it) }
            }
        }

        // A null or empty question list renders nothing.
        preRecordingQuestions
            ?.takeIf { it.isNotEmpty() }
            ?.let { questions ->
                RecordingQuestionScreen(
                    modifier = Modifier.padding(top = topBarPadding.dp),
                    preRecordingQuestionData = questions,
                    context = context,
                    currentScreenIndex = currentScreenIndex.intValue,
                    setTags = onAddTags,
                    onScreenIndexChanged = { newIndex ->
                        if (newIndex < currentScreenIndex.intValue) {
                            // On a backward move this clears the answers of the question being
                            // left, the old index. The toolbar path instead clears the question it
                            // lands on.
                            questions[currentScreenIndex.intValue].selectedAnswers?.let {
                                onRemoveTags(it)
                            }
                        }
                        currentScreenIndex.intValue = newIndex
                    },
                    onBack = onBack,
                    onDone = {
                        activity()?.let { activity ->
                            val preTagScreenName = questions
                                .getOrNull(currentScreenIndex.intValue)
                                ?.title

                            // Each question is keyed by its title, so a repeated title overwrites
                            // the earlier entry. Null answers become empty arrays, as in
                            // {"Q1":["a"],"Q2":[]}.
                            val preTagValues = JSONObject().apply {
                                questions.forEach { question ->
                                    put(question.title, JSONArray(question.selectedAnswers ?: emptyList<String>()))
                                }
                            }.toString()

                            tracker.trackSubmitTagsClicked(
                                activity,
                                tagSource,
                                null,
                                null,
                                null,
                                preTagScreenName = preTagScreenName,
                                preTagValues = preTagValues
                            )
                        }
                        onDone(currentScreenIndex.intValue)
                    }
                )
            }
    }
}
