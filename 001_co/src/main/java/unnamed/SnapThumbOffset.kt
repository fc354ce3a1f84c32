/*
 * Jumps the thumb offset to newValue at once, without animating, and stops any running animation.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapThumbOffset(thumbOffsetAnim: Animatable<Float, AnimationVector1D>, newValue: Float) {
    thumbOffsetAnim.snapTo(newValue)
}
