/*
 * Typed route to the custom question screen; its question field needs CustomNavType's mapping
 * wherever this route is registered.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
internal data class CustomQuestionDestination(
    val question: OSTRecordingQuestionData
) : UIktDestination
