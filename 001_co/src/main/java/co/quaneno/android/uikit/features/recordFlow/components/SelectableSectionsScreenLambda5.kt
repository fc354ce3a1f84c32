/*
 * Renders a SelectableSectionCard for the shared multiSelectSurfaceSection, with indices 0, 1 and
 * 2 passed as selected and lockSelection false. Its callbacks are no-ops, so that selection list
 * stays fixed.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

@Suppress("ktlint:standard:function-naming")
internal object SelectableSectionsScreenLambda5 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        p0: Composer?,
        p1: Int,
    ) {
        SelectableSectionCard(
            section = multiSelectSurfaceSection,
            selectedIndices = listOf(0, 1, 2),
            lockSelection = false,
            onInfoClick = {},
            onOptionSelected = {},
        )
    }
}
