/*
 * Describes the rows of a selection list and the list itself. texts gives the row's text followed
 * by its description, leaving the description out when it is null. onSelection is called with a
 * list of Ints.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.unit.Dp

data class SelectionItemData(
    val text: TextData,
    val description: TextData? = null,
    val height: Dp? = null,
    val icon: IconData? = null,
) {
    val texts: List<TextData> get() = listOfNotNull(text, description)
}

data class SelectionListData(
    val itemsData: List<SelectionItemData>,
    val isMultiSelect: Boolean = false,
    val onSelection: (List<Int>) -> Unit,
)
