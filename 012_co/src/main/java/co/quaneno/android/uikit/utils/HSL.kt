/*
 * Holds a colour as hue, saturation and lightness float components.
 */
package co.quaneno.android.uikit.utils

data class HSL(val h: Float, val s: Float, val l: Float)
