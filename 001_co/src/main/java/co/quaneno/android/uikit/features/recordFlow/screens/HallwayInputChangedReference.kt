/*
 * Wraps a receiver as a (String) -> Unit callback, so each input string reaches that receiver's
 * onHallwayInputChanged wherever a plain lambda is expected.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class HallwayInputChangedReference(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        MotionRecorderViewModel::class.java,
        "onHallwayInputChanged",
        "onHallwayInputChanged(Ljava/lang/String;)V",
        0
    ),
    (String) -> Unit {
    override fun invoke(input: String) {
        (receiver as MotionRecorderViewModel).onHallwayInputChanged(input)
    }
}
