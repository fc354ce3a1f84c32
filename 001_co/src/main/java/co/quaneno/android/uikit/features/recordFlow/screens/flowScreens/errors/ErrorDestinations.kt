/*
 * Declares one serializable data object per recording error screen, each a UIktDestination; as
 * data objects, each has a single instance and prints as its own name.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorShortRomDestination : UIktDestination

@Serializable
data object ErrorStaticRomDestination : UIktDestination

@Serializable
data object ErrorStaticStsDestination : UIktDestination

@Serializable
data object ErrorStaticTugDestination : UIktDestination

@Serializable
data object ErrorStaticWalkDestination : UIktDestination

@Serializable
data object ErrorStsPositionDestination : UIktDestination
