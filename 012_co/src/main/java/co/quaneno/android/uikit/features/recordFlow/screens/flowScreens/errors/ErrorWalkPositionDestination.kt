/*
 * Serializable, stateless route key; composable<ErrorWalkPositionDestination> matches it to show
 * the walk-position error screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object ErrorWalkPositionDestination : UIktDestination
