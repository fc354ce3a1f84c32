/*
 * Couples InstructionContent with a Compose TextStyle; both are required and have no defaults.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.text.TextStyle
import co.quaneno.android.uikit.ui.components.InstructionContent

data class InstructionData(
    val content: InstructionContent,
    val style: TextStyle,
)
