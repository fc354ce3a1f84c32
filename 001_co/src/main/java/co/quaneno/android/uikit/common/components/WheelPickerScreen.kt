package co.quaneno.android.uikit.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme

/**
 * Shared wheel-picker screen for number-of-children and similar single-value pickers.
 *
 * Composition (top → bottom):
 * 1. Title, then [WheelNumberPicker] with 24dp horizontal padding.
 * 2. Inline [error] text below the picker (`error.p2`, centered).
 * 3. Spacer (weight 1f).
 * 4. [BrandButton] anchored at the bottom with 24dp horizontal and 16dp vertical padding.
 *
 * The save button is non-scaffolded — there is no auto-pop on success. Callers manage nav.
 *
 * @param title heading above the picker.
 * @param initialValue pre-selects this number on first composition; null starts unselected.
 * @param onSave fired with the current selected number when the CTA is tapped. The screen
 *   does not pop on its own — caller owns success and navigation.
 * @param range picker values (inclusive).
 * @param saveLabel CTA text. Defaults to the localised save label.
 * @param isSubmitting disables the CTA + shows a spinner.
 * @param error optional error message rendered inline below the picker. `null` / empty → hidden.
 * @param applyTopToolBarPadding adds 60dp of top padding to leave room for a toolbar overlay.
 */
@Composable
fun WheelPickerScreen(
    title: String,
    initialValue: Int?,
    onSave: (Int) -> Unit,
    range: IntRange = 0..40,
    saveLabel: String = stringResource(R.string.wheel_picker_save),
    isSubmitting: Boolean = false,
    error: String? = null,
    applyTopToolBarPadding: Boolean = true,
) {
    // remember has no key, so initialValue is read only on first composition and later changes to
    // it are ignored. A null start keeps the CTA disabled until the user picks a value.
    var selected by remember { mutableStateOf(initialValue) }
    val palette = LocalPalette.current

    //region renders
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = palette.neutral.m4)
            .padding(top = if (applyTopToolBarPadding) 60.dp else 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(8.dp))

        // Title — left-aligned, bold 24/30
        OSText(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            text = title,
            fontSize = 24.sp,
            lineHeight = 30.sp,
            color = palette.neutral.p3,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Picker — left-aligned with 24dp horizontal padding
        WheelNumberPicker(
            selected = selected,
            onSelectedChange = { selected = it },
            modifier = Modifier.padding(horizontal = 24.dp),
            range = range,
        )

        // Inline error — below picker
        if (!error.isNullOrEmpty()) {
            // The gap lives inside the error branch so a hidden error leaves no extra space under
            // the picker.
            Spacer(modifier = Modifier.height(12.dp))
            OSText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                text = error,
                fontSize = 14.sp,
                color = palette.error.p2,
                textAlign = TextAlign.Center,
            )
        }

        // This takes all leftover height so the CTA sits at the bottom. It depends on the Column
        // having a bounded height from fillMaxSize.
        Spacer(modifier = Modifier.weight(1f))

        // Saving needs both a picked value and no submit in flight. For example, initialValue = 2
        // with isSubmitting = false enables it, and initialValue = null disables it.
        val saveEnabled = selected != null && !isSubmitting

        // Bottom CTA — non-scaffolded; caller owns success/nav
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The label is emptied while submitting so the spinner below can sit on a blank
            // button. The onClick re-checks selected and isSubmitting, so onSave never fires with
            // null or during a submit, whatever the enabled flag does.
            BrandButton(
                Modifier.fillMaxWidth(),
                BrandButtonData(
                    TextData(
                        if (isSubmitting) "" else saveLabel,
                        16.sp,
                        FontWeight.SemiBold,
                    ),
                    saveEnabled,
                    onClick = { selected?.let { if (!isSubmitting) onSave(it) } },
                ),
            )

            // Spinner shown over the emptied CTA while submitting
            if (isSubmitting) {
                // This comes after the button in the same Box, so it draws on top of it, centred
                // by the Box alignment.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = palette.neutral.m3,
                    strokeWidth = 2.dp,
                )
            }
        }
    }
    //endregion
}

//region previews
@Preview(showBackground = true, name = "Wheel picker screen - blank")
@Composable
private fun WheelPickerScreenPreviewBlank() {
    PreviewTheme {
        WheelPickerScreen(
            title = "How many children do you have?",
            initialValue = null,
            onSave = {},
        )
    }
}

@Preview(showBackground = true, name = "Wheel picker screen - pre-filled")
@Composable
private fun WheelPickerScreenPreviewFilled() {
    PreviewTheme {
        WheelPickerScreen(
            title = "How many children do you have?",
            initialValue = 2,
            onSave = {},
        )
    }
}

@Preview(showBackground = true, name = "Wheel picker screen - error")
@Composable
private fun WheelPickerScreenPreviewError() {
    PreviewTheme {
        WheelPickerScreen(
            title = "How many children do you have?",
            initialValue = null,
            onSave = {},
            error = "Couldn't save your selection. Please try again.",
        )
    }
}

@Preview(showBackground = true, name = "Wheel picker screen - submitting")
@Composable
private fun WheelPickerScreenPreviewSubmitting() {
    PreviewTheme {
        WheelPickerScreen(
            title = "How many children do you have?",
            initialValue = 2,
            onSave = {},
            isSubmitting = true,
        )
    }
}

/**
 * applyTopToolBarPadding is already true by default, so this renders the same layout as the blank
 * preview and adds 60dp at the top.
 */
@Preview(showBackground = true, name = "Wheel picker screen - with toolbar overlay")
@Composable
private fun WheelPickerScreenPreviewWithToolbarOverlay() {
    PreviewTheme {
        WheelPickerScreen(
            title = "How many children do you have?",
            initialValue = null,
            onSave = {},
            applyTopToolBarPadding = true,
        )
    }
}

/**
 * With the padding off, content starts right at the top. This suits a toolbar that sits above the
 * screen in a column rather than overlaying it.
 */
@Preview(showBackground = true, name = "Wheel picker screen - no toolbar padding (column layout)")
@Composable
private fun WheelPickerScreenPreviewNoToolbarPadding() {
    PreviewTheme {
        WheelPickerScreen(
            title = "How many children do you have?",
            initialValue = null,
            onSave = {},
            applyTopToolBarPadding = false,
        )
    }
}
//endregion
