/*
 * Defines the serializable route object, with no arguments, for the empty-analysis-with-steps
 * screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary

import co.quaneno.android.uikit.utils.UIktDestination

import kotlinx.serialization.Serializable

@Serializable
data object EmptyAnalysisWithStepsDestination : UIktDestination
