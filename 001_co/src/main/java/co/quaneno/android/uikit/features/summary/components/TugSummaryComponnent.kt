/*
 * Renders a TUG summary card: a fixed-width chair column showing the standing and sitting values
 * beside a drawn C-shaped track that carries the forward, turning, backward and turning-to-chair
 * values, with a link below that hands an info panel to the caller. TugSummaryComponent forces
 * left-to-right layout, reads the card width and scales only the gap between TugUpDownChair and
 * TugUShape. TugUShape stacks TugC with an image and text. TugC places BarRight, BarLeft and a
 * Ring around the curve image. The bars and the ring draw on a Canvas in fixed dp coordinates
 * converted to pixels, and their default colors come from LocalPalette.
 */
package co.quaneno.android.uikit.features.summary.components

import android.annotation.SuppressLint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.summary.models.TugChairData
import co.quaneno.android.uikit.features.summary.models.TugComponentData
import co.quaneno.android.uikit.ui.components.OSLinkText
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * onInfoClick receives a composable lambda that renders TugInfo, not a plain click callback, so
 * the caller decides where that content appears; this component never composes TugInfo itself.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun TugSummaryComponent(
    modifier: Modifier = Modifier,
    tugComponentData: TugComponentData,
    onInfoClick: (@Composable () -> Unit) -> Unit,
) {
    /* Start of hardcoded values */
    // Values for components in dp
    // the layout of this componet is a row with raltive width
    // based on the sum of widths and the avaiable space
    // the following values represent the the widths the components have

    /** gap between chair and tugC */
    val gapDesignWidth = 32.dp
    val chairDesignWidth = 75.dp
    val tugCDesignWidth = 265.dp
    // Sums to 75 + 32 + 265 = 372dp. The chair and TugC values repeat the requiredWidth in
    // TugUpDownChair and the fixed width in TugC, so changing either one here or there alone
    // breaks the ratio.
    val rowDesignWidth = chairDesignWidth + gapDesignWidth + tugCDesignWidth

    /* end of hardcoded values */

    SummaryItemCard(modifier) {
        // Inside the card, Row order and Start alignments stay left to right under right-to-left
        // locales, matching the bar paths, which are drawn from the left edge in fixed
        // coordinates.
        val layoutDirection = LocalLayoutDirection provides LayoutDirection.Ltr
        CompositionLocalProvider(layoutDirection) {
            BoxWithConstraints(
                modifier =
                    Modifier.fillMaxWidth()
                        .wrapContentHeight(),
            ) {
                // to stay inside the avaiable space and keep the designed ratio
                // scale the gap between the components
                val rowScaleFactor = this.maxWidth / rowDesignWidth
                // Dp divided by Dp gives a plain Float. For a 300dp card the factor is 300 / 372 ≈
                // 0.81, so the gap becomes about 25.8dp; at 372dp it stays 32dp and on wider cards
                // it grows, while the chair and TugC keep their fixed widths.
                val gapWidth = gapDesignWidth * rowScaleFactor
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .wrapContentHeight(),
                        horizontalArrangement = Arrangement.Start
                    ) {
                        TugUpDownChair(
                            tugChairData = tugComponentData.chairData,
                        )
                        Spacer(Modifier.width(gapWidth))
                        TugUShape(
                            tugComponentData = tugComponentData,
                        )
                    }
                    Spacer(Modifier.height(24.dp))
                    OSLinkText(
                        text = stringResource(R.string.tug_info_link),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) {
                        // The click only passes this lambda upward, so TugInfo is composed
                        // wherever and whenever the caller invokes it.
                        onInfoClick {
                            TugInfo()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stacks, top to bottom, the standing value with an up arrow, the chair icon in a circle, and the
 * sitting value with a down arrow. requiredWidth pins the column to 75dp whatever the parent
 * offers, and the caller's modifier is chained after it, so it works inside that width.
 */
@Composable
fun TugUpDownChair(
    modifier: Modifier = Modifier,
    tugChairData: TugChairData,
) {
    Column(
        modifier =
            Modifier
                .requiredWidth(75.dp)
                .wrapContentHeight()
                .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // rotate(270f) turns only the drawing. Layout still measures the upright text, so a
            // longer value takes row width as if it were not rotated.
            OSText(
                modifier =
                    Modifier
                        .rotate(270f)
                        .align(Alignment.CenterVertically),
                text = tugChairData.standing.toString(),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Image(
                painter = painterResource(R.drawable.ic_arrow_up),
                contentDescription = "",
                modifier =
                    Modifier
                        .align(alignment = Alignment.CenterVertically)
                        .height(42.dp),
            )
        }
        Spacer(Modifier.height(12.dp))
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
        ) {
            // The 45dp circle is pushed to the right edge of the 75dp column, toward the gap and
            // TugUShape.
            Box(
                modifier =
                    Modifier
                        .size(45.dp)
                        .background(color = LocalPalette.current.neutral.p2, shape = CircleShape)
                        .align(alignment = Alignment.CenterEnd)
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_chair),
                    contentDescription = "",
                    modifier = Modifier.align(alignment = Alignment.Center)
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            OSText(
                modifier =
                Modifier
                    .rotate(270f)
                    .align(Alignment.CenterVertically),
                text = tugChairData.sitting.toString(),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Image(
                painter = painterResource(R.drawable.ic_arrow_down),
                contentDescription = "",
                modifier =
                Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .height(42.dp),
            )
        }
    }
}

/**
 * Overlays three children in one Box: TugC gives the size, and a second copy of the C-shape image
 * and the turningToChair text are both aligned CenterStart on top. Each value is shown through its
 * own toString, with no rounding or unit added here.
 */
@Composable
fun TugUShape(
    modifier: Modifier = Modifier,
    tugComponentData: TugComponentData,
) {
    Box(
        modifier = modifier.wrapContentSize(),
    ) {
        // forward goes to the top bar, backward to the bottom bar, and turning to the text at the
        // right of the curve.
        TugC(
            startValue = tugComponentData.forward.toString(),
            turnValue = tugComponentData.turning.toString(),
            endValue = tugComponentData.backward.toString(),
        )
        Image(
            painter = painterResource(R.drawable.tug_c_shape),
            contentDescription = "",
            modifier = Modifier.align(alignment = Alignment.CenterStart),
        )
        OSText(
            modifier =
                Modifier
                    .align(alignment = Alignment.CenterStart)
                    .padding(start = 10.dp, end = Margins.gapL),
            text = tugComponentData.turningToChair.toString(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Fixed 265 by 150dp box, with caller modifiers chained after the size. startValue feeds BarRight
 * at the top and endValue feeds BarLeft at the bottom, so the parameter names follow the drawn
 * direction of travel rather than the bar names.
 */
@Composable
fun TugC(
    modifier: Modifier = Modifier,
    startValue: String,
    turnValue: String,
    endValue: String,
) {
    Box(
        modifier = Modifier.width(265.dp).height(150.dp).then(modifier),
    ) {
        BarLeft(
            value = endValue,
            modifier =
                Modifier
                    .align(Alignment.BottomStart),
        )
        BarRight(
            value = startValue,
            modifier =
                Modifier
                    .align(Alignment.TopStart),
        )
        Box(
            modifier =
                Modifier
                    .align(Alignment.CenterEnd),
        ) {
            Image(painter = painterResource(R.drawable.tug_c_shape), contentDescription = "")
            // Padding on the end makes the centered element 24 + 36 = 60dp wide, with the ring in
            // its left 24dp, so the ring's center sits 18dp left of the image center.
            Ring(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(end = 36.dp),
                size = 24.dp,
                thickness = 9.dp,
            )
            // The turning value is pinned to the right edge of the curve with an 8dp inset.
            OSText(
                modifier =
                    Modifier.align(Alignment.CenterEnd)
                        .padding(end = 8.dp),
                text = turnValue,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Top bar of the track: a 185 by 40dp block whose right end forms a point, with the value centered
 * over it.
 */
@Composable
fun BarRight(
    modifier: Modifier = Modifier,
    value: String,
    color: Color = LocalPalette.current.neutral.m2,
) {
    Box(
        modifier =
            Modifier
                .width(185.dp)
                .height(40.dp)
                .then(modifier),
    ) {
        Canvas(
            modifier =
                Modifier,
        ) {
            // Coordinates are fixed dp values converted with toPx, not taken from the canvas size.
            // The body runs to 164dp and the tip at (184dp, 20dp) stays just inside the 185dp box.
            // The last lineTo back to the origin closes the outline that Fill paints.
            val trapezoid =
                Path().apply {
                    moveTo(0f, 0f) // start of left side
                    lineTo(0f, 40.dp.toPx()) // left side
                    lineTo(164.dp.toPx(), 40.dp.toPx()) // bottom side
                    lineTo(184.dp.toPx(), 20.dp.toPx()) // the small line
                    lineTo(164.dp.toPx(), 0f) // the second small line
                    lineTo(0f, 0f) // top side
                }
            drawPath(trapezoid, color = color, style = Fill)
        }
        OSText(
            modifier =
                Modifier
                    .align(Alignment.Center),
            text = value,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Bottom bar: same size and default color as BarRight, but its right end is cut with an inward V
 * notch instead of a point.
 */
@Composable
fun BarLeft(
    modifier: Modifier = Modifier,
    value: String,
    color: Color = LocalPalette.current.neutral.m2,
) {
    Box(
        modifier =
            Modifier
                .width(185.dp)
                .height(40.dp)
                .then(modifier),
    ) {
        Canvas(
            modifier =
                Modifier,
        ) {
            // The body runs to 177dp, then the edge steps inward to 157dp at mid-height and back
            // out, leaving a notch 20dp deep.
            val trapezoid =
                Path().apply {
                    moveTo(0f, 0f) // start of left side
                    lineTo(0f, 40.dp.toPx()) // left side
                    lineTo(177.dp.toPx(), 40.dp.toPx()) // bottom side
                    lineTo(157.dp.toPx(), 20.dp.toPx()) // the small line
                    lineTo(177.dp.toPx(), 0f) // the second small line
                    lineTo(0f, 0f) // top side
                }
            drawPath(trapezoid, color = color, style = Fill)
        }
        OSText(
            modifier =
                Modifier
                    .align(Alignment.Center),
            text = value,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Title and description of the info panel. The caller's modifier is applied to each text
 * separately, not to the Column, so a padding passed in lands on both texts, while the 24dp column
 * padding is always there.
 */
@Composable
fun TugInfo(modifier: Modifier = Modifier) {
    Column(
        modifier =
            Modifier
                .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OSText(
            modifier = Modifier.then(modifier),
            text = stringResource(R.string.tug_info_title),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        OSText(
            modifier = Modifier.then(modifier),
            text = stringResource(R.string.tug_info_description),
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
        )
    }
}

@Preview
@Composable
fun TugInfoPreview() {
    TugInfo()
}

@Preview
@Composable
fun TugSummaryComponentPreview() {
    // Arguments are positional and must follow the order of the TugComponentData constructor.
    val tugComponentData =
        TugComponentData(
            2.2f,
            1.4f,
            3.5f,
            3.5f,
            TugChairData(2.2f, 1.4f),
            3.5f,
            3.5f,
        )
    // The onInfoClick lambda ignores the content it is given, so the link does nothing in the
    // preview.
    TugSummaryComponent(tugComponentData = tugComponentData, onInfoClick = {})
}

@Preview
@Composable
fun BarRightPreview() {
    BarRight(value = "2.2")
}

@Preview
@Composable
fun BarLeftPreview() {
    BarLeft(value = "2.2")
}

@Preview
@Composable
fun TugCPreview() {
    TugC(startValue = "2.2", turnValue = "1.4", endValue = "3.5")
}

@Preview
@Composable
fun TugUpDownChairPreview() {
    TugUpDownChair(tugChairData = TugChairData(2.2f, 1.4f))
}

@Preview
@Composable
fun TugCenterPiecePreview() {
    // Draws the Ring with all its defaults.
    Ring()
}

/**
 * Strokes a circle of the given thickness that fits exactly inside a square canvas of the given
 * size.
 */
@Composable
fun Ring(
    modifier: Modifier = Modifier,
    color: Color = LocalPalette.current.neutral.p2,
    size: Dp = 24.dp,
    thickness: Dp = Margins.gapL,
) {
    Canvas(modifier =
        modifier
        .size(size)
    ) {
        val strokeWidth = thickness.toPx()
        // The stroke is centered on the outline, so half of it lies outside the radius. With size
        // 24dp and thickness 9dp, as TugC passes, the radius is (24 − 9) / 2 = 7.5dp and the outer
        // edge reaches 7.5 + 4.5 = 12dp, exactly half the canvas.
        val radius = (size.toPx() - strokeWidth) / 2
        drawCircle(
            color = color,
            radius = radius,
            style = Stroke(width = strokeWidth),
        )
    }
}
