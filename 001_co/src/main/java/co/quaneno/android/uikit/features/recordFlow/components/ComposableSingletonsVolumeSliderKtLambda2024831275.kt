package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable

// Slider at full volume.
internal val ComposableSingletonsVolumeSliderKtLambda2024831275: @Composable () -> Unit = {
	VolumeSlider(
		1.0f,
		{},
	)
}
