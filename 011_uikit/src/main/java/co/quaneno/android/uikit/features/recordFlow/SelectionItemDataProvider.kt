/*
 * Supplies sample SelectionItemData values for Compose previews of the record flow's selection
 * rows. The preview tooling reads the values sequence and renders the annotated composable once
 * per element, so each entry becomes its own preview. The entries cover two kinds of rows: body
 * placement choices with a trailing image, and timer durations with a fixed text width and an
 * explicit icon size.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

class SelectionItemDataProvider : PreviewParameterProvider<SelectionItemData> {
    /**
     * The order of this sequence sets the order of the previews. The placement entries pass an
     * empty onClick lambda, so tapping their icon in a preview does nothing. The timer entries
     * leave onClick unset, set the icon size to 40.dp, and fix textWidth at 80.dp so that all
     * three duration labels get the same width.
     */
    override val values = sequenceOf(
        SelectionItemData(
            text = TextData(
                text = "Against the thigh",
                textSize = 22.sp,
                textFontWeight = FontWeight.W600
            ),
            trailingIcon = IconData(icon = R.drawable.image_on_thigh, onClick = {}),
        ),
        SelectionItemData(
            text = TextData(
                text = "in the pocket",
                textSize = 22.sp,
                textFontWeight = FontWeight.W600
            ),
            trailingIcon = IconData(icon = R.drawable.image_on_pocket, onClick = {}),
        ),
        SelectionItemData(
            text = TextData(
                text = "in the pocket",
                textSize = 22.sp,
                textFontWeight = FontWeight.W600
            ),
            trailingIcon = IconData(icon = R.drawable.image_on_pocket, onClick = {}),
        ),
        SelectionItemData(
            text = TextData(
                text = "1 minute",
                textSize = 24.sp,
                textFontWeight = FontWeight.W600
            ),
            textWidth = 80.dp,
            trailingIcon = IconData(
                icon = R.drawable.image_timer_one,
                size = 40.dp,
            ),
        ),
        SelectionItemData(
            text = TextData(
                text = "3 minute",
                textSize = 22.sp,
                textFontWeight = FontWeight.W600
            ),
            textWidth = 80.dp,
            trailingIcon = IconData(
                icon = R.drawable.image_timer_three,
                size = 40.dp,
            ),
        ),
        SelectionItemData(
            text = TextData(
                text = "5 minute",
                textSize = 24.sp,
                textFontWeight = FontWeight.W600
            ),
            textWidth = 80.dp,
            trailingIcon = IconData(
                icon = R.drawable.image_timer_five,
                size = 40.dp,
            ),
        ),
    )
}
