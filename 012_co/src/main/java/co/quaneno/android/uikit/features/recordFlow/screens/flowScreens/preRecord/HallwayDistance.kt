/*
 * Renders the pre-record step where the user enters a hallway length, plus the content of a dialog
 * for a short length. The navigation extension registers HallwayDistanceScreen, which builds its
 * title, optional subtitle, numeric field and buttons from a HallwayDistanceScreenState the caller
 * owns. Each keystroke goes up through onValueChange, and the caller must send back a new
 * inputValue, errorText and canContinue; the screen itself keeps only the field's local text and
 * cursor. The fromSummary flag adds top and bottom spacing and hides the skip button.
 * ShortHallwayLengthDialog holds no state: its checkbox value and every action come from its
 * parameters.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.HallwayDistanceScreenStateProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.HallwayDistanceScreenState
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.KeyboardAware
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.theme.neutralP2
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.ui.typography.hebrewAwareFontFamily

/**
 * Adds the hallway-distance destination to a navigation graph. The destination content closes over
 * the state and callbacks given to this call and holds none of its own.
 */
fun NavGraphBuilder.hallwayDistanceScreen(
    state: HallwayDistanceScreenState,
    onValueChange: (String) -> Unit,
    onContinue: () -> Unit,
    onContinueWithoutLength: () -> Unit,
) {
    // The destination's route arguments are not read; the screen gets everything from the captured
    // state and lambdas.
    composable<HallwayDistanceDestination> {
        HallwayDistanceScreen(
            state = state,
            onValueChange = onValueChange,
            onContinue = onContinue,
            onContinueWithoutLength = onContinueWithoutLength
        )
    }
}

/**
 * Stacks two layers in one full-size Box: the text and input column pinned to the top, and the
 * button column pinned to the bottom. Because the button layer is the later child, it draws over
 * the input column wherever the two overlap. Button labels come from the Android context, and the
 * button callbacks are passed straight through unchanged.
 */
@Composable
fun HallwayDistanceScreen(
    @PreviewParameter(HallwayDistanceScreenStateProvider::class) state: HallwayDistanceScreenState,
    onValueChange: (String) -> Unit,
    onContinue: () -> Unit,
    onContinueWithoutLength: () -> Unit
) {
    val context = LocalContext.current
    // When the screen is reached from the summary, the whole layout is pushed down 60dp; otherwise
    // it starts at the top edge.
    val modifier = if (state.fromSummary) Modifier.padding(top = 60.dp) else Modifier
    KeyboardAware {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(horizontal = Margins.gapL),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // From the summary, the title gets another gapL above it, on top of the 60dp outer
                // padding.
                if (state.fromSummary) {
                    Spacer(modifier = Modifier.height(Margins.gapL))
                }
                OSText(
                    modifier = Modifier.fillMaxWidth(),
                    text = state.title,
                    fontSize = 28.sp,
                    lineHeight = 37.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A null subtitle drops both the gapS spacer and the text, so the field sits that
                // much higher.
                state.subtitle?.let {
                    Spacer(modifier = Modifier.height(Margins.gapS))
                    OSText(
                        text = it,
                        fontSize = 16.sp,
                        lineHeight = 28.sp,
                        foregroundColor = LocalPalette.current.neutral.p1
                    )
                }
                Spacer(modifier = Modifier.height(Margins.gapXL))
                // The field gets the raw string from state and reports raw strings back; any
                // validation result only appears here as errorText on a later recomposition.
                NumericInputField(
                    inputValue = state.inputValue,
                    unitText = state.unitText,
                    errorText = state.errorText,
                    onValueChange = onValueChange
                )
            }
            // Bottom layer for the actions, anchored to the bottom centre of the full-size Box so
            // the buttons stay at the screen's foot whatever the column above holds.
            Box(
                modifier = Modifier
                    .background(color = Color.Transparent)
                    .align(Alignment.BottomCenter),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Margins.gapL)
                        .align(Alignment.BottomCenter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Continue is enabled only when state.canContinue is true. The foreground is
                    // forced to white only when enabled; when disabled, null is passed and
                    // BrandButton picks its own colour.
                    BrandButton(
                        modifier = Modifier.fillMaxWidth(),
                        data = BrandButtonData(
                            text = TextData(
                                text = context.getString(R.string.continue_camel_case),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.W600
                            ),
                            isEnabled = state.canContinue,
                            onClick = onContinue
                        ),
                        foregroundColor = if (state.canContinue) Color.White else null
                    )
                    Spacer(Modifier.height(Margins.gapL))
                    // The skip option for continuing without a hallway length is offered only on
                    // the first pass, not when editing from the summary.
                    if (!state.fromSummary) {
                        OutlineBrandButton(
                            modifier = Modifier.fillMaxWidth(), data = OutlineBrandButtonData(
                                text = TextData(
                                    text = context.getString(R.string.continue_without_hallway_length),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500
                                ),
                                backgroundColor = Color.Transparent,
                                foregroundColor = neutralP2,
                                onClick = onContinueWithoutLength
                            )
                        )
                    }
                    // From the summary, there is no skip button under Continue, so an extra gapXL
                    // of bottom space is added instead.
                    if (state.fromSummary) {
                        Spacer(Modifier.height(Margins.gapXL))
                    }
                }
            }
        }
    }
}

