/*
 * Animates the thumb offset back to zero over 300 ms, suspending until it finishes or is
 * interrupted.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun resetThumbOffset(thumbOffsetAnim: Animatable<Float, AnimationVector1D>) {
    thumbOffsetAnim.animateTo(
        0f,
        animationSpec = tween(300)
    )
}
