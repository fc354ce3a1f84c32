package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Instructions panel: anchored to the top of the title box and to the parent's start and end edges.
 */
internal class ConstrainInstructionsTop(
    private val titleBox: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        // Tied to the title box's top, not its bottom, so the panel starts INSTRUCTIONS_TOP_MARGIN
        // below the title box's start.
        constrainScope.top.linkTo(titleBox.top, margin = INSTRUCTIONS_TOP_MARGIN)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
    }
}
