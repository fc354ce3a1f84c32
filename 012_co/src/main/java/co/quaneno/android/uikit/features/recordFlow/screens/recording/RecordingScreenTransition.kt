/*
 * Supplies the ContentTransform that AnimatedContent uses whenever its RecordingScreenData target
 * changes, moving the incoming and outgoing screens horizontally at the same time.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.togetherWith
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData

private object RecordingScreenTransition :
    (AnimatedContentTransitionScope<RecordingScreenData>) -> ContentTransform {

    /**
     * togetherWith runs the enter and exit slides in parallel. The enter lambda negates the
     * full-slide distance the container passes in, while the exit lambda keeps it as is, so any
     * change to a direction argument must be matched in its offset lambda.
     */
    override fun invoke(transitionScope: AnimatedContentTransitionScope<RecordingScreenData>):
            ContentTransform = transitionScope.run {
        // New screen slides in from the left while the old one slides out to the right
        slideIntoContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Right,
            initialOffset = { -it }
        ) togetherWith slideOutOfContainer(
            towards = AnimatedContentTransitionScope.SlideDirection.Left,
            targetOffset = { it }
        )
    }
}
