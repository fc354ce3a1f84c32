/*
 * Draws a dashed circle that stands in for a missing score, with two overlapping captions, and
 * animates both between a collapsed and an expanded look from one progress value. Stroke width,
 * vertical offset and dash length are each interpolated linearly between a collapsed and an
 * expanded constant. The two captions cross-fade, so progress 0 shows one and progress 1 shows the
 * other.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.neutralM2

/**
 * Dash and gap lengths are raw pixels, not dp, so they do not scale with screen density.
 */
const val NO_SCORE_DASH_LENGTH_COLLAPSED = 15f
const val NO_SCORE_DASH_LENGTH_EXPANDED = 40f
private val noScoreStrokeWidthCollapsed = 4.dp
private val noScoreStrokeWidthExpanded = 12.dp
private val noScoreCircleOffsetYCollapsed = 0.dp
private val noScoreCircleOffsetYExpanded = 8.dp


@Composable
fun EmptyScoreCircle(modifier: Modifier = Modifier, progress: Float) {
    val density = LocalDensity.current
    // lerp does not clamp, so progress outside 0..1 extrapolates; for example, progress 0.5 gives
    // the pixel width of 8.dp.
    val strokeWidth = lerp(
        density.run { noScoreStrokeWidthCollapsed.toPx() },
        density.run { noScoreStrokeWidthExpanded.toPx() },
        progress
    )

    val density1 = LocalDensity.current
    val circleOffset = lerp(
        density1.run { noScoreCircleOffsetYCollapsed.toPx() },
        density1.run { noScoreCircleOffsetYExpanded.toPx() },
        progress
    )

    val density2 = LocalDensity.current
    // This reuses the circle offset constants, so the captions move together with the circle.
    val scoreTitleOffsetY = lerp(
        density2.run { noScoreCircleOffsetYCollapsed.toPx() },
        density2.run { noScoreCircleOffsetYExpanded.toPx() },
        progress
    )

    val density3 = LocalDensity.current
    val dashLength = lerp(
        NO_SCORE_DASH_LENGTH_COLLAPSED,
        NO_SCORE_DASH_LENGTH_EXPANDED,
        progress
    )

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier
            .matchParentSize()
            .offset(y = density1.run { circleOffset.toDp() })) {
            // Subtracting the stroke width keeps the centred stroke inside the canvas; for
            // example, a 100px box with a 12px stroke gives radius 44, so the outer edge lands at
            // 50.
            val innerRadius = (size.minDimension - strokeWidth) / 2
            drawCircle(
                color = neutralM2,
                radius = innerRadius,
                style = Stroke(
                    width = strokeWidth, pathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(
                            dashLength,
                            dashLength
                        ), phase = 60f
                    )
                )
            )
        }

        // Keep the title size independent of the system font scale
        val currentDensity = LocalDensity.current
        // This keeps the pixel density but fixes the font scale at 1, so 14.sp renders like 14.dp
        // whatever the system setting.
        val noFontScaleDensity = Density(currentDensity.density, 1f)
        CompositionLocalProvider(LocalDensity provides noFontScaleDensity) {
            OSText(
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(y = density2.run { scoreTitleOffsetY.toDp() })
                    .graphicsLayer {
                        // At progress 0.3 this caption is 0.3 opaque and the other is 0.7, so
                        // their alphas always sum to 1.
                        alpha = progress.coerceIn(0f, 1f)
                    },
                text = stringResource(R.string.score_unavailable),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }

        // This caption sits outside the provider, so it still follows the system font scale.
        OSText(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = density2.run { scoreTitleOffsetY.toDp() })
                .graphicsLayer {
                    alpha = 1 - progress.coerceIn(0f, 1f)
                },
            text = stringResource(R.string.not_available),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}


@Preview
@Composable
fun PreviewCustomCircularProgressIndicator() {
    // Progress 1 previews the expanded state, where only the score-unavailable caption is visible.
    EmptyScoreCircle(
        modifier = Modifier.size(100.dp),
        progress = 1f,
    )
}
