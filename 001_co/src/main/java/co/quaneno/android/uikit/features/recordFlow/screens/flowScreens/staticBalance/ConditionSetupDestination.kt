package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

/**
 * Type-safe navigation routes must be serializable; as a data object it carries no arguments.
 */
@Serializable
data object ConditionSetupDestination: UIktDestination
