/*
 * A serializable singleton that serves as a type-safe route key in a navigation graph.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.genericRecording

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object GenericRecordingNotesDestination: UIktDestination
