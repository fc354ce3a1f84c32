package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * Flipping the boolean yields a new value on every call, so each call notifies readers of the
 * state.
 */
internal class RemeasureToggle(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {
    override fun invoke() {
        // toggle the remeasure requester and mark the constraint set as dirty
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.knownDirty = true
    }
}
