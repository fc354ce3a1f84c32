package co.quaneno.android.uikit.features.permissions.destinations

import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import kotlinx.serialization.Serializable

/**
 * Serializable so navigation can carry permissionMode inside the route.
 */
@Serializable
data class NotificationSettingsRedirectDestination(
    val permissionMode: OSTPermissionMode
) : PermissionDestinations
