/*
 * Sealed marker for permission wizard routes, marked stable for Compose.
 */
package co.quaneno.android.uikit.features.permissions.destinations

import androidx.compose.runtime.Stable

@Stable
sealed interface PermissionDestinations
