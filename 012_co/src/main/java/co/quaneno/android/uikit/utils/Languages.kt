package co.quaneno.android.uikit.utils

/**
 * Language codes used by the UIKit.
 */
object Languages {
    /**
     * Bare language codes with no region suffix. Hebrew has two entries because java.util.Locale
     * may report it as either "he" or "iw".
     */
    const val RUSSIAN = "ru"
    const val ENGLISH = "en"
    const val ROMANIAN = "ro"
    const val UKRAINIAN = "uk"

    // Hebrew language codes
    // ISO 639-1 code for Hebrew
    const val HEBREW = "he"

    // Legacy ISO 639-1 code for Hebrew
    const val HEBREW_LEGACY = "iw"

    /**
     * Languages that require right-to-left layout.
     */
    val RTL_LANGUAGES: Set<String> = setOf(HEBREW, HEBREW_LEGACY, "ar", "fa", "ur", "yi")
}
