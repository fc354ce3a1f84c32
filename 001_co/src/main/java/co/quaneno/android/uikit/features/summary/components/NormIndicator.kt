/*
 * Draws a norm scale: a row of coloured segments, one per norm part and each as wide as its share
 * of the whole range, with bound labels under them, and above it a bubble marker for the current
 * value plus an optional outlined marker for a previous value. NormIndicator measures the
 * available width with BoxWithConstraints and clamps both values into the range from the first
 * part's start to the last part's end. It then hands each value to ParameterValueCircle, which
 * turns it into a horizontal offset along the bar. The marker colours are state that the segment
 * loop writes through getNormColor and the markers read. PartTextValues picks which bounds each
 * segment prints, so no boundary is printed twice.
 */
package co.quaneno.android.uikit.features.summary.components

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.OSTNormPart
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.getNormColor
import co.quaneno.android.uikit.utils.mockNorm
import co.quaneno.android.uikit.utils.toBubbleColor
import co.quaneno.android.uikit.utils.toText

/**
 * Stem heights in dp under the current and the previous bubble. With 32.dp bubbles the shared Box
 * is 32 + 46 = 78.dp tall, so the previous bubble covers 0..32 and the bottom-aligned current
 * bubble covers 40..72, and the two never overlap.
 */
const val DEFAULT_CIRCLE_HEIGHT = 6
const val COMPARED_CIRCLE_HEIGHT = 46

/**
 * The modifier parameter is applied to the inner Column, not to the outer BoxWithConstraints.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun NormIndicator(
    modifier: Modifier = Modifier,
    norm: OSTNorm,
    value: Float,
    previousValue: Float? = null
) {
    // These remember calls are keyed on their inputs, so a later value, norm or width recomputes
    // them.
    val circleText = remember(value) {
        toText(value)
    }

    // For a null previousValue this yields the string of null, but that text is drawn only when
    // previousValue is non-null.
    val previousCircleText = remember(previousValue) {
        previousValue?.let { toText(previousValue) }.toString()
    }

    // Both colours start as Unspecified and are assigned inside the segment loop further down. If
    // norm.parts is null the loop never runs and the markers keep Unspecified.
    var valueColor by remember {
        mutableStateOf(Color.Unspecified)
    }

    var previousValueColor by remember {
        mutableStateOf(Color.Unspecified)
    }

    val currentDensity = LocalDensity.current
    // Same pixel density but a font scale of 1, so sp text inside the fixed-width bubbles and the
    // bound labels keeps its nominal size whatever the system font scale is.
    val noFontScaleDensity = Density(currentDensity.density, 1.0f)

    BoxWithConstraints(

        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),

        ) {

        // The bar spans the column below, inside its gapL padding on each side.
        val totalWidth = maxWidth - Margins.gapL * 2

        // Only the first and last parts set the range, so the parts are read as ordered from low
        // to high. A null or empty list falls back to 0..1 and draws no segments.
        val totalStart = remember(norm) {
            norm.parts?.firstOrNull()?.start ?: 0f
        }

        val totalEnd = remember(norm) {
            norm.parts?.lastOrNull()?.end ?: 1f
        }

        val totalRange = remember(totalStart, totalEnd) {
            (totalEnd - totalStart)
        }

        // Clamping keeps the marker on the bar: 223 on 10..150 becomes 150 and sits at the bar's
        // end, while the label still shows the unclamped value.
        val clampedValue = remember(value, totalStart, totalEnd) {
            value.coerceIn(totalStart, totalEnd)
        }

        val clampedPreviousValue = remember(previousValue, totalStart, totalEnd) {
            previousValue?.coerceIn(totalStart, totalEnd)
        }

        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(Margins.gapL)
                .align(Alignment.Center),

            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

        ) {

            CompositionLocalProvider(
                LocalDensity provides noFontScaleDensity
            ) {
                // The previous value sits on top with a longer stem, the current one below it
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // clampedPreviousValue is non-null exactly when previousValue is, so this
                    // check also smart-casts it for the call.
                    if (previousValue != null && clampedPreviousValue != null) {
                        ParameterValueCircle(
                            totalWidth = totalWidth,
                            clampedValue = clampedPreviousValue,
                            totalStart = totalStart,
                            totalRange = totalRange,
                            correspondingColor = previousValueColor,
                            text = previousCircleText,
                            height = COMPARED_CIRCLE_HEIGHT.dp
                        )
                    }

                    // Bottom alignment puts the short-stemmed current marker below the previous
                    // one, and its stem ends at the bar like the longer stem does.
                    ParameterValueCircle(
                        modifier = Modifier.align(Alignment.BottomStart),
                        totalWidth = totalWidth,
                        clampedValue = clampedValue,
                        totalStart = totalStart,
                        totalRange = totalRange,
                        correspondingColor = valueColor,
                        text = circleText,
                        filled = true,
                        height = DEFAULT_CIRCLE_HEIGHT.dp
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,

                ) {

                // Each part becomes one weighted Column in the Row, so the segments line up with
                // the marker positions computed over the same totalStart..totalEnd range.
                norm.parts?.forEachIndexed { index, part ->
                    val partColor = remember {
                        part.color.toBubbleColor()
                    }

                    val isFirst = remember {
                        index == 0
                    }

                    // With a single part both isFirst and isLast are true. The when below then
                    // gives it only start-side rounding.
                    val isLast = remember {
                        norm.parts?.let { index == it.size - 1 } ?: false
                    }

                    val shape = remember {
                        when {
                            isFirst -> {
                                RoundedCornerShape(topStart = 5.dp, bottomStart = 5.dp)
                            }

                            isLast -> {
                                RoundedCornerShape(topEnd = 5.dp, bottomEnd = 5.dp)
                            }

                            else -> {
                                RoundedCornerShape(0.dp)
                            }
                        }
                    }

                    val partRange = remember {
                        part.end - part.start
                    }

                    // The weight is the part's share of the whole range. For 10..40 and 40..150
                    // the share is 30/140 ≈ 0.21 and 110/140 ≈ 0.79. Compose's weight requires a
                    // value above zero, so each part needs end greater than start.
                    val partWeight = remember {
                        (partRange / totalRange)
                    }

                    // This is recomputed in every iteration but gives the same colour each time,
                    // because it depends only on value and norm.
                    valueColor = remember(value, norm) {
                        value.getNormColor(norm)
                    }

                    previousValue?.let {
                        previousValueColor = remember(previousValue, norm) {
                            previousValue.getNormColor(norm)
                        }
                    }

                    Column(
                        modifier = Modifier
                            .weight(partWeight)
                            .wrapContentHeight(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start

                    ) {

                        PartColoredLine(partColor, shape)
                        Spacer(modifier = Modifier.height(4.dp))

                        CompositionLocalProvider(
                            LocalDensity provides noFontScaleDensity
                        ) {
                            // The last argument tells PartTextValues whether the first part's end
                            // and the last part's start are the same boundary.
                            PartTextValues(isFirst, isLast, part, norm.parts?.size == 2)
                        }

                    }
                }
            }
        }
    }
}

/**
 * A 5.dp strip filling its part's column. The first and last strips get rounded outer corners to
 * close off the bar.
 */
