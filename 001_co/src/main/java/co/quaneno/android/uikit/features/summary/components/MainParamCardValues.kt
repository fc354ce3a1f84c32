/*
 * Shows a step count and a duration side by side, each as a bold value stacked above a smaller
 * units label. MainParamCardValues takes both numbers from MainParamItem and passes each as a
 * value and units string pair to MainParamCardValue. MainParamCardValue then centres the two
 * private text composables in a column.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.typography.Margins

@Composable
fun MainParamCardValues(
    modifier: Modifier,
    mainParamItem: MainParamItem,
) {
    // The caller's modifier comes first, then full width and 32dp horizontal padding are chained
    // after it, so any padding the caller gives sits outside this inner padding.
    Row(
        modifier = modifier.then(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
        ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // Steps are turned into text here, and their units come from a string resource; duration
        // arrives already as text with its own units string.
        MainParamCardValue(
            value = mainParamItem.steps.toString(),
            units = stringResource(id = R.string.steps)
        )
        Spacer(Modifier.width(Margins.gapL))
        MainParamCardValue(
            value = mainParamItem.duration,
            units = mainParamItem.durationUnits
        )
    }
}

@Composable
fun MainParamCardValue(
    modifier: Modifier = Modifier,
    value: String,
    units: String
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each child centres itself horizontally with align, which overrides the column's Start
        // alignment for that child.
        MainParamCardDataValue(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            value = value
        )
        Spacer(Modifier.width(5.dp))
        MainParamCardDataUnit(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            units = units
        )
    }
}


@Composable
private fun MainParamCardDataUnit(
    modifier: Modifier = Modifier,
    units: String
) {
    OSText(
        modifier = modifier,
        text = units,
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        fontWeight = FontWeight.W400,
    )
}

@Composable
private fun MainParamCardDataValue(
    modifier: Modifier = Modifier,
    value: String
) {
    // At 20sp and bold, the value is larger and heavier than the 16sp normal-weight units label.
    OSText(
        modifier = modifier,
        text = value,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
    )
}
