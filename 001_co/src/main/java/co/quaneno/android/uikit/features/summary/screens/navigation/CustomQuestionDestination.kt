/*
 * Serializable navigation route for the custom question screen, carrying the question data as its
 * only argument.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data class CustomQuestionDestination(
    val question: OSTRecordingQuestionData,
) : UIktDestination
