package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.R

// Unfocused vision section with the second option selected.
internal val ComposableSingletonsSelectableSectionsScreenKtLambda721776323: @Composable () -> Unit = {
	SelectableSectionCard(
		SelectableSection(
			"vision",
			"Vision",
			listOf(
				SelectableOption(
					"Eyes open",
					R.drawable.ic_vision_eyes_open,
				),
				SelectableOption(
					"Eyes closed",
					R.drawable.ic_vision_eyes_closed,
				),
			),
		),
		listOf(1),
		false,
		{},
		{},
	)
}
