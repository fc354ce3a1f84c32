/*
 * Pairs a volume level with the callback that reports its changes.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

/**
 * Level is neither clamped nor validated here.
 */
data class VolumeSliderData(
    val level: Float,
    val onLevelChange: (Float) -> Unit
)
