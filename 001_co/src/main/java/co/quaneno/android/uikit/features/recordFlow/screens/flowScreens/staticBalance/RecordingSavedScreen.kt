/*
 * Shows the screen that follows a saved recording and registers it as a navigation destination. A
 * card shows the duration, a condition line and an editable observations note, and two buttons sit
 * fixed at the bottom. Either button passes the note, or null when it is blank, to a suspend
 * callback. The callback runs in the composition's coroutine scope. A shared isSaving flag makes
 * both buttons ignore clicks until that callback finishes.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.components.RecordingSavedCard
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test
import kotlinx.coroutines.launch

/**
 * Test tag attached through Modifier.test to the go-to-summary button, so UI tests can find it.
 */
const val RECORDING_SAVED_GO_TO_SUMMARY_BUTTON = "recording_saved_go_to_summary_button"

/**
 * Test tag for the record-another button, used the same way as the summary tag.
 */
const val RECORDING_SAVED_RECORD_ANOTHER_BUTTON = "recording_saved_record_another_button"

/**
 * Registers the screen under RecordingSavedDestination. conditionLine and durationSeconds are
 * lambdas, so they are read each time the destination's content composes, not once when the graph
 * is built.
 */
fun NavGraphBuilder.recordingSavedScreen(
    conditionLine: () -> String,
    durationSeconds: () -> Int,
    onRecordAnother: suspend (String?) -> Unit,
    onGoToSummary: suspend (String?) -> Unit,

    ) {
    composable<RecordingSavedDestination> {
        RecordingSavedScreen(
            conditionLine = conditionLine(),
            durationSeconds = durationSeconds(),
            onRecordAnother = onRecordAnother,
            onGoToSummary = onGoToSummary,
        )
    }
}

/**
 * Both callbacks default to no-ops, so the screen can be shown, as in the preview, without any
 * navigation wiring.
 */
@Composable
fun RecordingSavedScreen(
    conditionLine: String,
    durationSeconds: Int,
    modifier: Modifier = Modifier,
    onRecordAnother: suspend (String?) -> Unit = {},
    onGoToSummary: suspend (String?) -> Unit = {},
) {
    val palette = LocalPalette.current

    // Holds the observations note. rememberSaveable keeps it across configuration changes and
    // saved-state restoration. The state object itself, not its value, is handed to the card.
    val observations = rememberSaveable { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // This flag uses plain remember, so it is not saved and starts again at false after
    // recreation. Both buttons share it, so one running callback blocks both of them.
    val isSaving = remember { mutableStateOf(false) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The bottom padding of 180.dp adds scroll room. This lets the end of the card move above
        // the button column that is overlaid at the bottom of the Box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Margins.gapL)
                .padding(bottom = 180.dp),
        ) {
            RecordingSavedCard(
                durationSeconds = durationSeconds,
                note = observations,
                noteHintRes = R.string.static_balance_observations_hint,
                durationLabelRes = R.string.static_balance_duration,
                recapLine = conditionLine
            )
        }

        // The button column is declared after the scrolling column inside the same Box, so it
        // draws on top. Its background hides the content that scrolls underneath it.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(palette.neutral.m3_0d7)
                .padding(Margins.gapL)
        ) {
            BrandButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .test(RECORDING_SAVED_GO_TO_SUMMARY_BUTTON),
                mainButtonData = BrandButtonData(
                    text = TextData(
                        text = stringResource(R.string.go_to_summary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    onClick = {
                        // Ignore clicks while a submission is still running
                        if (isSaving.value) return@BrandButtonData
                        isSaving.value = true

                        scope.launch {
                            try {
                                // Blank notes become null. For example, "" or "   " gives null,
                                // while " wobbly " is passed as-is, with no trimming.
                                onGoToSummary(observations.value?.takeIf { it.isNotBlank() })
                            } finally {
                                // The reset runs in finally, so the buttons work again even if the
                                // callback throws or the coroutine is cancelled.
                                isSaving.value = false
                            }
                        }
                    }
                )
            )

            Spacer(modifier = Modifier.height(Margins.gapM))

            OutlineBrandButton(
                modifier = Modifier.fillMaxWidth()
                    .test(RECORDING_SAVED_RECORD_ANOTHER_BUTTON),
                outlineButtonData = OutlineBrandButtonData(
                    text = TextData(
                        text = stringResource(R.string.record_another_test),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    onClick = {
                        if (isSaving.value) return@OutlineBrandButtonData
                        isSaving.value = true

                        scope.launch {
                            try {
                                // Uses the same blank-to-null note rule and the same isSaving
                                // guard as the summary button.
                                onRecordAnother(observations.value?.takeIf { it.isNotBlank() })
                            } finally {
                                isSaving.value = false
                            }
                        }
                    }
                )
            )
        }

    }
}

@Preview(showBackground = true)
@Composable
private fun RecordingSavedScreenPreview() {
    PreviewTheme {
        // The preview leaves both callbacks at their no-op defaults, so clicking a button only
        // toggles isSaving.
        RecordingSavedScreen(
            conditionLine = "Single-limb standing · Stance: R",
            durationSeconds = 1200,
        )
    }
}
