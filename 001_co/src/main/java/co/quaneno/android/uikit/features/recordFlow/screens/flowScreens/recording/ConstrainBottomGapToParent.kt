package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.constraintlayout.compose.ConstrainScope
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Pins a constrainable element to the bottom edge of the parent and its start/end edges.
 * The bottom margin uses [Margins.gapL].
 */
internal object ConstrainBottomGapToParent : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // The gap is measured up from the parent's bottom edge; the top stays free, so the element
        // keeps its height.
        constrainScope.bottom.linkTo(constrainScope.parent.bottom, margin = Margins.gapL)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
