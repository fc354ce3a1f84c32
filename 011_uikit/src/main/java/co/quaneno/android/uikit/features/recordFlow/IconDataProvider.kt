/*
 * Supplies three Compose preview samples of IconData that share the shoe_prints drawable and no-op
 * clicks: one with default colours, one with an overridden icon colour, and one with an overridden
 * background colour.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.ui.theme.bad
import co.quaneno.android.uikit.ui.theme.gray100
import kotlin.sequences.sequenceOf

class IconDataProvider : PreviewParameterProvider<IconData> {
    /**
     * Fields that are not set here take the IconData defaults.
     */
    override val values = sequenceOf(
        IconData(id = R.drawable.shoe_prints, onClick = {}),
        IconData(id = R.drawable.shoe_prints, iconColor = gray100, onClick = {}),
        IconData(id = R.drawable.shoe_prints, bkColor = bad, onClick = {})
    )
}
