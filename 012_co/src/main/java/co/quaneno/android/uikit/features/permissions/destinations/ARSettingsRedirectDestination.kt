/*
 * Serializable singleton route in the PermissionDestinations family for type-safe navigation.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import kotlinx.serialization.Serializable

@Serializable
data object ARSettingsRedirectDestination : PermissionDestinations
