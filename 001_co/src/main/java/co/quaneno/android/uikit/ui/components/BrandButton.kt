/*
 * Draws a primary-styled button from a BrandButtonData and previews it in dark mode. The box hands
 * the fixed style, the enabled flag and a click lambda to the brandButton modifier, while the
 * centered label takes its text, size and weight from the data and animates its color whenever the
 * enabled state or the override color changes.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
    // The style is fixed to Primary, so callers cannot choose another.
    val style: BrandButtonStyle = BrandButtonStyle.Primary
    val enabled = mainButtonData.enabled
    // Keyed on mainButtonData, so a new lambda is built only when a different data object arrives,
    // and it always calls that object's onClick.
    val onClick = remember(mainButtonData) {
        { mainButtonData.onClick.invoke() }
    }

    Box(
        modifier = modifier.brandButton(style, enabled, onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // When enabled, a given textColor wins over palette neutral.m3; when disabled, textColor
        // is ignored and neutral.p2 is used.
        val text = if (mainButtonData.enabled) {
            textColor ?: LocalPalette.current.neutral.m3
        } else {
            LocalPalette.current.neutral.p2
        }
        // The color animates toward each new target instead of jumping to it.
        val animateTextColor by animateColorAsState(text, label = "brandButtonText")

        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {

            OSText(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(horizontal = 24.dp),
                text = mainButtonData.text.text,
                fontSize = mainButtonData.text.textSize,
                color = animateTextColor,
                fontWeight = mainButtonData.text.fontWeight,
                textAlign = TextAlign.Center,
            )
        }
    }
}



/**
 * Renders once for each BrandButtonData value that the provider yields.
 */
@PreviewUtils.DarkModePreviews
@Composable
fun BrandButtonPreview(
    @PreviewParameter(BrandButtonDataProvider::class)mainButtonData: BrandButtonData
) {
    PreviewTheme {
        BrandButton(
            modifier = Modifier,
            mainButtonData = mainButtonData
        )
    }
}
