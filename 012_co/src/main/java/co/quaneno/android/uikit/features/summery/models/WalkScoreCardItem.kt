/*
 * Holds the display values for one walk score card, with duration and distance already formatted
 * as strings next to their units, and offers a placeholder card through default().
 */
package co.quaneno.android.uikit.features.summery.models

import androidx.compose.ui.graphics.Color
import co.quaneno.android.uikit.utils.toWalkScoreTitle
import java.util.Date

data class WalkScoreCardItem(
    val title: String,
    val steps: Int,
    val walkDuration: String,
    val walkDurationUnits: String,
    val distance: String,
    val distanceUnits: String,
    val walkScore: Int?,
    val walkScoreColor: Color
) {
    companion object {

        /**
         * Builds the title from the current date and time each call, so two placeholders made at
         * different moments can carry different titles.
         */
        fun default(): WalkScoreCardItem{
            return WalkScoreCardItem(
                title = toWalkScoreTitle(Date()),
                steps = 0,
                walkDuration = "00:00",
                walkDurationUnits = "min",
                distance = "0.36",
                distanceUnits = "ft",
                walkScore = null,
                walkScoreColor = Color.Gray,
            )
        }
    }
}
