/*
 * Serializable navigation route, one of PermissionDestinations, carrying the permission mode the
 * notification request screen opens with.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import kotlinx.serialization.Serializable

@Serializable
data class NotificationRequestScreenDestination(
    val permissionMode: OSTPermissionMode
) : PermissionDestinations
