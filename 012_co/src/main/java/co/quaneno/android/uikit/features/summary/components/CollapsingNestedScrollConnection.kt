/*
 * Collapses and expands a top area by moving a shared offset state. The offset is 0 when the area
 * is fully open and equals the negative of the top height when it is fully collapsed. Upward
 * scroll is handled here before the child scrolls. Downward scroll is handled only after the child
 * has used what it can. A leftover downward fling animates the offset back to 0.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

internal class CollapsingNestedScrollConnection(
    private val offsetDelegate: MutableFloatState,
    private val collapsingTopHeightDelegate: MutableFloatState,
) : NestedScrollConnection {
    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        return when {
            // Downward or zero scroll is not taken before the child, so the content scrolls back
            // to its own top first.
            available.y >= 0 -> {
                Offset.Zero
            }

            // Exact equality means fully collapsed. For example, with height 120 and offset -120,
            // all scroll passes to the child.
            offsetDelegate.floatValue == -collapsingTopHeightDelegate.floatValue -> {
                Offset.Zero
            }

            else -> {
                calculateOffset(
                    offsetDelegate = offsetDelegate,
                    collapsingTopHeightDelegate = collapsingTopHeightDelegate,
                    offset = available.y,
                )
            }
        }
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        return when {
            available.y <= 0 -> {
                Offset.Zero
            }

            // Leftover downward scroll expands the top only while the offset is not already 0.
            offsetDelegate.floatValue != 0f -> {
                calculateOffset(
                    offsetDelegate = offsetDelegate,
                    collapsingTopHeightDelegate = collapsingTopHeightDelegate,
                    offset = available.y,
                )
            }

            else -> {
                Offset.Zero
            }
        }
    }

    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity,
    ): Velocity {
        // A downward fling while partly collapsed springs the top back fully open.
        if (available.y > 0 && offsetDelegate.floatValue < 0) {
            Animatable(initialValue = offsetDelegate.floatValue)
                .animateTo(
                    targetValue = 0f,
                    animationSpec = spring(stiffness = Spring.StiffnessMedium),
                    initialVelocity = available.y,
                ) {
                    offsetDelegate.floatValue = value
                }
            // Reporting the whole remaining velocity as consumed keeps it from being passed on.
            return available
        }
        return Velocity.Zero
    }
}
