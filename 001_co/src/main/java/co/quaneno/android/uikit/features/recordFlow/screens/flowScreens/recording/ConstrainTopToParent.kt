package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Pins a constrainable element to the top, start, and end edges of the parent.
 */
internal object ConstrainTopToParent : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // Start and end are both linked, so the element is centred horizontally at its own width.
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
