/*
 * Builds the recording screen as a hand-assembled ConstraintLayout: a MultiMeasureLayout whose
 * content is ConstraintLayoutContent and whose measuring goes through
 * ConstraintLayoutMeasurePolicy. The measurer, scope, constraint set and two state holders are
 * remembered across recompositions and shared between the content and the policy. The content gets
 * RemeasureToggle as its helpers-changed callback, which flips remeasureRequesterState and marks
 * the constraint set dirty, and the policy is given that same state object. The box's maximum
 * height is read from the BoxWithConstraintsScope and passed down to the content.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.theme.LocalPalette

internal class RecordingScreenBoxContent(
    private val stepCount: Int,
    private val screenData: RecordingScreenData,
    private val timerValue: String,
    private val subtitle: String,
    private val onStopped: () -> Unit,
) {
    /**
     * Must run inside a BoxWithConstraints content lambda, because availableHeight is taken from
     * that scope's maxHeight constraint.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val availableHeight = boxScope.maxHeight

        val modifier = Modifier
            .fillMaxSize()
            .background(
                LocalPalette.current.neutral.m3
            )

        val optimizationLevel = 257
        val density = LocalDensity.current
        // Remembered without a key, so the measurer keeps the density from the first composition
        // even if LocalDensity changes later; the policy and the design-info setter are keyed on
        // this instance.
        val measurer = remember { Measurer(density) }
        val scope = remember { ConstraintLayoutScope() }

        // toggled to request a remeasure when helpers change
        val remeasureRequesterState = remember { mutableStateOf(false) }
        val constraintSet = remember { ConstraintSetForInlineDsl(scope) }

        // dummy value, only used for telling the layout to recompose
        val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }

        val measurePolicy = remember(measurer, optimizationLevel) {
            ConstraintLayoutMeasurePolicy(
                contentTracker,
                measurer,
                constraintSet,
                optimizationLevel,
                remeasureRequesterState
            )
        }
        val onHelpersChanged = remember {
            RemeasureToggle(remeasureRequesterState, constraintSet)
        }
        val designInfoSetter = remember(measurer) { DesignInfoSetter(measurer) }
        // MultiMeasureLayout is deprecated, and the suppression silences that warning for this
        // call only.
        @Suppress("DEPRECATION")
        MultiMeasureLayout(
            modifier = modifier.semantics(properties = designInfoSetter),
            content = {
                ConstraintLayoutContent(
                    contentTracker,
                    scope,
                    onHelpersChanged,
                    stepCount,
                    screenData,
                    timerValue,
                    availableHeight,
                    subtitle,
                    onStopped
                )
            },
            measurePolicy = measurePolicy
        )
    }
}
