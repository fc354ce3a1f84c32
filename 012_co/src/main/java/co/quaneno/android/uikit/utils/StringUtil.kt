/*
 * Helpers that capitalize comma-separated items and print whole floats without a fraction.
 */
package co.quaneno.android.uikit.utils

import java.util.Locale

fun String.toCapitalLetter(): String = when {
    this.isNotEmpty() -> this[0].let { firstChar ->
        buildString {
            append(
                if (firstChar.isLowerCase())
                    firstChar.titlecase()
                else
                    firstChar.toString()
            )
            append(this@toCapitalLetter.substring(1))
        }
    }

    else -> this
}

/**
 * Each item is trimmed, then capitalized, so "foo,bar" becomes "Foo, Bar".
 */
fun String.capitalizeWordsAfterComma(separator: String? = null) =
    split(',').joinToString(separator = separator ?: ", ") {
        it.trim().toCapitalLetter()
    }

fun Float.toText(): String {
    // 3.0f prints as "3" in the default locale, while 2.5f uses toString and prints "2.5".
    return if (this % 1 == 0f) {
        String.format(Locale.getDefault(), "%.0f", this)
    } else {
        this.toString()
    }
}
