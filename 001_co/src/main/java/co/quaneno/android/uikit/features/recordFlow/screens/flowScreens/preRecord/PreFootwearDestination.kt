/*
 * Serializable argument-free object used as a type-safe navigation route key.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Suppress("ObjectPropertyName")
@Serializable
data object PreFootwearDestination: UIktDestination
