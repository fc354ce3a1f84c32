/*
 * Serializable object naming the explanation screen as a permission destination.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import kotlinx.serialization.Serializable

@Serializable
data object ExplanationScreenDestination:PermissionDestinations
