/*
 * Serializable, argument-free route object for the sound-permission-denied-always destination in
 * navigation.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object SoundPermissionDeniedAlwaysDestination : UIktDestination
