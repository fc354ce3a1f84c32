package co.quaneno.android.core.motionLab

import androidx.annotation.StringRes
import co.quaneno.android.core.R

/**
 * value is what the server and the stored metadata carry for the level.
 */
enum class OSTLevelOfAssistance(val value: Int, @StringRes val displayName: Int) {
    INDEPENDENT(0, R.string.ost_level_of_assistance_independent),
    SUPERVISION(1, R.string.ost_level_of_assistance_supervision),
    MINIMAL(2, R.string.ost_level_of_assistance_minimal),
    MODERATE(3, R.string.ost_level_of_assistance_moderate),
    MAXIMAL(4, R.string.ost_level_of_assistance_maximal);

    companion object {
        /** The level at [index] of the list the user chose from. */
        fun fromIndex(index: Int, list: List<OSTLevelOfAssistance>): OSTLevelOfAssistance = list[index]

        fun toLevelOfAssistance(value: Int): OSTLevelOfAssistance? = entries.firstOrNull { it.value == value }
    }
}
