package co.quaneno.android.uikit

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.text.font.FontFamily
import co.quaneno.android.uikit.ui.theme.OSTColors
import co.quaneno.android.uikit.ui.theme.OSTThemeDefaults
import co.quaneno.android.uikit.ui.theme.OSTThemeManager
import co.quaneno.android.uikit.utils.Languages
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

/**
 * OSTTheme is a central configuration object for the design system.
 *
 * This class provides a singleton [StateFlow] for the current color scheme,
 * allowing a single source of truth for the theme throughout the app.
 *
 * It also manages the application's locale and provides a utility for
 * wrapping context with the current locale.
 */
object OSTTheme {

    /**
     * A [StateFlow] that holds the current [OSTColors] object.
     * Any change to this flow will trigger recompositions in all UI elements
     * that are observing it.
     */
    var colorScheme: StateFlow<OSTColors> = OSTThemeManager.colorScheme

    /**
     * Mutable, so the app can replace the design-system font globally; starts from the library
     * default.
     */
    var font: FontFamily = OSTThemeDefaults.font

    var darkTheme: Boolean? = null

    /**
     * Optional locale override. If null, uses system default locale.
     * Set this property to force a specific locale for the entire app.
     */
    var locale: Locale? = null

    /**
     * The current effective locale - either the override or system default.
     */
    val effectiveLocale: Locale
        get() = locale ?: Locale.getDefault()

    /**
     * Checks if the given locale is RTL (Right-to-Left).
     */
    fun isRtlLocale(locale: Locale): Boolean =
        Languages.RTL_LANGUAGES.contains(locale.language)

    /**
     * Wraps the given context with the effective locale configuration.
     */
    fun wrapLocaleContext(baseContext: Context): Context {
        // Read once so the same locale is used for the whole configuration below.
        val localeToUse = effectiveLocale
        // Copies the current configuration so only the locale differs and the base context's own
        // configuration is not modified.
        val config = Configuration(baseContext.resources.configuration)
        config.setLocale(localeToUse)
        // Returns a new context; baseContext keeps its original locale, so callers must use the
        // returned context to get localized resources.
        return baseContext.createConfigurationContext(config)
    }
}
