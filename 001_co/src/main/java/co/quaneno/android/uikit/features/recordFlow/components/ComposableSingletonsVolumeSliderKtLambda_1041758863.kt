package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable

// Slider at zero volume.
internal val ComposableSingletonsVolumeSliderKtLambda_1041758863: @Composable () -> Unit = {
	VolumeSlider(
		0.0f,
		{},
	)
}
