/*
 * Holds a timer's display text and whether it counts down.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class TimerData(
    val text: TextData,
    val countdown: Boolean
)