/**
 * Large numeric input with a unit label beside it, an underline and an optional error line. It
 * keeps a local TextFieldValue so the cursor position lives here, while the text itself stays in
 * step with the caller's inputValue.
 */
@Composable
private fun NumericInputField(
    modifier: Modifier = Modifier,
    inputValue: String,
    unitText: String,
    errorText: String?,
    onValueChange: (String) -> Unit,
) {
    // One requester is shared by the clickable area and the text field, so a tap anywhere on the
    // row focuses the field.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Created once with the cursor at the end; it is not keyed on inputValue, so later changes
    // from the caller reach it only through the effect below.
    val textFieldValue =
        remember { mutableStateOf(TextFieldValue(inputValue, selection = TextRange(inputValue.length))) }

    // Re-runs whenever the caller's inputValue changes. If the caller's value already matches the
    // local text, for example when the user typed "12" and the caller echoes "12", nothing is
    // touched. If the caller changed it, for example cutting "12" down to "1" or clearing it, the
    // local value is replaced and the cursor is put at the end.
    LaunchedEffect(inputValue) {
        if (inputValue != textFieldValue.value.text) {
            textFieldValue.value = TextFieldValue(
                text = inputValue,
                selection = TextRange(inputValue.length)
            )
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The tap target is the full-width Box, not the field, because the field is only as wide
        // as its digits; indication is null so the tap shows no ripple.
        val clickInteractionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = clickInteractionSource,
                    indication = null
                ) { focusRequester.requestFocus() },
            contentAlignment = Alignment.Center
        ) {
            // Bottom alignment lines up the unit label with the base of the 50sp digits rather
            // than their top.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Bottom
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Every edit is stored with the selection forced to the end of the text, so
                    // the cursor cannot stay mid-number, and then the unfiltered text is
                    // forwarded. KeyboardType.Number only chooses the keyboard and does not reject
                    // other characters. IntrinsicSize.Min makes the field hug its text, keeping
                    // the unit right beside the digits. The Done action only hides the keyboard
                    // and submits nothing.
                    BasicTextField(
                        value = textFieldValue.value,
                        onValueChange = { newValue ->
                            textFieldValue.value = newValue.copy(selection = TextRange(newValue.text.length))
                            onValueChange(newValue.text)
                        },
                        textStyle = TextStyle(
                            color = LocalPalette.current.neutral.p3,
                            fontSize = 50.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = hebrewAwareFontFamily(),
                        ),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
                        singleLine = true,
                        cursorBrush = SolidColor(LocalPalette.current.primary.p3),
                        modifier = Modifier
                            .width(IntrinsicSize.Min)
                            .focusRequester(focusRequester = focusRequester),
                        decorationBox = { innerTextField ->
                            if (textFieldValue.value.text.isEmpty()) {
                                // Placeholder "0" in the same style as real input, shown only
                                // while the text is empty. innerTextField is drawn after it, so
                                // the cursor still appears over the placeholder.
                                Text(
                                    text = "0",
                                    style = TextStyle(
                                        color = LocalPalette.current.neutral.p3,
                                        fontSize = 50.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = hebrewAwareFontFamily(),
                                    )
                                )
                            }
                            innerTextField()
                        }
                    )
                }
                // A fixed 4dp gap separates the digits from the unit.
                Spacer(modifier = Modifier.width(4.dp))
                // The bottom padding lifts the unit off the row's bottom edge.
                OSText(
                    modifier = Modifier.padding(bottom = Margins.gapL),
                    text = unitText,
                    fontSize = 18.sp,
                    foregroundColor = LocalPalette.current.neutral.p1,
                )
            }
        }
        Spacer(modifier = Modifier.height(Margins.gapXS))
        // Full-width underline under the number and unit.
        HorizontalDivider(
            color = LocalPalette.current.neutral.m1,
            modifier = Modifier
                .fillMaxWidth()
        )
        // Empty or whitespace-only error text is treated like null, so neither the spacer nor the
        // text is added.
        if (!errorText.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(Margins.gapXS))
            OSText(
                modifier = Modifier
                    .fillMaxWidth(),
                text = errorText,
                fontSize = 12.sp,
                foregroundColor = LocalPalette.current.error.p2
            )
        }
    }
}

