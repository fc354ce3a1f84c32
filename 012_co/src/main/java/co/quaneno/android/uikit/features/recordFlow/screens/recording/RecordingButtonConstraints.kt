/*
 * Positions the recording button with a constraint lambda. The button sits 64dp below the bottom
 * edge of the instructions and is centred horizontally by linking both of its sides to the parent.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class RecordingButtonConstraints(
    private val instructions: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(instructions.bottom, 64.dp)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
