/*
 * Draws loading placeholders for a summary screen from boxes and circles that all paint through
 * the shimmer modifier at the end of the file. ShimmerBox and ShimmerCircle are the shared
 * building blocks. SummaryShimmer stacks four boxes, and the private previews arrange the same
 * blocks into other row and card layouts.
 */
package co.quaneno.android.uikit.features.summary.components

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

@Preview(showBackground = true)
@Composable
fun SummaryShimmer() {
    Box(modifier = Modifier.fillMaxSize()) {
        Column {
            // Two 60dp bars and then two 180dp blocks are stacked, with a gapL spacer between each
            // pair.
            ShimmerBox(Modifier
                .fillMaxWidth()
                .height(60.dp))
            Spacer(modifier = androidx.compose.ui.Modifier.size(Margins.gapL))
            ShimmerBox(Modifier
                .fillMaxWidth()
                .height(60.dp))
            Spacer(modifier = androidx.compose.ui.Modifier.size(Margins.gapL))
            ShimmerBox(Modifier
                .fillMaxWidth()
                .height(180.dp))
            Spacer(modifier = androidx.compose.ui.Modifier.size(Margins.gapL))
            ShimmerBox(Modifier
                .fillMaxWidth()
                .height(180.dp))
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ShimmerIdRow() {
    Row(modifier = Modifier.fillMaxWidth()) {
        ShimmerCircle(Modifier
            .align(Alignment.CenterVertically)
            .size(30.dp))

        Spacer(modifier = Modifier.size(8.dp))

        // In a Row, fillMaxWidth takes only the width left after the circle and spacer. The clip
        // sits before the shimmer that ShimmerBox appends, so the shimmer is drawn with rounded
        // corners.
        ShimmerBox(Modifier
            .height(80.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp)))

    }
}

@Composable
fun ShimmerCircle(modifier: Modifier) {
    // Clip comes before shimmer so that whatever shimmer paints stays inside the circle.
    Box(modifier = modifier
        .clip(CircleShape)
        .shimmer())
}

@Preview(showBackground = true)
@Composable
private fun ShimmerCirclePreview() {
    ShimmerCircle(Modifier.size(30.dp))
}

@Preview(showBackground = true)
@Composable
private fun ShimmerInsight(
    circleOffsetX: Int = 150
) {
    Box(
        modifier = Modifier
            .height(150.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(25.dp))
    ) {
        Column(modifier = Modifier
            .fillMaxSize()
            .background(LocalPalette.current.neutral.m1)) {
            // Top padding is taken out of the fixed 35dp height, so the visible bar is 35dp minus
            // gapL tall and 240dp wide, inset by gapL on the left.
            Box(
                Modifier
                    .height(35.dp)
                    .padding(horizontal = Margins.gapL)
                    .padding(top = Margins.gapL)
                    .width(240.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .shimmer())

            Spacer(modifier = Modifier.height(Margins.gapL))

            // Offset moves only where the circle is drawn, not its layout slot, so the items below
            // keep their positions.
            ShimmerCircle(Modifier
                .size(30.dp)
                .offset(x = circleOffsetX.dp)
            )

            // The shimmered strip is 5dp wide and starts at gapL plus 145dp with the default
            // offset of 150, five dp left of the circle's left edge.
            Box(Modifier
                .height(15.dp)
                .padding(horizontal = Margins.gapL)
                .offset(x = (circleOffsetX - 5).dp)
                .width(5.dp)
                .clip(RoundedCornerShape(15.dp))
                .shimmer()
            )

            Box(Modifier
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
    Row(modifier = modifier) {
        Box(modifier = Modifier
            .clip(CircleShape)
            .size(50.dp)
            .shimmer())

        Spacer(modifier = Modifier.size(Margins.gapL))

        Column(modifier = Modifier.height(50.dp)) {
            ShimmerBox(Modifier
                .height(25.dp)
                .fillMaxWidth())

            Spacer(modifier = Modifier.size(8.dp))

            // End padding sits before the fillMaxWidth and shimmer that ShimmerBox appends, so the
            // 15dp bar stops 100dp short of the full width.
            ShimmerBox(Modifier
                .fillMaxWidth()
                .height(15.dp)
                .padding(end = 100.dp))
        }
    }
}

@Composable
fun ShimmerBox(modifier: Modifier = Modifier) {
    // The caller's modifier is applied first. A width it sets therefore caps what fillMaxWidth can
    // fill, and shimmer always runs last.
    Box(modifier = modifier
        .fillMaxWidth()
        .shimmer())
}

/**
 * With composed, ShimmerFactory is called separately for each element the modifier is applied to.
 */
fun Modifier.shimmer(): Modifier = composed { ShimmerFactory() }
