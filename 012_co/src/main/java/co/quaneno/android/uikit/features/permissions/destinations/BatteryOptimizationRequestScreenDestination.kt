package co.quaneno.android.uikit.features.permissions.destinations

import kotlinx.serialization.Serializable

/**
 * Destination of the battery optimization request screen
 */
@Serializable
data object BatteryOptimizationRequestScreenDestination : PermissionDestinations
