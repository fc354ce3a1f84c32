/*
 * Renders one primary-style button from a BrandButtonData and adds a preview that feeds sample
 * data into it. The data's enabled flag controls both the click handling passed to the brandButton
 * modifier and the label color. The data's action is wrapped in a click lambda that is remembered
 * per data value, and the label is drawn centered inside the button.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.features.recordFlow.BrandButtonDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.utils.PreviewUtils

@Composable
fun BrandButton(
    modifier: Modifier = Modifier,
    mainButtonData: BrandButtonData,
    textColor: Color? = null,
) {
    val style = BrandButtonStyle.Primary
    val enabled = mainButtonData.enabled
    // The lambda is rebuilt only when mainButtonData changes by equality, so recompositions with
    // equal data reuse the same onClick; action is looked up each time the button is clicked.
    val onClick = remember(mainButtonData) { { mainButtonData.action() } }
    Box(
        modifier = modifier.brandButton(
            style = style,
            enabled = enabled,
            onClick = onClick,
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            OSText(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(horizontal = 24.dp),
                text = mainButtonData.text.text,
                fontSize = mainButtonData.text.textSize,
                color = when (mainButtonData.enabled) {
                    // When the button is enabled, a non-null textColor from the caller wins and
                    // null falls back to the palette's neutral m3; when it is disabled, textColor
                    // is ignored.
                    true -> textColor ?: LocalPalette.current.neutral.m3
                    false -> LocalPalette.current.neutral.p2
                },
                textWeight = mainButtonData.text.fontWeight,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Drawn once for each value that BrandButtonDataProvider supplies, with textColor left null, so
 * enabled samples show the palette fallback color.
 */
@PreviewUtils.DarkModePreviews
@Composable
fun BrandButtonPreview(
    @PreviewParameter(BrandButtonDataProvider::class) mainButtonData: BrandButtonData,
) {
    PreviewTheme {
        BrandButton(
            modifier = Modifier,
            mainButtonData = mainButtonData,
        )
    }
}