@Composable
private fun PartColoredLine(partColor: Color, shape: RoundedCornerShape) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(5.dp)
            .background(color = partColor, shape = shape)

    )
}

/**
 * Only the first and last parts print labels, and bounds are cut to Int by toInt, so 3.5 prints as
 * 3. For the parts 10..40 and 40..150, the first part prints 10 and the last prints 40 and 150.
 * With three or more parts the first part also prints its end. With four or more parts the inner
 * boundaries get no label.
 */
@Composable
internal fun PartTextValues(
    isFirst: Boolean,
    isLast: Boolean,
    normPart: OSTNormPart,
    isOnlyTwoParts: Boolean
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        if (isFirst || isLast) {
            // The last part's start sits on its left edge, and -8.dp pulls the label back over the
            // boundary line.
            val offsetX = if (isLast) (-8).dp else 0.dp
            OSText(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterStart)
                    .offset(x = offsetX),
                text = normPart.start.toInt().toString()
            )
        }
        if (isLast || (isFirst && !isOnlyTwoParts)) {
            // The first part's end label is pushed 8.dp right onto the boundary it shares with the
            // next part.
            val offsetX = if (isFirst) 8.dp else 0.dp
            OSText(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = offsetX),
                text = normPart.end.toInt().toString()
            )
        }
    }
}

/**
 * Draws one marker: a pill-shaped bubble with the label, then a vertical stem of the given height
 * below it, shifted so its centre sits at the value's point on the bar.
 */
