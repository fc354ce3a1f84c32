package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData

/**
 * Shared by the preview providers in this package: a back arrow on the left and one close action,
 * both with empty click handlers.
 */
val toolbarData = ToolBarData(
    startIcon = IconData(icon = R.drawable.ic_back_arrow, onClick = {}),
    title = TextData(text = "Gait Lab Report", fontSize = 16.sp, fontWeight = FontWeight.W400),
    endIcons = listOf(
        IconData(icon = R.drawable.ic_x, onClick = {})
    )
)

/**
 * This sample fills both the instructions and the hints.
 */
val instructionsData = OSTMeasurementInstructionsData(
    title = "Step 1",
    instructions = listOf("Place the device in a stable position.", "Ensure the lens is clean."),
    hints = listOf("Avoid placing the device on a soft surface.", "Avoid placing the device on a reflective surface."),
    imageUrl = "https://example.com/sample_image.jpg"
)

/**
 * This sample omits hints and relies on OSTMeasurementInstructionsData's default for it, so previews also
 * cover a step with no hints.
 */
val instructionsData1 = OSTMeasurementInstructionsData(
    title = "Step 2",
    instructions = listOf("Adjust the lighting to avoid glare.", "Position yourself at a standard distance."),
    imageUrl = "https://example.com/sample_image2.jpg"
)
