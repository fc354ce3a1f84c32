/*
 * Holds the five theme colors used by the app's screens. Instances are never mutated: copy builds
 * a new one, and any argument that is Color.Unspecified falls back to the current value through
 * takeOrElse. Value-based equals and hashCode, together with @Immutable, let Compose treat two
 * instances with the same colors as unchanged.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse

@Immutable
class OneStepColors(
    val iconsColor: Color,
    val brandColor: Color,
    val getReadyColor: Color,
    val recordingColor: Color,
    val analyzingColor: Color
) {
    // Unspecified colors keep the current value
    fun copy(
        iconsColor: Color = this.iconsColor,
        brandColor: Color = this.brandColor,
        getReadyColor: Color = this.getReadyColor,
        recordingColor: Color = this.recordingColor,
        analyzingColor: Color = this.analyzingColor
    ): OneStepColors = OneStepColors(
        iconsColor.takeOrElse { this.iconsColor },
        brandColor.takeOrElse { this.brandColor },
        getReadyColor.takeOrElse { this.getReadyColor },
        recordingColor.takeOrElse { this.recordingColor },
        analyzingColor.takeOrElse { this.analyzingColor }
    )

    /**
     * Two instances are equal only when all five colors match; the identity check is just a
     * shortcut.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OneStepColors) return false
        if (iconsColor != other.iconsColor) return false
        if (brandColor != other.brandColor) return false
        if (getReadyColor != other.getReadyColor) return false
        if (recordingColor != other.recordingColor) return false
        if (analyzingColor != other.analyzingColor) return false
        return true
    }

    /**
     * Combines the same five fields equals compares, with the usual multiplier of 31, so equal
     * instances always hash the same; reordering fields changes the hash but not equality.
     */
    override fun hashCode(): Int {
        var result = iconsColor.hashCode()
        result = 31 * result + brandColor.hashCode()
        result = 31 * result + getReadyColor.hashCode()
        result = 31 * result + recordingColor.hashCode()
        result = 31 * result + analyzingColor.hashCode()
        return result
    }
}
