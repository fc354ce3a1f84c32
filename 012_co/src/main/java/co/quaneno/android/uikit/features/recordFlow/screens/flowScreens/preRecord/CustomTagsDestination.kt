/*
 * Defines one stateless, serializable singleton destination that implements UIktDestination,
 * carrying no arguments.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object CustomTagsDestination : UIktDestination
