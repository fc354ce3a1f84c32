package co.quaneno.android.uikit

import android.content.Context
import androidx.compose.ui.text.font.FontFamily
import co.quaneno.android.core.common.utils.OSTLocaleProvider
import co.quaneno.android.uikit.ui.theme.OSTColors
import co.quaneno.android.uikit.ui.theme.OSTThemeDefaults
import co.quaneno.android.uikit.ui.theme.OSTThemeManager
import co.quaneno.android.uikit.utils.Languages
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/**
 * Theme access for OneStepUI components.
 *
 * Provides access to colors, font, and locale configuration
 * that UI components use for consistent styling across the SDK.
 */
object OSTTheme {

    // region Theme Access

    var colorScheme: StateFlow<OSTColors> = OSTThemeManager.colorScheme
        set(value) {
            field = value
            OSTThemeManager.updateColorScheme(value.value)
        }

    /**
     * Nullable, so null is a third state alongside true and false, and readers must handle it.
     */
    var darkTheme: Boolean? = null

    var font: FontFamily = OSTThemeDefaults.font

    // endregion

    // region Locale Configuration

    /**
     * The Locale override for UI components.
     *
     * Reads/writes from/to OSTLocaleProvider for single source of truth.
     */
    var locale: Locale?
        get() = OSTLocaleProvider.override
        set(value) { OSTLocaleProvider.override = value }

    /**
     * The effective Locale the SDK is using.
     */
    val effectiveLocale: Locale
        get() = OSTLocaleProvider.effectiveLocale

    /**
     * Check if a locale is a R-T-L language.
     *
     * @param locale locale to be checked
     * @return `true` if the language of the locale is an R-T-L language.
     */
    fun isRtlLocale(locale: Locale): Boolean {
        // Only the language code is compared, so country and variant are ignored.
        return Languages.RTL_LANGUAGES.contains(locale.getLanguage())
    }

    /**
     * Delegates to OSTLocaleProvider so the wrapped Context uses the same override that locale
     * reads and writes.
     */
    fun wrapLocaleContext(baseContext: Context): Context {
        return OSTLocaleProvider.wrapLocaleContext(baseContext)
    }
}
