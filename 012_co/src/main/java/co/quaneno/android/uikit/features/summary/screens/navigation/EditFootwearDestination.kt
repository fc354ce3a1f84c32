/*
 * Argument-free serializable navigation route that identifies the footwear editing screen.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object EditFootwearDestination : UIktDestination
