package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

/**
 * Transition for the readiness crossfade: fades the incoming content in and the
 * outgoing content out with the default fade specs.
 */
internal object FadeTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    /**
     * The Boolean target is ignored, so switching to ready or back plays the same crossfade.
     */
    override fun invoke(animatedContent: AnimatedContentTransitionScope<Boolean>): ContentTransform =
        fadeIn().togetherWith(fadeOut())
}
