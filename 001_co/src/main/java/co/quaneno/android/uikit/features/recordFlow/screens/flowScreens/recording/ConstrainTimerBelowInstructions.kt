/*
 * Constrains an element to hang below the given instructions reference and links it to both sides
 * of the parent.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Positions the timer below the instructions panel, with horizontal centering.
 */
internal class ConstrainTimerBelowInstructions(
    private val instructions: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // TIMER_GAP sets the space under the instructions, and with no bottom link this link alone
        // fixes the vertical position.
        constrainScope.top.linkTo(instructions.bottom, margin = TIMER_GAP)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
