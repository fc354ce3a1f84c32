/*
 * Navigation route type for the connectivity error screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorConnectivityDestination : UIktDestination