@Composable
private fun ParameterValueCircle(
    modifier: Modifier = Modifier,
    totalWidth: Dp,
    clampedValue: Float,
    totalStart: Float,
    totalRange: Float,
    correspondingColor: Color,
    text: String,
    filled: Boolean = false,
    height: Dp = 6.dp
) {

    // Wider boxes keep longer labels on one line; six or more characters get 54.dp.
    val boxWidth = remember {
        when (text.length) {
            1, 2 -> 32.dp
            3 -> 40.dp
            4 -> 50.dp
            5 -> 54.dp
            else -> 54.dp
        }
    }

    // fraction is 0 at totalStart and 1 at totalEnd, so valuePosition runs from the bar's start to
    // its end. E.g. 105.3 on 10..150 gives 95.3/140 ≈ 0.68; on a 300.dp bar that is ≈ 204.dp.
    val fraction = (clampedValue - totalStart) / totalRange
    val valuePosition = fraction * totalWidth


    // The filled style, used for the current value, takes the norm colour as background with white
    // text. The outlined style, used for the previous value, is white with a 1.dp border and text
    // in that colour. RoundedCornerShape(50) is 50 percent corners, which gives a pill.
    val circleModifier = if (filled) {
        Modifier
            .background(
                color = correspondingColor,
                shape = RoundedCornerShape(
                    50
                )
            )
    } else {
        Modifier
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    50
                )
            )
            .border(
                width = 1.dp,
                color = correspondingColor,
                shape = RoundedCornerShape(50)
            )
    }


    // Subtracting half the box width centres the bubble and stem over the value. With the 204.dp
    // position above and a 50.dp box, the Column starts at 179.dp. The offset is measured from the
    // padded Column's start, which is also where the bar starts.
    Column(
        modifier = Modifier
            .offset(x = valuePosition - boxWidth / 2)
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Box(
            modifier = Modifier
                .size(width = boxWidth, height = 32.dp)
                .then(circleModifier)
        ) {

            OSText(
                modifier = Modifier
                    .padding(Margins.gapXS)
                    .align(Alignment.Center),
                text = text,
                fontSize = 16.sp,
                color = when {
                    filled -> {
                        Color.White
                    }

                    else -> {
                        correspondingColor
                    }
                },
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
        }

        // The stem is gapXXS wide and centred under the bubble, so it points at the value's exact
        // position on the bar.
        Spacer(
            modifier = Modifier
                .height(height)
                .width(Margins.gapXXS)
                .background(color = LocalPalette.current.neutral.m1)
                .padding(bottom = Margins.gapS)
                .align(Alignment.CenterHorizontally)
        )
    }
}


/**
 * Previews on mockNorm, with and without a previous value.
 */
@Preview(showBackground = true)
@Composable
fun PreviewNormIndicator3() {
    NormIndicator(
        norm = mockNorm, value = 3.6f,
        previousValue = 3.0f
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewNormIndicator5() {
    NormIndicator(
        norm = mockNorm, value = 1f,
        previousValue = 4.5f
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewNormIndicator6NoPreviousValue() {
    NormIndicator(
        norm = mockNorm, value = 10f,
    )
}

@Preview(showBackground = true)

@Composable
fun PreviewNormIndicator() {
    NormIndicator(
        norm = mockNorm, value = 3.53f,
        previousValue = 1.5f
    )
}

@Preview(showBackground = true)

@Composable
fun PreviewNormIndicatorFourDigits() {
    // Two parts, 10..40 and 40..150, give segment weights of about 0.21 and 0.79. The labels read
    // 10, 40 and 150, and the current marker sits about 68% of the way along the bar.
    val norm = OSTNorm(
        "steps/min",
        listOf(
            OSTNormPart(
                start = 10f,
                end = 40f,
                color = "red",
                includeStart = true,
                includeEnd = true
            ),
            OSTNormPart(
                start = 40f,
                end = 150f,
                color = "green",
                includeStart = true,
                includeEnd = true
            )
        )
    )
    NormIndicator(
        norm = norm, value = 105.3f,
        previousValue = 90f
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewNormIndicatorTwoValues() {
    val norm = OSTNorm(
        "steps/min",
        listOf(
            OSTNormPart(
                start = 10f,
                end = 40f,
                color = "red",
                includeStart = true,
                includeEnd = true
            ),
            OSTNormPart(
                start = 40f,
                end = 150f,
                color = "green",
                includeStart = true,
                includeEnd = true
            )
        )
    )
    // The current value 223 is above 150, so its marker clamps to the bar's end. The previous
    // value 22.3 falls at 12.3/140 ≈ 9% of the bar, inside the red part.
    NormIndicator(
        norm = norm, value = 223f,
        previousValue = 22.3f
    )
}
