/*
 * Argument-free route object that identifies the short-recording error screen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import co.quaneno.android.uikit.utils.UIktDestination

import kotlinx.serialization.Serializable

/**
 * Serializable, as required for a type-safe navigation route.
 */
@Serializable
data object ErrorGenericRecordingShortDestination : UIktDestination
