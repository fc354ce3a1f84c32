package co.quaneno.android.core.common.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Holds an in-memory locale [override] and provides the effective locale for the SDK.
 */
object OSTLocaleProvider {

    /** `null` = follow [Locale.getDefault]; non-null = explicit override. */
    @Volatile
    var override: Locale? = null

    /**
     * The active locale: the [override] when set, otherwise the JVM/app-wide [Locale.getDefault].
     */
    val effectiveLocale: Locale
        get() = override ?: Locale.getDefault()

    /**
     * Wraps [base] in a context whose configuration uses [effectiveLocale], read at call time.
     */
    fun wrapLocaleContext(base: Context): Context {
        // Copies the base configuration so the base context's own resources are left unchanged.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(effectiveLocale)
        // The returned context keeps the locale read at this call; a later change to override
        // needs a new wrap.
        return base.createConfigurationContext(configuration)
    }
}
