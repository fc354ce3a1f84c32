package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import co.quaneno.android.uikit.utils.UIktDestination
import kotlinx.serialization.Serializable

@Serializable
data object RecordingDestination : UIktDestination

/** The end of the screen list: the target of the last pre-record screen, with no composable of its own. */
@Serializable
data object RecordEndDestination : UIktDestination
