/*
 * Navigation route type for the curvy error screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorCurvyDestination : UIktDestination
