/*
 * Wraps a ConstraintLayout Measurer as a semantics block that, when applied to a
 * SemanticsPropertyReceiver, registers that measurer as the node's design-info provider.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.setDesignInfoProvider

internal class DesignInfoSetter(
    private val measurer: Measurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsReceiver: SemanticsPropertyReceiver) {
        semanticsReceiver.setDesignInfoProvider(measurer)
    }
}