/**
 * Dialog body only: a rounded surface with a close icon, title, message, two actions and a "don't
 * show again" toggle. It has no window of its own, so the caller must host it. recommendedValue
 * and unitText are passed, in that order, as format arguments to the message string.
 */
@Composable
fun ShortHallwayLengthDialog(
    recommendedValue: Int,
    unitText: String,
    dontShowAgainChecked: Boolean,
    onDontShowAgainChange: (Boolean) -> Unit,
    onDismissClicked: () -> Unit,
    onStartTestClicked: () -> Unit,
    onEditHallwayClicked: () -> Unit,
) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .background(
                color = LocalPalette.current.neutral.m4,
                shape = RoundedCornerShape(10.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Full-width box padded by gapL, used to push the close icon to the top-right corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Margins.gapL),
            contentAlignment = Alignment.TopStart
        ) {
            val interactionSource = remember { MutableInteractionSource() }
            // The close icon has a fixed 24dp tap area with a bounded ripple, and it calls
            // onDismissClicked on tap.
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(false),
                        onClick = { onDismissClicked.invoke() }
                    )
            )
        }
        OSText(
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            text = stringResource(R.string.short_hallway_length_title),
            fontWeight = FontWeight.Bold,
            fontSize = 24.sp,
            lineHeight = 28.sp,
            textAlignment = TextAlign.Center,
        )
        // The message string resource must accept two format arguments matching these types, or
        // formatting fails at runtime.
        OSText(
            modifier = Modifier
                .padding(Margins.gapL)
                .align(Alignment.CenterHorizontally),
            text = stringResource(R.string.short_hallway_length_message, recommendedValue, unitText),
            fontSize = 18.sp,
            lineHeight = 24.sp,
            textAlignment = TextAlign.Center,
        )
        // The outlined action starts the test despite the short length; the filled action below
        // sends the user back to edit the length.
        OutlineBrandButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Margins.gapL)
                .height(40.dp),
            data = OutlineBrandButtonData(
                text = TextData(
                    text = stringResource(R.string.short_hallway_start_test),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                ),
                onClick = onStartTestClicked
            )
        )
        BrandButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Margins.gapL)
                .height(40.dp),
            data = BrandButtonData(
                text = TextData(
                    text = stringResource(R.string.short_hallway_edit_hallway_length),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                ),
                onClick = onEditHallwayClicked
            )
        )
        val interactionSource = remember { MutableInteractionSource() }
        // A tap anywhere on the row reports the negation of the current value. The dialog stores
        // nothing, so the box changes only when the caller passes the new dontShowAgainChecked
        // back in.
        Row(
            modifier = Modifier
                .padding(horizontal = Margins.gapXS)
                .padding(bottom = Margins.gapL)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        onDontShowAgainChange(!dontShowAgainChecked)
                    }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tap on the checkbox itself reports through onCheckedChange directly with the new
            // value, using the same callback as the row.
            Checkbox(
                checked = dontShowAgainChecked,
                onCheckedChange = onDontShowAgainChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = LocalPalette.current.primary.p3,
                    uncheckedColor = LocalPalette.current.neutral.p2,
                    checkmarkColor = LocalPalette.current.neutral.m4
                )
            )
            OSText(
                text = stringResource(R.string.short_hallway_dont_show_again),
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * Design-time preview that renders one frame for each state from
 * HallwayDistanceScreenStateProvider, on the neutral m4 background, with callbacks that do
 * nothing.
 */
@Preview(showBackground = true)
@Composable
private fun HallwayDistanceScreenPreview(
    @PreviewParameter(HallwayDistanceScreenStateProvider::class) state: HallwayDistanceScreenState
) {
    PreviewTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalPalette.current.neutral.m4)
        ) {
            HallwayDistanceScreen(
                state = state,
                onValueChange = {},
                onContinue = {},
                onContinueWithoutLength = {},
            )
        }
    }
}
