/*
 * Renders a summary card for one gait-lab parameter: a header row with its display name and units,
 * a norm indicator for the current value, and, when a previous value exists, a bottom row
 * comparing the norm colors of the current and previous values. GaitLabCard only wraps
 * GaitLabContent in the shared SummaryItemCard frame, so all layout lives in GaitLabContent. The
 * sample norm and parameterMetadata supply fixed data for the two previews.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.insights.OSTNorm
import co.quaneno.android.core.insights.OSTNormPart
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.getNormColor

// Sample cadence norm used by the previews
val norm = OSTNorm(
    units = "steps/min",
    parts = listOf(
        OSTNormPart(start = 30f, end = 60f, color = "green", includeStart = true, includeEnd = true),
        OSTNormPart(start = 60f, end = 80f, color = "yellow", includeStart = true, includeEnd = true),
        OSTNormPart(start = 80f, end = 100f, color = "red", includeStart = false, includeEnd = false)
    )
)

@Composable
fun GaitLabCard(
    modifier: Modifier = Modifier,
    gaitLabItems: SummaryScreenItem.GaitLabItem
) {
    SummaryItemCard(
        modifier = modifier,
        content = {
            GaitLabContent(
                gaitLabItems
            )
        }
    )
}

@Composable
fun GaitLabContent(gaitLabItem: SummaryScreenItem.GaitLabItem) {
    Column(
        modifier = Modifier.padding(horizontal = Margins.gapL),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Bottom alignment keeps the smaller units text on the same baseline area as the larger
        // name text.
        Row(
            modifier = Modifier.padding(vertical = Margins.gapL),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            OSText(
                text = gaitLabItem.metaData?.displayName ?: "",
                fontSize = 20.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.W400
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Units come from the item itself, not from metaData.
            OSText(
                text = gaitLabItem.units,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                fontWeight = FontWeight.W400
            )
        }
        // The indicator is always drawn and receives previousValue even when it is null.
        NormIndicator(norm = gaitLabItem.norm, value = gaitLabItem.value, previousValue = gaitLabItem.previousValue)
        // This null check lets previousValue be used below without a safe call.
        if (gaitLabItem.previousValue != null) {
            // Both colors are looked up against the same norm, so the current and previous values
            // are classified on one scale.
            CardBottomInfo(
                currentColor = gaitLabItem.value.getNormColor(gaitLabItem.norm),
                previousColor = gaitLabItem.previousValue.getNormColor(gaitLabItem.norm),
                previousText = gaitLabItem.previousLocalizedTime
            )
            // The extra bottom gap appears only with the comparison row, so cards without history
            // end right after the indicator.
            Spacer(modifier = Modifier.height(Margins.gapL))
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewGaitLabCard() {
    // With 70 as the current value and 60 as the previous one, this preview shows the comparison
    // row.
    GaitLabCard(
        gaitLabItems = SummaryScreenItem.GaitLabItem(
            value = 70f,
            previousValue = 60f,
            previousLocalizedTime = "Aug 27, 2025 | 16:45",
            norm = norm,
            metaData = parameterMetadata(),
            units = norm.units ?: ""
        )
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewGaitLabCard2() {
    // previousValue is left at its default, so this preview shows the card without a comparison
    // row.
    GaitLabCard(
        gaitLabItems = SummaryScreenItem.GaitLabItem(
            value = 70f,
            norm = norm,
            metaData = parameterMetadata(),
            units = norm.units ?: ""
        )
    )
}

// Test data
fun parameterMetadata(
    displayName: String = "Cadence",
    units: String? = "steps/minute",
    category: String = "General",
    lowRange: Float? = 0f,
    highRange: Float? = 100f,
    roundDigits: Float? = 2f
): OSTParameterMetadata {
    // The activity is fixed to WALK, and the other fields come from the defaulted parameters.
    return OSTParameterMetadata(
        activity = OSTActivityType.WALK,
        displayName = displayName,
        units = units,
        category = category,
        lowRange = lowRange,
        highRange = highRange,
        roundDigits = roundDigits
    )
}
