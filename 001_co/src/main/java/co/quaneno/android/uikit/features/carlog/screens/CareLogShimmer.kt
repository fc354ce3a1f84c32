/*
 * Draws placeholder skeleton shapes for a loading care log screen, each painted by the shimmer
 * modifier at the end of the file. ShimmerBox and ShimmerCircle clip their area before calling
 * shimmer, so the moving gradient fills only the rounded or circular outline. The shimmer modifier
 * reads the element's laid-out size, stores it in state, and uses it as the sweep range of an
 * endlessly repeating animation. The preview functions combine these pieces at fixed sizes.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

@Preview(showBackground = true)
@Composable
public fun CarLogShimmer() {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.padding(Margins.gapL)) {
            // Both boxes use weight(1f), so they split the row width left after the 8dp spacer
            // evenly.
            Row(Modifier.fillMaxWidth()) {
                ShimmerBox(Modifier.weight(1f).height(25.dp))
                Spacer(Modifier.width(8.dp))
                ShimmerBox(Modifier.weight(1f).height(25.dp))
            }
            Spacer(Modifier.size(Margins.gapL))
            // The fraction is of the available width: in a 400dp column this bar is 260dp wide.
            ShimmerBox(Modifier.fillMaxWidth(.65f).height(30.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth().height(150.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth().height(100.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth(.65f).height(30.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth().height(250.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth().height(150.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth(.65f).height(30.dp))
            Spacer(Modifier.size(Margins.gapL))
            ShimmerBox(Modifier.fillMaxWidth().height(150.dp))
            Spacer(Modifier.size(Margins.gapL))
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ShimmerIdRow() {
    Row(Modifier.fillMaxWidth()) {
        // Centers the 30dp circle against the 80dp-tall box beside it.
        ShimmerCircle(Modifier.align(Alignment.CenterVertically).size(30.dp))
        Spacer(Modifier.size(8.dp))
        ShimmerBox(
            Modifier
                .height(80.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(25.dp))
        )
    }
}

@Composable
public fun ShimmerCircle(modifier: Modifier) {
    Box(
        modifier
            .clip(CircleShape)
            .shimmer()
    )
}

@Preview(showBackground = true)
@Composable
private fun ShimmerCirclePreview() {
    ShimmerCircle(Modifier.size(30.dp))
}

@Preview(showBackground = true)
@Composable
private fun ShimmerInsight(circleOffsetX: Int = 150) {
    Box(
        Modifier
            .height(150.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
    ) {
        Column(Modifier.fillMaxSize().background(LocalPalette.current.neutral.m1)) {
            // Padding comes before width and clip, so the shimmer covers a 240dp-wide area whose
            // height is 35dp minus gapL.
            Box(
                Modifier
                    .height(35.dp)
                    .padding(horizontal = Margins.gapL)
                    .padding(top = Margins.gapL)
                    .width(240.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .shimmer()
            )
            Spacer(Modifier.height(Margins.gapL))
            ShimmerCircle(
                Modifier
                    .size(30.dp)
                    .offset(x = circleOffsetX.dp)
            )
            // With the default circleOffsetX of 150 this 5dp bar is shifted 145dp, on top of its
            // horizontal padding.
            Box(
                Modifier
                    .height(15.dp)
                    .padding(horizontal = Margins.gapL)
                    .offset(x = (circleOffsetX - 5).dp)
                    .width(5.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .shimmer()
            )
            Box(
                Modifier
                    .height(15.dp)
                    .padding(horizontal = Margins.gapL)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(15.dp))
                    .shimmer()
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun UnEvenShimmerRow(modifier: Modifier = Modifier) {
    Row(modifier) {
        Box(Modifier.clip(CircleShape).size(50.dp).shimmer())
        Spacer(Modifier.size(Margins.gapL))
        Column(Modifier.height(50.dp)) {
            ShimmerBox(Modifier.height(25.dp).fillMaxWidth())
            Spacer(Modifier.size(8.dp))
            // Padding comes after the size modifiers, so the clipped shimmer inside ShimmerBox
            // stops 100dp short of the row's end.
            ShimmerBox(Modifier.fillMaxWidth().height(15.dp).padding(end = 100.dp))
        }
    }
}

@Composable
private fun ShimmerBox(modifier: Modifier = Modifier) {
    // Clipping before shimmer keeps the gradient inside the 8dp rounded corners.
    Box(modifier.clip(RoundedCornerShape(8.dp)).shimmer())
}

// Animated gradient that sweeps across the element's measured width.
public fun Modifier.shimmer(): Modifier = composed {
    // Starts at zero, so until the first layout the animation range is 0 to 0 and the gradient
    // does not move.
    var size by remember { mutableStateOf(IntSize.Zero) }
    val transition = rememberInfiniteTransition()
    // The range is twice the width on each side. For a 300px-wide element, startOffsetX runs from
    // -600 to 600 every 1000ms, so the band starts and ends fully off the element. By default
    // infiniteRepeatable restarts from the initial value rather than reversing.
    val startOffsetX by transition.animateFloat(
        initialValue = -2 * size.width.toFloat(),
        targetValue = 2 * size.width.toFloat(),
        animationSpec = infiniteRepeatable(animation = tween(1000))
    )
    // The end point is one width to the right of the start and at the full height, so the band
    // runs diagonally. The middle color differs from the two equal end colors, which makes the
    // middle stand out as the moving stripe. onGloballyPositioned writes the measured size back
    // into state, and that updates the animation range.
    background(
        brush = Brush.linearGradient(
            colors = listOf(Color(0xFFB8B5B5), Color(0xFF8F8B8B), Color(0xFFB8B5B5)),
            start = Offset(startOffsetX, 0f),
            end = Offset(startOffsetX + size.width.toFloat(), size.height.toFloat())
        )
    ).onGloballyPositioned { size = it.size }
}
