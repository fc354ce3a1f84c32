package co.quaneno.android.uikit

import co.quaneno.android.uikit.ui.theme.OneStepColors
import co.quaneno.android.uikit.ui.theme.OneStepDefaults

/**
 * Holds the current color scheme for the OneStep UI Kit.
 */
object OneStepUiKitColors {
    /**
     * Global and mutable: assigning here replaces the scheme for every later reader.
     */
    var colorScheme: OneStepColors = OneStepDefaults.colors()
}
