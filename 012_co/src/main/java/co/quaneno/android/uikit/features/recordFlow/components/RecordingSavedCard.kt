/*
 * Builds a Compose confirmation card for a saved recording. It stacks a header with a check icon
 * and title, a divider, an optional recap line, a duration row and an editable note field, all in
 * one padded, rounded column. The note text lives in a MutableState owned by the caller, so edits
 * made in the card are visible to the caller without any callback. The two previews render the
 * card with and without the recap line.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.tagging.CustomTextField
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.toDisplayTime

/**
 * Character cap for the note, passed as the last positional argument to CustomTextField. It is a
 * top-level public constant, so changing it changes the value wherever it is read.
 */
const val RECORDING_NOTE_MAX_CHARS = 200

/**
 * Confirmation card shown after a recording is saved.
 *
 * The note input reuses [CustomTextField] from the tagging feature.
 *
 * @param note Mutable note state owned by the caller.
 * @param noteHintRes String resource for the placeholder hint text.
 * @param durationLabelRes String resource for the duration row label.
 * @param recapLine Optional recap line shown above the duration row.
 */
@Composable
fun RecordingSavedCard(
    durationSeconds: Int,
    note: MutableState<String>,
    noteHintRes: Int,
    durationLabelRes: Int,
    modifier: Modifier = Modifier,
    recapLine: String? = null,
) {
    // The palette is read once from the composition local. Every colour below comes from it, so
    // the card follows whichever theme wraps it, such as PreviewTheme in the previews.
    val palette = LocalPalette.current

    // The background is applied before the padding, so the 12.dp rounded fill covers the whole
    // card and the Margins.gapL inset only moves the content inward. Reversing the order would
    // shrink the coloured area inside the padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = palette.info.m3,
                shape = RoundedCornerShape(12.dp),
            ).padding(Margins.gapL),
    ) {
        // ── Header ──────────────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so accessibility services skip the icon and read only
            // the title text beside it.
            Icon(
                painter = painterResource(R.drawable.ic_check_circle),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = palette.info.p1,
            )
            OSText(
                text = stringResource(R.string.recording_saved),
                fontSize = 20.sp,
                color = palette.neutral.p3,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = Margins.gapM),
            )
        }

        // Equal gapM spacers above and below centre the divider between the header and the body.
        Spacer(modifier = Modifier.height(Margins.gapM))
        HorizontalDivider(color = palette.neutral.m1)
        Spacer(modifier = Modifier.height(Margins.gapM))

        // ── Optional recap line ─────────────────────────────────────────────
        if (recapLine != null) {
            // This runs for any non-null recapLine. An empty string still takes this branch and
            // still adds the spacer below it.
            OSText(
                text = recapLine,
                fontSize = 14.sp,
                color = palette.neutral.p2,
            )
            // The spacer sits inside the branch, so without a recap the duration row follows the
            // divider's own spacing with no extra gap.
            Spacer(modifier = Modifier.height(Margins.gapM))
        }

        // ── Duration row ────────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(R.drawable.ic_clock),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = palette.neutral.p2,
            )
            OSText(
                text = stringResource(durationLabelRes),
                fontSize = 14.sp,
                color = palette.neutral.p2,
                modifier = Modifier.padding(start = Margins.gapM),
            )
            // The weighted spacer takes all leftover width in the Row. It pins the label to the
            // left and pushes the formatted time to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // The time text comes from toDisplayTime on the raw seconds; both previews pass 300,
            // five minutes.
            OSText(
                text = durationSeconds.toDisplayTime(),
                fontSize = 14.sp,
                color = palette.primary.p1,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // ── Shared editable note input (175.dp tall) ────────────────────────
        CustomTextField(
            Modifier.padding(vertical = Margins.gapL),
            note,
            noteHintRes,
            175.dp,
            RECORDING_NOTE_MAX_CHARS,
        )
    }
}

// region Previews

@Preview(showBackground = true)
@Composable
private fun RecordingSavedCardWithRecapPreview() {
    PreviewTheme {
        // Preview with a recap line. remember keeps the note state across recompositions, so text
        // typed in an interactive preview persists.
        RecordingSavedCard(
            durationSeconds = 300,
            note = remember { mutableStateOf("Working on my backswing") },
            noteHintRes = R.string.add_recording_note,
            durationLabelRes = R.string.recording_duration_label,
            recapLine = "3.2 mi · 8'25\" pace · 156 avg HR",
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun RecordingSavedCardNoRecapPreview() {
    PreviewTheme {
        // Same inputs as the first preview but with recapLine null, showing the duration row
        // directly under the divider spacing.
        RecordingSavedCard(
            durationSeconds = 300,
            note = remember { mutableStateOf("") },
            noteHintRes = R.string.add_recording_note,
            durationLabelRes = R.string.recording_duration_label,
            recapLine = null,
        )
    }
}

// endregion
