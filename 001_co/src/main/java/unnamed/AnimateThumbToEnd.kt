/*
 * Animates the thumb offset to maxOffsetPx over 300 ms, then calls onDone.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateThumbToEnd(
    thumbOffsetAnim: Animatable<Float, AnimationVector1D>,
    maxOffsetPx: Float,
    onDone: () -> Unit
) {
    thumbOffsetAnim.animateTo(
        maxOffsetPx,
        animationSpec = tween(300)
    )
    // Skipped if animateTo is cancelled or interrupted.
    onDone()
}
