/*
 * Forwards the received tag list to MotionRecorderViewModel.setTags, so it can be passed as a
 * plain (List<String>) -> Unit callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel

internal class TagsCallback(private val viewModel: MotionRecorderViewModel): (List<String>) -> Unit {

    override fun invoke(tags: List<String>) {
        viewModel.setTags(tags = tags)
    }
}
