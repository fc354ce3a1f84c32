/*
 * A slide-to-confirm control: a rounded track with centred text, and a square thumb the user drags
 * across it. The thumb position is held in one Animatable, in pixels from the start edge. Drag
 * deltas move it only while a drag is active, and the track text fades as the thumb advances. On
 * release, the thumb either animates to the far end and then calls onDone, or animates back to
 * zero. In right-to-left layouts, both the drag direction and the drawn offset are mirrored, while
 * the stored value stays positive.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.errorP2
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.rtlMirror

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun SlideToStopButton(
    modifier: Modifier = Modifier,
    trackColor: Color = errorP2,
    trackText: String,
    trackTextSize: TextUnit = 20.sp,
    trackTextColor: Color = Color.White,
    thumbSizeDp: Dp = 60.dp,
    thumbColor: Color = Color.White,
    onDone: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The thumb's travel in pixels, kept within 0..maxOffsetPx by onDelta. It is remembered, so it
    // survives recomposition.
    val thumbOffsetAnim = remember { Animatable(0f) }
    // Gates onDelta, so deltas move the thumb only between onDragStarted and onDragStopped.
    val isDragging = remember { mutableStateOf(false) }

    BoxWithConstraints(modifier) {
        val density = LocalDensity.current
        val trackMaxWidthPx = with(density) { maxWidth.toPx() }
        val thumbSizePx = with(density) { thumbSizeDp.toPx() }
        // This is the travel distance. For example, a 360 px track with a 60 dp thumb at density 2
        // (120 px) gives 240 px. It falls to 0 when the thumb is wider than the track.
        val maxOffsetPx = (trackMaxWidthPx - thumbSizePx).coerceAtLeast(0f)
        // absoluteOffset ignores layout direction. In RTL the thumb starts at the right edge, so
        // the offset is negated to move it leftward.
        val displayOffset = if (isRtl) -thumbOffsetAnim.value else thumbOffsetAnim.value
        // The text fades linearly with progress. At 120 of 240 px, alpha is 0.5; at the end, it is
        // 0. A zero travel keeps the text fully opaque and avoids dividing by zero.
        val textAlpha = if (maxOffsetPx > 0f) {
            (1f - (thumbOffsetAnim.value / maxOffsetPx)).coerceIn(0f, 1f)
        } else 1f

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(thumbSizeDp)
                .background(trackColor, RoundedCornerShape(8.dp))
                .border(BorderStroke(1.dp, LocalPalette.current.neutral.m4), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            OSText(
                modifier = Modifier
                    .padding(start = thumbSizeDp, end = Margins.gapL)
                    .alpha(textAlpha),
                text = trackText,
                fontSize = trackTextSize,
                color = trackTextColor,
                fontWeight = FontWeight.W700,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Keyed on displayOffset, so a fresh lambda is built whenever the thumb moves.
        val offset: Density.() -> IntOffset = remember(displayOffset) {
            { IntOffset(displayOffset.roundToInt(), 0) }
        }

        // Each delta is added to the current value and clamped. For example, value 230 plus delta
        // 25 with a 240 px max gives 240. snapTo suspends, so it is launched in the composition's
        // scope.
        val onDelta = remember(thumbOffsetAnim, maxOffsetPx, scope) {
            { delta: Float ->
                if (isDragging.value) {
                    val newValue = (thumbOffsetAnim.value + delta).coerceIn(0f, maxOffsetPx)
                    scope.launch {
                        thumbOffsetAnim.snapTo(newValue)
                    }
                }
            }
        }

        val dragState = rememberDraggableState(onDelta = onDelta)

        // The thumb is declared after the track, so it is drawn on top of it at the start edge.
        Box(
            modifier = Modifier
                .absoluteOffset { offset() }
                .size(thumbSizeDp)
                .background(thumbColor, RoundedCornerShape(8.dp))
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    onDragStarted = { isDragging.value = true },
                    onDragStopped = {
                        isDragging.value = false
                        if (maxOffsetPx > 0f && thumbOffsetAnim.value >= maxOffsetPx * COMPLETION_FRACTION) {
                            // Completion needs at least 98% of the travel, e.g. 235.2 of 240 px.
                            // onDone runs only after animateTo finishes. If a new drag snaps the
                            // Animatable first, the animation is cancelled and onDone is skipped.
                            scope.launch {
                                thumbOffsetAnim.animateTo(maxOffsetPx)
                                onDone()
                            }
                        } else {
                            // Any release short of the threshold springs back to the start. This
                            // also covers a track with zero travel.
                            scope.launch { thumbOffsetAnim.animateTo(0f) }
                        }
                    },
                    reverseDirection = isRtl
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_back_arrow),
                contentDescription = "Slide to stop arrow",
                modifier = Modifier
                    .size(24.dp)
                    .rotate(180f)
                    .rtlMirror()
            )
        }
    }
}

// Share of the track the thumb must pass for the slide to count as done.
private const val COMPLETION_FRACTION = 0.98f

@Preview(showBackground = true)
@Composable
fun SlideToStopPreview() {
    MaterialTheme {
        // The preview uses the default colours and sizes, with a no-op onDone.
        SlideToStopButton(trackText = "Slide to stop", onDone = {})
    }
}
