/*
 * Opens the recording flow activity from a Fragment or an Activity, passing the given
 * configuration or, when it is null, the walk default built from a context.
 */
package co.quaneno.android.uikit.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.presentation.OSTRecordingFlowActivity

/**
 * requireContext throws if the fragment is not attached, so call this only while it is attached.
 */
fun Fragment.startUikitRecordingFlow(configuration: OSTRecordingConfiguration? = null) {
    startActivity(
        OSTRecordingFlowActivity.buildIntent(
            context = requireContext(),
            config = configuration ?: OSTRecordingConfiguration.defaultWalk(
                context = requireContext()
            )
        )
    )
}

/**
 * The default configuration is built from applicationContext, while the intent itself is built
 * from this activity.
 */
fun Activity.startUikitRecordingFlow(configuration: OSTRecordingConfiguration? = null) {
    startActivity(
        OSTRecordingFlowActivity.buildIntent(
            context = this as Context,
            config = configuration ?: OSTRecordingConfiguration.defaultWalk(
                context = applicationContext
            )
        )
    )
}
