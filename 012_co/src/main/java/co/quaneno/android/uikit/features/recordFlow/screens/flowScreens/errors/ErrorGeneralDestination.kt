/*
 * Serializable singleton used as the type-safe navigation route key for the general error screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorGeneralDestination : UIktDestination
