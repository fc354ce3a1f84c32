/*
 * Renders a single SelectableSectionCard for a "vision" section with "Eyes open" and "Eyes closed"
 * options, each with its own drawable. Its invoke, typed as Function2<Composer?, Int, Unit>,
 * ignores both parameters.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import co.quaneno.android.uikit.R

@Suppress("ktlint:standard:function-naming")
internal object SelectableSectionsScreenLambda4 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        p0: Composer?,
        p1: Int,
    ) {
        // Passes no selected indices and lockSelection false. onInfoClick and onOptionSelected are
        // both no-ops, so the selection passed in stays the empty list.
        SelectableSectionCard(
            section =
                SelectableSection(
                    id = "vision",
                    title = "Vision",
                    options =
                        listOf(
                            SelectableOption("Eyes open", R.drawable.ic_vision_eyes_open),
                            SelectableOption("Eyes closed", R.drawable.ic_vision_eyes_closed),
                        ),
                ),
            selectedIndices = emptyList(),
            lockSelection = false,
            onInfoClick = {},
            onOptionSelected = {},
        )
    }
}
