/*
 * Route for the assistive-device editing screen; it is a data object because it has no arguments.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
internal data object EditAssistiveDeviceDestination : UIktDestination
