/*
 * A serializable singleton route key that identifies the timeout error screen for type-safe
 * navigation.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorTimeOutDestination : UIktDestination
