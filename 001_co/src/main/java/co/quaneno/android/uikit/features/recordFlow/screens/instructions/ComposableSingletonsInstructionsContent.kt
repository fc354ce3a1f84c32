/*
 * Holds two stored composable lambdas that each build a fixed OSTBalanceCondition and pass it to a
 * screen composable. The first pairs the shared instructionsData with a four-selection condition
 * and renders InstructionsContent. The second renders ConditionSetupBanner from a three-selection
 * condition that has no footwear entry. The two keep no shared state, so they can be invoked in
 * any order.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceCondition
import co.quaneno.android.uikit.features.recordFlow.instructionsData

/**
 * Each lambda is created once, when the object is first accessed, but it builds a new
 * OSTBalanceCondition every time it runs.
 */
object ComposableSingletonsInstructionsContent {
    // Instructions screen with a standard balance condition (feet together, eyes open, firm surface, shoes)
    internal val lambda276905637: @Composable () -> Unit = {
        val measurementData = instructionsData
        val conditionSummary = OSTBalanceCondition(
            listOf(
                OSTBalanceCondition.Selection("stance", "feet_together", "Feet together"),
                OSTBalanceCondition.Selection("vision", "eyes_open", "Eyes open"),
                OSTBalanceCondition.Selection("surface", "firm", "Firm"),
                OSTBalanceCondition.Selection("footwear", "shoes", "Shoes")
            )
        )
        InstructionsContent(
            measurementData,
            conditionSummary
        )
    }

    // Condition setup banner for a harder balance condition (single leg, eyes closed, foam)
    internal val lambda573031623: @Composable () -> Unit = {
        val state = OSTBalanceCondition(
            listOf(
                OSTBalanceCondition.Selection("stance", "single_leg_left", "Single-leg L"),
                OSTBalanceCondition.Selection("vision", "eyes_closed", "Eyes closed"),
                OSTBalanceCondition.Selection("surface", "foam", "Foam")
            )
        )
        ConditionSetupBanner(state)
    }
}
