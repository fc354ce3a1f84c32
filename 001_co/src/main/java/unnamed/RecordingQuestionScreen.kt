/*
 * Shows a sequence of pre-recording question screens one index at a time and slides horizontally
 * between them. The caller owns the current index. Answering a screen passes its selected answers
 * to setTags, then asks for the next index, or calls onDone on the last screen. Back asks for the
 * previous index, or calls onBack on the first screen.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

@Composable
fun RecordingQuestionScreen(
    modifier: Modifier = Modifier,
    preRecordingQuestionData: List<OSTRecordingQuestionData>,
    context: Context,
    currentScreenIndex: Int,
    setTags: (List<String>) -> Unit,
    onScreenIndexChanged: (Int) -> Unit,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {

    // With three questions, indices 0 and 1 move forward on selection and index 2 finishes the
    // flow.
    val canNavigateForward = currentScreenIndex < preRecordingQuestionData.size - 1

    val transitionSpec: AnimatedContentTransitionScope<Int>.() -> ContentTransform = remember(currentScreenIndex) {
        {
            // initialState is the index being left, so a higher target slides the new screen in
            // from the right and the old one out to the left. Going back mirrors this.
            if (currentScreenIndex > initialState) {
                slideInHorizontally { width -> width } togetherWith
                        slideOutHorizontally { width -> -width }
            } else {
                slideInHorizontally { width -> -width } togetherWith
                        slideOutHorizontally { width -> width }
            }
        }
    }

    AnimatedContent(
        targetState = currentScreenIndex,
        transitionSpec = transitionSpec,
        label = "Custom tags navigation animation",
    ) { targetScreenIndex ->

        val data = remember {
            // Built once for each shown index, and a null selection reaches setTags as an empty
            // list.
            DataFactory.customTagsScreenData(
                context = context,
                tagsData = preRecordingQuestionData[targetScreenIndex],
                onSelection = {
                    val selectedAnswers = it.selectedAnswers ?: emptyList()
                    setTags(selectedAnswers)

                    if (canNavigateForward) {
                        onScreenIndexChanged(currentScreenIndex + 1)
                    } else {
                        onDone()
                    }
                }
            )
        }

        val onBackAction = remember(currentScreenIndex, onScreenIndexChanged, onBack) {
            {
                // At index 0, back is handed to the caller rather than asking for index -1.
                if (currentScreenIndex > 0) {
                    onScreenIndexChanged(currentScreenIndex - 1)
                } else {
                    onBack()
                }
            }
        }

        UiKitScreen(screenData = data, modifier = modifier, onBackPress = onBackAction)

    }

}
