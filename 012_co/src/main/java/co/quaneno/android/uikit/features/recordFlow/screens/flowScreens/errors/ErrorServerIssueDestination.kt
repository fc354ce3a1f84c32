/*
 * Defines a stateless serializable singleton that serves as the type-safe navigation route for the
 * server-issue error.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import kotlinx.serialization.Serializable

import co.quaneno.android.uikit.utils.UIktDestination

@Serializable
data object ErrorServerIssueDestination : UIktDestination
