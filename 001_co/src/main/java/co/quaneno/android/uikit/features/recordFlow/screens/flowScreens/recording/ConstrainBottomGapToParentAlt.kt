package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.constraintlayout.compose.ConstrainScope
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Pins a constrainable element to the bottom edge of the parent and its start/end edges.
 * The bottom margin uses [Margins.gapL].
 */
internal object ConstrainBottomGapToParentAlt : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // Only the bottom is anchored vertically, so the element extends upward from Margins.gapL
        // above the parent's bottom.
        constrainScope.bottom.linkTo(constrainScope.parent.bottom, margin = Margins.gapL)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
