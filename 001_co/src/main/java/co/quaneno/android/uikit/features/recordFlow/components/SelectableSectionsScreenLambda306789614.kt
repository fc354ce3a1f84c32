/*
 * Renders SelectableSectionsScreen with a "Choose conditions" headline and two sample sections,
 * surface and footwear, each offering two options with their own drawables. As a
 * Function2<Composer?, Int, Unit> object it can stand in for a composable function value, and
 * neither p0 nor p1 is read.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import co.quaneno.android.uikit.R

@Suppress("ktlint:standard:function-naming")
internal object SelectableSectionsScreenLambda306789614 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        p0: Composer?,
        p1: Int,
    ) {
        // Only the footwear section sets isRequired = false, and the surface section keeps that
        // parameter's default. showNote is false and no noteHint is passed. The two-argument
        // onOptionSelected callback discards every event, so the sections passed here never
        // change.
        SelectableSectionsScreen(
            headline = "Choose conditions",
            sections =
                SelectableSections(
                    items =
                        listOf(
                            SelectableSection(
                                id = "surface",
                                title = "Surface",
                                options =
                                    listOf(
                                        SelectableOption("Firm", R.drawable.ic_surface_firm),
                                        SelectableOption("Foam", R.drawable.ic_surface_foam),
                                    ),
                            ),
                            SelectableSection(
                                id = "footwear",
                                title = "Footwear (optional)",
                                options =
                                    listOf(
                                        SelectableOption("Shoes", R.drawable.ic_footwear_shoes),
                                        SelectableOption("Barefoot", R.drawable.ic_footwear_barefoot),
                                    ),
                                isRequired = false,
                            ),
                        ),
                ),
            onOptionSelected = { _, _ -> },
            showNote = false,
        )
    }
}
