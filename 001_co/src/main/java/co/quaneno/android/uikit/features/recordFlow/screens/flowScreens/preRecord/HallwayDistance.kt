/*
 * Lays out a pre-record step where the user types a hallway length as a number, plus a separate
 * dialog about a short hallway length, and registers the screen in a navigation graph.
 * HallwayDistanceScreen takes its content from an immutable HallwayDistanceScreenState and reports
 * actions only through callbacks. Each keystroke goes from the private NumericInputField to
 * onValueChange, and the caller sends the value back through state.inputValue.
 * ShortHallwayLengthDialog holds no state either: the checkbox value arrives as a parameter, and
 * toggles go back to the caller. hallwayDistanceScreen places the screen in a NavGraphBuilder
 * under HallwayDistanceDestination.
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
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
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
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.theme.neutralP2
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.ui.typography.hebrewAwareFontFamily
import co.quaneno.android.uikit.utils.testTagsAsResourceIds

/**
 * Stateless screen. The fromSummary flag changes the layout in four places: 60dp of extra top
 * padding, an extra spacer above the title, a "got it" label when editing is also disabled, and
 * the outline "continue without" button being swapped for a spacer.
 */
@Composable
fun HallwayDistanceScreen(
    @PreviewParameter(HallwayDistanceScreenStateProvider::class)
    state: HallwayDistanceScreenState,
    onValueChange: (String) -> Unit,
    onContinue: () -> Unit,
    onContinueWithoutLength: () -> Unit,
) {
    // The top padding for summary mode comes before fillMaxSize, so it sits outside the scroll
    // area. reverseScrolling means scroll offset zero is the bottom edge, so overflowing content
    // first shows its lower part. The IME inset excludes the navigation bar inset, so the content
    // is lifted only by the part of the keyboard that extends above the navigation bar.
    Column(
        modifier =
            (
                if (state.fromSummary) {
                    Modifier.padding(top = 60.dp)
                } else {
                    Modifier
                }
            ).fillMaxSize()
                .verticalScroll(rememberScrollState(), reverseScrolling = true)
                .padding(horizontal = Margins.gapL)
                .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars)),
    ) {
        // In summary mode this gap is added on top of the 60dp outer padding.
        if (state.fromSummary) {
            Spacer(Modifier.height(Margins.gapL))
        }
        // Title section
        OSText(
            text = state.title,
            fontSize = 28.sp,
            lineHeight = 37.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(),
        )
        // A null subtitle skips its spacer as well, so no empty gap is left above the input.
        state.subtitle?.let {
            Spacer(Modifier.height(Margins.gapS))
            OSText(
                text = it,
                fontSize = 16.sp,
                lineHeight = 28.sp,
                color = LocalPalette.current.neutral.p1,
            )
        }

        Spacer(Modifier.height(Margins.gapXL))

        // Numeric input field
        NumericInputField(
            modifier = Modifier,
            inputValue = state.inputValue,
            unitText = state.unitText,
            errorText = state.errorText,
            enabled = !state.isEditDisabled,
            onValueChange = onValueChange,
        )

        Spacer(Modifier.height(Margins.gapXL))

        // The info banner appears only while editing is disabled and shows the
        // hallway_edit_disabled_stride_length message under an info icon.
        if (state.isEditDisabled) {
            Column {
                Spacer(Modifier.height(Margins.gapL))
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(LocalPalette.current.primary.m3)
                            .padding(8.dp),
                ) {
                    // The icon has no content description because the text next to it carries the
                    // meaning.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_info_circle),
                        contentDescription = null,
                        tint = LocalPalette.current.neutral.p2,
                        modifier =
                            Modifier
                                .padding(end = 8.dp, top = 2.dp)
                                .size(16.dp),
                    )
                    OSText(
                        text = stringResource(R.string.hallway_edit_disabled_stride_length),
                        fontSize = 16.sp,
                        color = LocalPalette.current.neutral.p2,
                    )
                }
            }
        }

        Spacer(Modifier.weight(1f))

        // Continue button
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Margins.gapL)) {
            // The label is got_it only when fromSummary and isEditDisabled are both true. For
            // example, fromSummary true with editing enabled still reads continue_camel_case.
            // canContinue controls the enabled state and the text colour together.
            BrandButton(
                mainButtonData =
                    BrandButtonData(
                        text =
                            TextData(
                                text = stringResource(
                                    if (state.fromSummary && state.isEditDisabled) {
                                        R.string.got_it
                                    } else {
                                        R.string.continue_camel_case
                                    },
                                ),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.W600,
                            ),
                        enabled = state.canContinue,
                        onClick = onContinue,
                    ),
                textColor = if (state.canContinue) Color.White else null,
                modifier = Modifier.fillMaxWidth().testTag("hallway_continue"),
            )

            Spacer(Modifier.height(Margins.gapL))
            // The option to skip the hallway length exists only outside summary mode. In summary
            // mode a gapXL spacer takes its place, so the bottom spacing stays comparable.
            if (!state.fromSummary) {
                OutlineBrandButton(
                    modifier = Modifier.fillMaxWidth().testTag("hallway_continue_without"),
                    outlineButtonData =
                        OutlineBrandButtonData(
                            text =
                                TextData(
                                    text = stringResource(R.string.continue_without_hallway_length),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.W500,
                                ),
                            borderColor = neutralP2,
                            onClick = onContinueWithoutLength,
                        ),
                )
            } else {
                Spacer(Modifier.height(Margins.gapXL))
            }
        }
    }
}

