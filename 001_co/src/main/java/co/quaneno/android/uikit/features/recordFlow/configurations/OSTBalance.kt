/*
 * Describes static balance conditions: a catalog of sections with coded options, the condition
 * chosen from them, and an icon for each code. A condition becomes a metadata map and a display
 * line. All the data types are Parcelable, so they can travel in Android bundles.
 */
package co.quaneno.android.uikit.features.recordFlow.configurations

import android.os.Parcelable
import androidx.annotation.DrawableRes
import co.quaneno.android.uikit.R
import kotlinx.parcelize.Parcelize

/** Static balance settings: the sections a condition is chosen from, and the metadata key its notes go under. */
@Parcelize
data class OSTBalance(
    val sections: List<Section> = OSTBalanceConditionCatalog.sections,
    val notesKey: String = "note",
) : Parcelable {
    @Parcelize
    data class Section(val id: String, val title: String, val options: List<Option>, val isRequired: Boolean = true) : Parcelable

    @Parcelize
    data class Option(val code: String, val label: String) : Parcelable
}

/** One static balance condition: an option chosen in each section. */
@Parcelize
data class OSTBalanceCondition(val selections: List<Selection>) : Parcelable {
    /**
     * A selection keeps both code and label, so metadata and display need no catalog lookup.
     */
    @Parcelize
    data class Selection(val sectionId: String, val code: String, val label: String) : Parcelable

    /**
     * The first matching selection wins; the result is null when the section was not chosen, for
     * example the optional footwear.
     */
    fun codeFor(sectionId: String): String? = selections.firstOrNull { it.sectionId == sectionId }?.code

    /**
     * Labels follow the order in which the selections were built.
     */
    fun displayLine(): String = selections.joinToString(" · ") { it.label }

    /**
     * For example, the default condition with key "note" gives the stance, vision and surface
     * codes plus note="Feet together · Eyes open · Firm". A section id equal to notesKey would be
     * overwritten by the display line.
     */
    fun toConditionsMetadata(notesKey: String): Map<String, String> =
        selections.associate { it.sectionId to it.code } + (notesKey to displayLine())
}

object OSTBalanceConditionCatalog {
    val sections = listOf(
        OSTBalance.Section(
            "stance", "Stance",
            listOf(
                OSTBalance.Option("feet_together", "Feet together"),
                OSTBalance.Option("semi_tandem", "Semi-tandem"),
                OSTBalance.Option("tandem", "Tandem"),
                OSTBalance.Option("single_leg_left", "Single-leg L"),
                OSTBalance.Option("single_leg_right", "Single-leg R"),
                OSTBalance.Option("seated", "Seated"),
            ),
        ),
        OSTBalance.Section("vision", "Vision", listOf(OSTBalance.Option("eyes_open", "Eyes open"), OSTBalance.Option("eyes_closed", "Eyes closed"))),
        OSTBalance.Section("surface", "Surface", listOf(OSTBalance.Option("firm", "Firm"), OSTBalance.Option("foam", "Foam"))),
        OSTBalance.Section(
            "footwear", "Footwear (optional)",
            listOf(OSTBalance.Option("shoes", "Shoes"), OSTBalance.Option("barefoot", "Barefoot")),
            isRequired = false,
        ),
    )

    /**
     * Yields feet_together, eyes_open and firm; footwear, being optional, is left out.
     */
    object ConditionOverride {
        /** The first option of each required section. */
        fun defaultCondition() = OSTBalanceCondition(
            sections.filter { it.isRequired }.map { OSTBalanceCondition.Selection(it.id, it.options[0].code, it.options[0].label) },
        )
    }
}

object BalanceIcons {
    /**
     * Codes not listed, feet_together among them, fall back to the feet-together icon; tandem and
     * both single-leg stances share one icon.
     */
    @DrawableRes
    fun iconFor(code: String): Int = when (code) {
        "semi_tandem" -> R.drawable.ic_stance_semi_tandem
        "tandem", "single_leg_left", "single_leg_right" -> R.drawable.ic_stance_tandem
        "seated" -> R.drawable.ic_chair
        "eyes_open" -> R.drawable.ic_vision_eyes_open
        "eyes_closed" -> R.drawable.ic_vision_eyes_closed
        "firm" -> R.drawable.ic_surface_firm
        "foam" -> R.drawable.ic_surface_foam
        "shoes" -> R.drawable.ic_footwear_shoes
        "barefoot" -> R.drawable.ic_footwear_barefoot
        else -> R.drawable.ic_stance_feet_together
    }
}
