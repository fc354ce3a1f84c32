/*
 * Serializable singleton route key that identifies the tagging screen in navigation.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object TaggingScreenDestination : UIktDestination
