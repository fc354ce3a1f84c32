/*
 * Declares two serializable navigation destinations and registers the condition-setup screen. The
 * screen turns each section of balance into a selectable section and stores the user's picks as
 * section id to option index. On Continue, those picks are turned back into an
 * OSTBalanceCondition.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.components.SelectableOption
import co.quaneno.android.uikit.features.recordFlow.components.SelectableSection
import co.quaneno.android.uikit.features.recordFlow.components.SelectableSections
import co.quaneno.android.uikit.features.recordFlow.components.SelectableSectionsScreen
import co.quaneno.android.uikit.features.recordFlow.configurations.BalanceIcons
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalance
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceCondition
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

/**
 * composable<ConditionSetupDestination> below uses this object as its route type, and type-safe
 * navigation routes need to be serializable.
 */
@Serializable
data object ConditionSetupDestination: UIktDestination

@Serializable
data object RecordingSavedDestination : UIktDestination

/**
 * Static balance: the user picks the condition (stance, vision, surface, …) of the next hold from [balance]'s sections;
 * Continue is enabled once every required section has a pick.
 */
fun NavGraphBuilder.conditionSetupScreen(
    balance: OSTBalance,
    onShown: () -> Unit,
    onConfirm: (OSTBalanceCondition) -> Unit,
) {
    composable<ConditionSetupDestination> {
        // Keyed on Unit, onShown runs once each time this destination enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { onShown() }
        // A snapshot state map, so writes to it recompose the button's enabled check. Picking
        // again in the same section overwrites its earlier index.
        val picks = remember { mutableStateMapOf<String, Int>() }
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the sections all the height the Column has left, which keeps the
            // button below them. Options are mapped in their original order, so an index reported
            // by onOptionSelected can later index section.options directly.
            SelectableSectionsScreen(
                headline = stringResource(R.string.static_balance_test),
                sections = SelectableSections(balance.sections.map { section ->
                    SelectableSection(section.id, section.title, section.options.map { SelectableOption(it.label, BalanceIcons.iconFor(it.code)) }, section.isRequired)
                }),
                onOptionSelected = { sectionId, index -> picks[sectionId] = index },
                modifier = Modifier.weight(1f),
            )
            // onClick walks balance.sections in order and skips any section with no pick. For
            // example, with required section A, optional section B and picks {A: 1}, the result
            // holds one Selection with A's id and the code and label of A's option 1.
            BrandButton(
                modifier = Modifier.fillMaxWidth().padding(Margins.gapL),
                mainButtonData = BrandButtonData(
                    text = TextData(stringResource(R.string.continue_camel_case), 24.sp, FontWeight.W600),
                    enabled = balance.sections.all { !it.isRequired || it.id in picks },
                    onClick = {
                        onConfirm(OSTBalanceCondition(balance.sections.mapNotNull { section ->
                            picks[section.id]?.let { OSTBalanceCondition.Selection(section.id, section.options[it].code, section.options[it].label) }
                        }))
                    },
                ),
            )
        }
    }
}
