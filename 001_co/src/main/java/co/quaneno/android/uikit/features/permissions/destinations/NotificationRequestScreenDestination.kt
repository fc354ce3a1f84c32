package co.quaneno.android.uikit.features.permissions.destinations

import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import kotlinx.serialization.Serializable

/**
 * Serializable so it can serve as a type-safe navigation route carrying permissionMode.
 */
@Serializable
internal data class NotificationRequestScreenDestination(val permissionMode: OSTPermissionMode): PermissionDestinations
