/*
 * Constraint lambda that centres the timer horizontally and places it a fixed distance below the
 * title.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class RecordingTimerConstraints(
    private val title: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        // Anchored to the title's top rather than its bottom, so the 180dp gap stays the same
        // however tall the title is.
        scope.top.linkTo(title.top, 180.dp)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
