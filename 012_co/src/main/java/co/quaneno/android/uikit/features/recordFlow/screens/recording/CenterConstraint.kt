/*
 * Centers a composable on both axes of its ConstraintLayout parent, as a reusable constrainAs
 * block.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.constraintlayout.compose.ConstrainScope

private object CenterConstraint: (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.centerVerticallyTo(constrainAs.parent)
        constrainAs.centerHorizontallyTo(constrainAs.parent)
    }
}
