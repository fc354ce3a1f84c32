/*
 * Draws groups of option tiles in Compose and tracks which tiles are picked.
 * SelectableSectionsScreen holds the picks in a state map keyed by section id and hands each
 * SelectableSectionCard its picked indices. A tap on a card comes back to the screen, which
 * updates the map and only then calls the caller's callback. The cards hold no state of their own.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.tagging.CustomTextField
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/** A titled group of options; one is picked, or several when [isMultiSelect]. An optional section may stay empty. */
@Immutable
data class SelectableSection(
    val id: String,
    val title: String,
    val options: List<SelectableOption>,
    val isRequired: Boolean = true,
    val isMultiSelect: Boolean = false,
)

@Immutable
data class SelectableSections(val items: List<SelectableSection>)

/** One section as a card of option tiles; taps go to [onOptionSelected] unless [lockSelection]. */
@Composable
fun SelectableSectionCard(
    section: SelectableSection,
    selectedIndices: List<Int>,
    lockSelection: Boolean,
    onInfoClick: () -> Unit,
    onOptionSelected: (Int) -> Unit,
) {
    val palette = LocalPalette.current
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = Margins.gapS)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OSText(text = section.title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = palette.neutral.p3)
            // The screen below passes an empty onInfoClick, so there the icon does nothing when
            // tapped.
            Icon(
                painter = painterResource(R.drawable.ic_info_circle),
                contentDescription = null,
                tint = palette.neutral.p1,
                modifier = Modifier.padding(start = Margins.gapS).size(20.dp).clickable(onClick = onInfoClick),
            )
        }
        // Each tile takes weight 1f, so a section's options split the row evenly with no
        // scrolling. For example, six stance options each get a sixth of the width, less the gaps.
        Row(modifier = Modifier.padding(top = Margins.gapS), horizontalArrangement = Arrangement.spacedBy(Margins.gapS)) {
            section.options.forEachIndexed { index, option ->
                val selected = index in selectedIndices
                // clip comes before border and clickable, so the ripple follows the rounded
                // corners. clickable sits before padding, so the padding is tappable too. A locked
                // card still shows its picks but ignores taps.
                Column(
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .border(BorderStroke(if (selected) 2.dp else 1.dp, if (selected) palette.primary.p3 else palette.neutral.m1), RoundedCornerShape(12.dp))
                        .clickable(enabled = !lockSelection) { onOptionSelected(index) }
                        .padding(Margins.gapS),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(painter = painterResource(option.icon), contentDescription = null, modifier = Modifier.size(52.dp))
                    OSText(text = option.label, fontSize = 14.sp, color = palette.neutral.p3)
                }
            }
        }
    }
}

/**
 * A headline over the sections' cards, and an optional note field whose text the caller reads from [note]. Each tap
 * reports the section id and option index; the screen keeps the selection (one per section, or a toggled set in a
 * multi-select section).
 */
@Composable
fun SelectableSectionsScreen(
    headline: String,
    sections: SelectableSections,
    onOptionSelected: (sectionId: String, optionIndex: Int) -> Unit,
    modifier: Modifier = Modifier,
    showNote: Boolean = false,
    @StringRes noteHint: Int = R.string.note_hint_text,
    note: MutableState<String> = remember { mutableStateOf("") },
) {
    // Keyed on sections: a new, unequal sections value drops every pick, and an equal one keeps
    // them. This is plain remember, so the picks are lost when the screen leaves composition.
    val selections = remember(sections) { mutableStateMapOf<String, List<Int>>() }
    Column(modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Margins.gapL)) {
        OSText(text = headline, fontSize = 28.sp, lineHeight = 37.sp, fontWeight = FontWeight.Bold)
        sections.items.forEach { section ->
            SelectableSectionCard(
                section = section,
                selectedIndices = selections[section.id] ?: emptyList(),
                lockSelection = false,
                onInfoClick = {},
                onOptionSelected = { index ->
                    val current = selections[section.id] ?: emptyList()
                    selections[section.id] = when {
                        // Single-select replaces the pick, so tapping the picked tile again keeps
                        // it rather than clearing it.
                        !section.isMultiSelect -> listOf(index)
                        // Multi-select toggles and keeps tap order. From [0, 2], tapping 2 gives
                        // [0] and tapping 1 gives [0, 2, 1]. The caller learns only the index, not
                        // whether it was added or removed.
                        index in current -> current - index
                        else -> current + index
                    }
                    onOptionSelected(section.id, index)
                },
            )
        }
        // The note text lives in note rather than in the field, so it survives hiding and
        // reshowing the field. With the default state, the caller has no way to read it.
        if (showNote) CustomTextField(Modifier.padding(vertical = Margins.gapL), note, noteHint)
    }
}
