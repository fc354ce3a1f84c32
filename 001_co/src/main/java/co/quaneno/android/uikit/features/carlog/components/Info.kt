/*
 * Renders a centered legend block from an InfoData value: a bold title, a smaller subtitle, then a
 * wrapping row of entries, each a colored rounded square followed by its label. Info lays out the
 * column and hands each entry's color and text to the private Indicator and DiscreteText helpers.
 * PreviewInfo feeds it three sample entries in light and dark modes.
 */
package co.quaneno.android.uikit.features.carlog.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.carlog.models.InfoData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins

@Composable
fun Info(
    modifier: Modifier = Modifier,
    infoData: InfoData
) {
    // The fixed gapL padding comes before the caller's modifier, so padding or a background passed
    // in applies inside that gap instead of replacing it.
    Column(
        Modifier
            .padding(Margins.gapL)
            .then(modifier)
    ) {
        OSText(
            Modifier.align(alignment = Alignment.CenterHorizontally),
            text = infoData.title,
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(10.dp))
        OSText(
            Modifier.align(alignment = Alignment.CenterHorizontally),
            text = infoData.subtitle,
            fontSize = 14.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(10.dp))
        // FlowRow moves entries to a new line when the width runs out, and each entry is its own
        // Row, so a square never wraps apart from its label.
        FlowRow {
            infoData.infos.forEach {
                Row {
                    Indicator(color = it.color, modifier = Modifier.align(alignment = Alignment.CenterVertically))
                    Spacer(modifier = Modifier.size(5.dp))
                    DiscreteText(modifier = Modifier.align(alignment = Alignment.CenterVertically), text = it.text)
                }
            }
        }
    }
}

@Composable
private fun DiscreteText(
    modifier: Modifier = Modifier,
    text: String
) {
    // The 5.dp end padding separates one entry's label from the next entry's square. The text
    // color is read from the current palette, not passed in.
    OSText(
        modifier.padding(end = 5.dp),
        text = text,
        fontSize = 12.sp,
        lineHeight = 18.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        color = LocalPalette.current.neutral.p1
    )
}

@Composable
private fun Indicator(
    modifier: Modifier = Modifier,
    color: Color
) {
    // Size and background come before the caller's modifier, so the square stays 12.dp while
    // alignment from Info still applies.
    Box(
        modifier = Modifier
            .size(12.dp)
            .background(color, RoundedCornerShape(5.dp))
            .then(modifier)
    )
}

@PreviewLightDark
@Composable
fun PreviewInfo() {
    // The sample entries read LocalPalette.current inside PreviewTheme, so their colors follow
    // that theme in each preview mode.
    PreviewTheme {
        Info(
            infoData = InfoData(
                title = "Single Entries",
                subtitle = "Consider sharing",
                infos = listOf(
                    InfoData.Info("Your log", LocalPalette.current.primary.p3),
                    InfoData.Info("All users", LocalPalette.current.primary.p2),
                    InfoData.Info("Your private log", LocalPalette.current.primary.p1),
                )
            )
        )
    }
}
