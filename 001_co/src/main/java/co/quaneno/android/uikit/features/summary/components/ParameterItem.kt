/*
 * Draws a summary card for one parameter: an icon and title row, an optional norm indicator, a
 * bold label with its units, and a footer comparing the current and previous values. The footer
 * appears only when the item has both a norm and a previous value. ParameterItem reads all of its
 * data from SummaryScreenItem.ParameterItem, and the preview feeds it the shared parameterItem
 * sample in night mode, day mode and one fixed 1080x2340px, 420dpi device.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.getNormColor
import co.quaneno.android.uikit.utils.parameterItem

@Composable
fun ParameterItem(parameterItem: SummaryScreenItem.ParameterItem, modifier: Modifier = Modifier) {
    SummaryItemCard(modifier) {
        Column(
            modifier = Modifier
                .padding(Margins.gapL),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Within this scope, text, norm, displayName, units, value, previousValue and
            // previousLocalizedTime resolve against the item, so the later code can name them
            // without a prefix.
            with(parameterItem) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_filters),
                        contentDescription = null,
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp)
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    OSText(
                        text = text.text,
                        fontSize = 20.sp,
                        lineHeight = 28.sp,
                        fontWeight = FontWeight.W400
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // NormIndicator is skipped when the item has no norm, and then the space above the
                // label row is only the 8dp spacer. It receives previousValue even when that is
                // null.
                norm?.let {
                    NormIndicator(
                        norm = it,
                        value = parameterItem.value,
                        previousValue = parameterItem.previousValue
                    )
                }

                // Aligning the row to the bottom keeps the smaller 14sp units level with the foot
                // of the 16sp bold label.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    OSText(
                        text = displayName,
                        fontSize = 16.sp,
                        lineHeight = 22.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.width(4.dp))

                    OSText(
                        text = units,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        color = LocalPalette.current.neutral.p1,
                        fontWeight = FontWeight.W400
                    )
                }

                // The nested lets draw the footer only when both previousValue and norm are
                // non-null. The inner it is the norm and hides the outer it, so getNormColor
                // colours both the current and the previous value against the same norm.
                previousValue?.let {
                    norm?.let {
                        // This spacer and the footer's top padding add up, so the gap above the
                        // footer is gapS plus gapM.
                        Spacer(modifier = Modifier.height(Margins.gapS))

                        CardBottomInfo(
                            modifier = Modifier.padding(top = Margins.gapM),
                            currentColor = value.getNormColor(it),
                            previousColor = previousValue.getNormColor(it),
                            previousText = previousLocalizedTime
                        )
                    }
                }
            }
        }
    }
}

@Preview(uiMode = 32)
@Preview(uiMode = 16)
@Preview(device = "spec:width=1080px,height=2340px,dpi=420")
@Composable
fun ParameterItemPreview() {
    // The argument is the sample parameterItem imported from utils, so every preview variant
    // renders the same data.
    ParameterItem(parameterItem)
}
