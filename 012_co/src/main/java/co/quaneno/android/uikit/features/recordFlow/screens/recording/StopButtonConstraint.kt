/*
 * Applies the same rules as PauseButtonConstraint: it pins a composable 64 dp above its parent's
 * bottom edge.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

private object StopButtonConstraint: (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin = 64.dp)
        // Linking both start and end to the parent centers it horizontally.
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
