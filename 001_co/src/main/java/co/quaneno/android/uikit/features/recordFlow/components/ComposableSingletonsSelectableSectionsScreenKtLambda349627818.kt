package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.R

// Focused stance section with the first option selected.
internal val ComposableSingletonsSelectableSectionsScreenKtLambda349627818: @Composable () -> Unit = {
	SelectableSectionCard(
		SelectableSection(
			"stance",
			"Stance",
			listOf(
				SelectableOption(
					"Feet together",
					R.drawable.ic_stance_feet_together,
				),
				SelectableOption(
					"Semi-tandem",
					R.drawable.ic_stance_semi_tandem,
				),
				SelectableOption(
					"Tandem",
					R.drawable.ic_stance_tandem,
				),
			),
		),
		listOf(0),
		true,
		{},
		{},
	)
}
