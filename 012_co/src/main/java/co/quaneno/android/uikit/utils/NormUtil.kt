/*
 * Maps a float to the color of the norm part whose range holds it. Norms with null or no parts
 * give gray, and values outside the overall span take the first or last part's color.
 */
package co.quaneno.android.uikit.utils

import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.insights.OSTNorm

fun Float.getNormColor(norm: OSTNorm): Color {
    val parts = norm.parts ?: return Color.Gray

    if (parts.isEmpty()) return Color.Gray

    val totalStart = parts.firstOrNull()?.start ?: 0f
    val totalEnd = parts.lastOrNull()?.end ?: 1f

    if (this < totalStart) return parts.firstOrNull()?.color?.toBubbleColor() ?: Color.Unspecified
    if (this > totalEnd) return parts.lastOrNull()?.color?.toBubbleColor() ?: Color.Unspecified

    for (part in parts) {
        // Each part's include flags decide which bounds are inclusive: with parts [0,5) and
        // [5,10], the value 5 matches the second part.
        val isInRange = when {
            part.includeStart && part.includeEnd -> this >= part.start && this <= part.end
            part.includeStart -> this >= part.start && this < part.end
            part.includeEnd -> this > part.start && this <= part.end
            else -> this > part.start && this < part.end
        }

        if (isInRange) return part.color.toBubbleColor()

        // A value equal to the overall end belongs to the last part
        if (this == parts.lastOrNull()?.end) return parts.last().color.toBubbleColor()
    }

    // Reached when the value falls in a gap between parts or on a bound that no part includes.
    return Color.Unspecified
}
