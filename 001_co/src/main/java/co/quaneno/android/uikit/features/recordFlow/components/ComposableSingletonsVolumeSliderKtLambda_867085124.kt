package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable

// Slider at 40 % volume.
internal val ComposableSingletonsVolumeSliderKtLambda_867085124: @Composable () -> Unit = {
	VolumeSlider(
		0.4f,
		{},
	)
}
