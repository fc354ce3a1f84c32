/*
 * Holds the theme's single brand color as an immutable value. copy keeps the current primary when
 * passed Color.Unspecified, so callers can override it selectively. equals and hashCode look only
 * at primary, so a StateFlow treats two instances with the same color as equal and does not emit
 * the second.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified

@Immutable
class OSTColors(val primary: Color) {

    /**
     * @param primary Onestep-specific primary color used
     *
     */
    fun copy(primary: Color = this.primary): OSTColors = OSTColors(
        primary = if (primary.isSpecified) primary else this.primary
    )
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null || other !is OSTColors) {
            return false
        }

        if (primary != other.primary) return false

        return true
    }
    override fun hashCode(): Int {
        var result = primary.hashCode()
        return result
    }
}
