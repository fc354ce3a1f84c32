/*
 * Renders a screen of background log records that arrive grouped under string keys.
 * BackgroundScreen stacks three things: a header row with a date label at the start and a score
 * group at the end, a thin divider, and BackgroundRecordsList, which receives the whole map and
 * lays out the records. The preview feeds it one sample group inside a theme.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.components.BackgroundRecordsList
import co.quaneno.android.uikit.features.carlog.models.BackgroundLogItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins

@Composable
fun BackgroundScreen(
    modifier: Modifier = Modifier,
    backgroundRecords: Map<String, List<BackgroundLogItemData>>,
) {
    // The column fills its space first and the caller's modifier is applied after, so padding
    // passed in by a caller shrinks the content inside a full-size column rather than the column
    // itself.
    Column(
        Modifier
            .fillMaxSize()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the date label to the start edge and the score group to the end
        // edge, and the horizontal gap padding keeps both off the screen edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Margins.gapL),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            OSText(
                Modifier.align(Alignment.CenterVertically),
                stringResource(R.string.date),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
            )

            // The nested row keeps the score label and the label after it together as one unit on
            // the right; the second label takes a neutral palette tone to set it apart.
            Row(
                Modifier.align(Alignment.CenterVertically),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                OSText(
                    Modifier.align(Alignment.CenterVertically),
                    stringResource(R.string.score),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                OSText(
                    Modifier.align(Alignment.CenterVertically),
                    stringResource(R.string._100),
                    fontSize = 14.sp,
                    color = LocalPalette.current.neutral.p3,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The divider colour is read from LocalPalette, so it follows the active theme.
        HorizontalDivider(thickness = 1.dp, color = LocalPalette.current.neutral.m2)
        // The map is passed on unchanged, so the grouping and key order are whatever the caller
        // built.
        BackgroundRecordsList(
            Modifier.fillMaxWidth(),
            backgroundRecords
        )
    }
}

@PreviewLightDark
@Composable
fun PreviewBackgroundScreen() {
    // PreviewTheme has to wrap the sample data because LocalPalette.current is read while that
    // data is being built.
    PreviewTheme {
        // The sample has one key holding one item with value 80f.
        BackgroundScreen(
            backgroundRecords = mapOf(
                "14 thg 6, 2024" to listOf(
                    BackgroundLogItemData(
                        day = "14",
                        value = 80f,
                        color = LocalPalette.current.primary.zero
                    )
                )
            )
        )
    }
}
