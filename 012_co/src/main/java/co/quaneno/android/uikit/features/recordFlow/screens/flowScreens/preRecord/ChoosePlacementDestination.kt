/*
 * A serializable object marks the placement screen as a type-safe navigation route.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import co.quaneno.android.uikit.utils.UIktDestination

import kotlinx.serialization.Serializable

@Serializable
internal data object ChoosePlacementDestination: UIktDestination
