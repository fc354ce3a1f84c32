/*
 * Applies the same four links as ConstrainBelowTitleBox to an element, but sets the horizontal
 * links before the vertical ones.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Positions an element below the title box, spanning to the bottom of the parent.
 */
internal class ConstrainBelowTitleBoxReordered(
    private val titleBox: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        // Each call sets its own anchor, so the call order does not change the result.
        constrainScope.top.linkTo(titleBox.bottom, margin = 160.dp)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
