/*
 * Serializable route carrying the permission mode that the notification-settings redirect screen
 * reads back.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import kotlinx.serialization.Serializable

@Serializable
internal data class NotificationSettingsRedirectDestination(val permissionMode: OSTPermissionMode) : PermissionDestinations
