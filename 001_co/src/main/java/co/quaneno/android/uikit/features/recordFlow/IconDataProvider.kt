/*
 * Yields four identical IconData entries that all use the shoe-prints drawable, so the four
 * previews this provider drives all show the same icon.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData

class IconDataProvider : PreviewParameterProvider<IconData> {
    override val values = sequenceOf(
        IconData(R.drawable.ic_shoe_prints),
        IconData(R.drawable.ic_shoe_prints),
        IconData(R.drawable.ic_shoe_prints),
        IconData(R.drawable.ic_shoe_prints),
    )
}
