/*
 * Uses the same card and multiSelectSurfaceSection as SelectableSectionsScreenLambda5, but passes
 * only indices 0 and 2 as selected and sets lockSelection to true. The callbacks are no-ops, and
 * neither p0 nor p1 is read.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

@Suppress("ktlint:standard:function-naming")
internal object SelectableSectionsScreenLambda6 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        p0: Composer?,
        p1: Int,
    ) {
        SelectableSectionCard(
            section = multiSelectSurfaceSection,
            selectedIndices = listOf(0, 2),
            lockSelection = true,
            onInfoClick = {},
            onOptionSelected = {},
        )
    }
}