/**
 * Wraps a large BasicTextField with a unit label and an underline. It keeps its own TextFieldValue
 * so the caret can be managed, while the caller's String stays the source of truth for the text.
 */
@Composable
private fun NumericInputField(
    modifier: Modifier = Modifier,
    inputValue: String,
    unitText: String,
    errorText: String?,
    enabled: Boolean = true,
    onValueChange: (String) -> Unit,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }

    // Keep a saved TextFieldValue in sync with external input value
    val textFieldValueState =
        remember {
            // Without a key, this initial value is read only on first composition. Later changes
            // to inputValue reach the field only through the LaunchedEffect below.
            mutableStateOf(TextFieldValue(text = inputValue, selection = TextRange(inputValue.length)))
        }
    // Runs whenever the caller supplies a new inputValue. If the text already matches, as it does
    // when the caller just echoes the user's own keystroke, the local value is left alone. Any
    // other value, such as a reset to "", replaces the text and puts the caret at the end. Because
    // the effect runs after composition, the old text can show for one frame.
    LaunchedEffect(inputValue) {
        if (textFieldValueState.value.text != inputValue) {
            textFieldValueState.value = TextFieldValue(text = inputValue, selection = TextRange(inputValue.length))
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Tapping anywhere in the full-width box, including the unit label, focuses the field.
        // This helps because the field itself is only as wide as its text. There is no ripple.
        // When the field is disabled the click is turned off, so tapping does not focus it.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource =
                            remember {
                                MutableInteractionSource()
                            },
                        indication = null,
                        enabled = enabled,
                        onClick = {
                            focusRequester.requestFocus()
                        },
                    ),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Bottom,
            ) {
                Box {
                    // Edits are dropped when the field is disabled, on top of readOnly. Every
                    // change, including a tap that only moves the caret, has its selection reset
                    // to the end of the text. So with "12" shown, typing 3 always gives "123",
                    // never "132". The raw text goes to the caller without filtering.
                    // KeyboardType.Number only picks the keyboard and does not stop other
                    // characters, for example when text is pasted.
                    BasicTextField(
                        value = textFieldValueState.value,
                        onValueChange = { newValue ->
                            if (enabled) {
                                textFieldValueState.value = newValue.copy(selection = TextRange(newValue.text.length))
                                onValueChange(newValue.text)
                            }
                        },
                        modifier =
                            Modifier
                                .width(IntrinsicSize.Min)
                                .testTag("hallway_length_field")
                                .focusRequester(focusRequester),
                        readOnly = !enabled,
                        textStyle =
                            TextStyle(
                                color = if (enabled) LocalPalette.current.neutral.p3 else LocalPalette.current.neutral.p1,
                                fontSize = 50.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = hebrewAwareFontFamily(),
                            ),
                        keyboardOptions =
                            KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done,
                            ),
                        keyboardActions =
                            KeyboardActions(
                                onDone = { keyboardController?.hide() },
                            ),
                        singleLine = true,
                        cursorBrush = SolidColor(LocalPalette.current.primary.p3),
                        decorationBox = { innerTextField ->
                            innerTextField()
                        },
                    )
                }

                // The digits and the unit are bottom-aligned in the row. The gapL bottom padding
                // on the unit raises it from the bottom of the 50sp digits.
                Spacer(Modifier.width(4.dp))

                OSText(
                    text = unitText,
                    fontSize = 18.sp,
                    color = LocalPalette.current.neutral.p1,
                    modifier = Modifier.padding(bottom = Margins.gapL),
                )
            }
        }

        Spacer(Modifier.height(Margins.gapXS))

        // Bottom line
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            color = LocalPalette.current.neutral.m1,
        )

        // Error text
        if (!errorText.isNullOrBlank()) {
            Spacer(Modifier.height(Margins.gapXS))
            OSText(
                modifier = Modifier.fillMaxWidth(),
                text = errorText,
                fontSize = 12.sp,
                color = LocalPalette.current.error.p2,
            )
        }
    }
}

