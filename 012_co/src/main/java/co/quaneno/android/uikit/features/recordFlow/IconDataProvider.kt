/*
 * Provides four IconData preview samples that all reference the same ic_shoe_prints drawable and
 * leave every other IconData parameter at its default, so each preview instance draws an identical
 * icon.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData

class IconDataProvider : PreviewParameterProvider<IconData> {
    override val values: Sequence<IconData> = sequenceOf(

        IconData(
            iconRes = R.drawable.ic_shoe_prints,
        ),
        IconData(
            iconRes = R.drawable.ic_shoe_prints,
        ),
        IconData(
            iconRes = R.drawable.ic_shoe_prints,
        ),
        IconData(
            iconRes = R.drawable.ic_shoe_prints,
        ),
    )
}
