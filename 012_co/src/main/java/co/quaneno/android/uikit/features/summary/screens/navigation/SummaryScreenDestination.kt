/*
 * Argument-free serializable navigation route that identifies the summary screen destination.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object SummaryScreenDestination : UIktDestination
