/*
 * Keeps three VolumeSlider lambdas as singletons on one object, built on first access so
 * composition reuses them. Each fixes a level within 0.0 to 1.0 and passes a change callback that
 * does nothing.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of VolumeSlider.kt, created once and shared.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$VolumeSliderKt` {

	/**
	 * The 0.4f level sits between the 0.0f and 1.0f ends set by the next two fields.
	 */
	internal val `lambda$_867085124` = composableLambdaInstance(
		key = -867085124,
		tracked = false,
		block = ComposableSingletonsVolumeSliderKtLambda_867085124,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$_1041758863` = composableLambdaInstance(
		key = -1041758863,
		tracked = false,
		block = ComposableSingletonsVolumeSliderKtLambda_1041758863,
	) as Function2<Composer, Int, Unit>

	internal val `lambda$2024831275` = composableLambdaInstance(
		key = 2024831275,
		tracked = false,
		block = ComposableSingletonsVolumeSliderKtLambda2024831275,
	) as Function2<Composer, Int, Unit>
}
