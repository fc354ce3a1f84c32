/*
 * Content transform for the timer's AnimatedContent, keyed on the displayed string, so it runs
 * only when the text actually changes.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

private object TimerValueTransition : (AnimatedContentTransitionScope<String>) -> ContentTransform {

    /**
     * The fadeOut tween lasts 30 ms while scaleIn keeps its default spec, so the old value
     * disappears almost at once and the two values barely overlap on screen.
     */
    override fun invoke(transitionScope: AnimatedContentTransitionScope<String>):
            ContentTransform = transitionScope.run {
        // New value scales in while the old one fades out quickly
        scaleIn() togetherWith fadeOut(animationSpec = tween(30))
    }
}
