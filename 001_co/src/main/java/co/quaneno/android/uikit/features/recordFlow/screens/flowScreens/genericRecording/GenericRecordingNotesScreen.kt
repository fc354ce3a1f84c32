/*
 * Registers and draws the step of the recording flow where the user sees the saved recording's
 * duration and may add a note before continuing. The navigation extension reads the duration when
 * the destination is shown and hands both values to the screen composable. The screen keeps the
 * note text in saveable state shared with the card, and a continue button passes the
 * trimmed-or-null note to a suspend callback. A saving flag stops that callback from running twice
 * at once.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.genericRecording

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.coroutines.launch

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.components.RecordingSavedCard
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test

/**
 * Tag applied through the test modifier on the continue button, so UI tests can find it by this
 * constant.
 */
const val GENERIC_RECORDING_NOTES_CONTINUE_BUTTON = "generic_recording_notes_continue_button"

fun NavGraphBuilder.genericRecordingNotesScreen(
    durationSeconds: () -> Int,
    onContinue: suspend (note: String?) -> Unit,
) {
    // durationSeconds is a function and is called here on each composition, so the screen gets the
    // current value rather than one fixed when the graph was built.
    composable<GenericRecordingNotesDestination> {
        GenericRecordingNotesScreen(
            durationSeconds = durationSeconds(),
            onContinue = onContinue,
        )
    }
}

@Composable
fun GenericRecordingNotesScreen(
    durationSeconds: Int,
    modifier: Modifier = Modifier,
    onContinue: suspend (note: String?) -> Unit = {},
) {
    val palette = LocalPalette.current

    // rememberSaveable keeps the typed note across configuration changes; the same state object is
    // given to the card, so the card and the continue handler see one value.
    val note = rememberSaveable { mutableStateOf("") }
    // Coroutines launched here are cancelled when this screen leaves the composition.
    val scope = rememberCoroutineScope()
    // Plain remember, so the saving flag is not restored after the activity is recreated.
    var saving by remember { mutableStateOf(false) }

    Box(modifier = modifier.fillMaxSize()) {
        // The 120dp bottom padding lets the end of the scrolling content move clear of the button
        // column overlaid at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Margins.gapL)
                .padding(bottom = 120.dp),
        ) {
            RecordingSavedCard(
                durationSeconds = durationSeconds,
                note = note,
                noteHintRes = R.string.generic_recording_note_hint,
                durationLabelRes = R.string.generic_recording_duration,
            )
        }

        // Declared after the scrolling column, so it draws on top of it; the background hides
        // content scrolling underneath.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(palette.neutral.m3)
                .padding(Margins.gapL),
        ) {
            BrandButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .test(GENERIC_RECORDING_NOTES_CONTINUE_BUTTON),
                mainButtonData = BrandButtonData(
                    text = TextData(
                        text = stringResource(R.string.continue_camel_case),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    onClick = {
                        // Ignore further clicks while the note is being saved
                        if (!saving) {
                            // Set before launching, so a second click arriving before the
                            // coroutine starts is already rejected.
                            saving = true
                            scope.launch {
                                try {
                                    // A blank note becomes null: "   " gives null, while "Good
                                    // take" is passed unchanged.
                                    onContinue(note.value?.takeIf { it.isNotBlank() })
                                } finally {
                                    // Runs even if onContinue throws or is cancelled, so the
                                    // button accepts clicks again afterwards.
                                    saving = false
                                }
                            }
                        }
                    },
                ),
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun GenericRecordingNotesScreenPreview() {
    PreviewTheme {
        // The preview uses a fixed 10-second duration and the default no-op continue callback.
        GenericRecordingNotesScreen(durationSeconds = 10)
    }
}
