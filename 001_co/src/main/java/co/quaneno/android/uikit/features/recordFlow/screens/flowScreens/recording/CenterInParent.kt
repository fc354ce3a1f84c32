package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Centers a constrainable element both vertically and horizontally within its parent.
 */
internal object CenterInParent : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // Both calls use the default half bias, so the element sits exactly mid-parent.
        constrainScope.centerVerticallyTo(constrainScope.parent)
        constrainScope.centerHorizontallyTo(constrainScope.parent)
    }
}
