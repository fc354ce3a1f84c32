/*
 * Maps a string to the GreenSystem whose value matches it exactly, including case, and returns
 * null for any other string.
 */
package co.quaneno.android.core.internal.data.domain

internal fun String.toGreenSystem() =
    when (this) {
        GreenSystem.Inside.value -> GreenSystem.Inside
        GreenSystem.Above.value -> GreenSystem.Above
        GreenSystem.Below.value -> GreenSystem.Below
        GreenSystem.Outside.value -> GreenSystem.Outside
        else -> null
    }
