/*
 * Constraint lambda that places the instructions below the title and centres them horizontally
 * within the parent.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class RecordingInstructionsConstraints(
    private val title: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(title.bottom, 240.dp)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        // Top and bottom are both linked, so the text floats between the parent bottom and a point
        // 240dp below the title, instead of being pinned to the top.
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
