/*
 * Constrains an element to sit under the given title box, linked to the parent on start, end and
 * bottom.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Positions an element below the title box, spanning to the bottom of the parent.
 */
internal class ConstrainBelowTitleBox(
    private val titleBox: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // Top and bottom are both linked, so the default bias centers the element between the
        // title box's bottom plus 160dp and the parent's bottom.
        constrainScope.top.linkTo(titleBox.bottom, margin = 160.dp)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
