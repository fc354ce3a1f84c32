/*
 * Holds an immutable snapshot of hallway values, display flags and edit-dialog input; every field
 * has a default, so HallwayState() is a valid starting state.
 */
package co.quaneno.android.uikit.features.summary.presentation

data class HallwayState(
    val isSixMinuteWalk: Boolean = false,
    val hallwayLength: Int? = null,
    val hallwayUnitText: String = "",
    val showHallwayEdit: Boolean = false,
    val hallwayWarningActive: Boolean = false,
    val showEditDialog: Boolean = false,
    val editValue: String = "",
    val editError: String? = null
)
