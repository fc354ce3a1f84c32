/*
 * Renders SelectableSectionsScreen once with fixed sample data: a "Phone setup" headline, one
 * "orientation" section with two options, a no-op selection callback, and a note shown with
 * R.string.note_hint_text as its hint. The object implements Function2<Composer?, Int, Unit>, so
 * it can be passed wherever such a composable function value is expected. Its body reads neither
 * p0 nor p1.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import co.quaneno.android.uikit.R

@Suppress("ktlint:standard:function-naming")
internal object SelectableSectionsScreenLambda1434953682 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        p0: Composer?,
        p1: Int,
    ) {
        // Both orientation options use R.drawable.ic_phone_orientation, so only their labels tell
        // them apart.
        SelectableSectionsScreen(
            headline = "Phone setup",
            sections =
                SelectableSections(
                    items =
                        listOf(
                            SelectableSection(
                                id = "orientation",
                                title = "Orientation",
                                options =
                                    listOf(
                                        SelectableOption("Top up", R.drawable.ic_phone_orientation),
                                        SelectableOption("Screen out", R.drawable.ic_phone_orientation),
                                    ),
                            ),
                        ),
                ),
            onOptionSelected = { _, _ -> },
            showNote = true,
            noteHint = R.string.note_hint_text,
        )
    }
}