/**
 * Stateless dialog content. The caller owns dontShowAgainChecked and must feed each toggled value
 * back in, or the checkbox will not change. Closing, starting the test and editing the length are
 * each reported through their own callback, and nothing here acts on them.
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
        modifier =
            Modifier
                .testTagsAsResourceIds()
                .wrapContentHeight()
                .background(LocalPalette.current.neutral.m4, RoundedCornerShape(10.dp)),
    ) {
        // The close icon sits in the top-end corner of a full-width padded box. Its ripple is
        // unbounded, so it can spread beyond the 24dp icon.
        Box(modifier = Modifier.fillMaxWidth().padding(Margins.gapL)) {
            // Close icon
            Icon(
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = "",
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                        .clickable(
                            remember {
                                MutableInteractionSource()
                            },
                            indication = ripple(
                                bounded = false,
                            ),
                            onClick = { onDismissClicked() },
                        ),
            )
        }

        // Title
        OSText(
            text = stringResource(R.string.short_hallway_length_title),
            fontSize = 24.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )

        // Message
        OSText(
            text = stringResource(R.string.short_hallway_length_message, recommendedValue, unitText),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
            modifier = Modifier.then(
                Modifier.padding(Margins.gapL)
                    .align(Alignment.CenterHorizontally),
            ),
        )

        // Start Test button
        OutlineBrandButton(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Margins.gapL)
                    .height(40.dp)
                    .testTag("short_hallway_start"),
            outlineButtonData =
                OutlineBrandButtonData(
                    text =
                        TextData(
                            text = stringResource(R.string.short_hallway_start_test),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    onClick = onStartTestClicked,
                ),
        )

        // Edit Hallway Length button
        BrandButton(
            mainButtonData =
                BrandButtonData(
                    text =
                        TextData(
                            text = stringResource(R.string.short_hallway_edit_hallway_length),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    onClick = onEditHallwayClicked,
                ),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(Margins.gapL)
                    .height(40.dp)
                    .testTag("short_hallway_edit"),
        )

        // Don't show again
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier =
                Modifier
                    .testTag("short_hallway_dont_show")
                    .padding(horizontal = Margins.gapXS)
                    .padding(bottom = Margins.gapL)
                    .clickable(
                        remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onDontShowAgainChange(!dontShowAgainChecked) },
                    ),
        ) {
            // The checkmark uses the dialog's background colour (neutral.m4), so it shows in that
            // colour against the primary fill.
            Checkbox(
                checked = dontShowAgainChecked,
                onCheckedChange = onDontShowAgainChange,
                colors =
                    CheckboxDefaults.colors(
                        checkedColor = LocalPalette.current.primary.p3,
                        uncheckedColor = LocalPalette.current.neutral.p2,
                        checkmarkColor = LocalPalette.current.neutral.m4,
                    ),
            )
            OSText(
                text = stringResource(R.string.short_hallway_dont_show_again),
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * Renders one preview for each state the provider supplies, with no-op callbacks, on the palette's
 * neutral.m4 background.
 */
@Preview(showBackground = true)
@Composable
private fun HallwayDistanceScreenPreview(
    @PreviewParameter(HallwayDistanceScreenStateProvider::class)
    state: HallwayDistanceScreenState,
) {
    PreviewTheme {
        Box(modifier = Modifier.fillMaxSize().background(LocalPalette.current.neutral.m4)) {
            HallwayDistanceScreen(state = state, onValueChange = {}, onContinue = {}, onContinueWithoutLength = {})
        }
    }
}

/**
 * The callbacks are passed through unchanged. The state object given here is what the destination
 * renders. Nothing is read from the route's arguments.
 */
fun NavGraphBuilder.hallwayDistanceScreen(
    state: HallwayDistanceScreenState,
    onValueChange: (String) -> Unit,
    onContinue: () -> Unit,
    onContinueWithoutLength: () -> Unit,
) {
    // The destination is matched by the HallwayDistanceDestination type, the type-safe form of
    // Navigation Compose routes.
    composable<HallwayDistanceDestination> {
        HallwayDistanceScreen(state, onValueChange, onContinue, onContinueWithoutLength)
    }
}
