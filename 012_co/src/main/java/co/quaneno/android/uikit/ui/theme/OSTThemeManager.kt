/*
 * Process-wide holder of the current OSTColors, starting from the defaults. updateColorScheme
 * pushes a new scheme to colorScheme collectors, but skips a scheme equal to the current one.
 */
package co.quaneno.android.uikit.ui.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object OSTThemeManager {
    private val _colorScheme = MutableStateFlow(getOSTColorsDefaults())
    val colorScheme: StateFlow<OSTColors> = _colorScheme

    fun updateColorScheme(newScheme: OSTColors) {
        _colorScheme.value = newScheme
    }
}
