/*
 * Parcelable instructions for one activity: its name, instruction and hint lines, optional media
 * given as a URL or a resource id, and the cues spoken while recording, all defaulting to null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class OSTMeasurementInstructionsData(
    val title: String,
    val instructions: List<String> = emptyList(),
    val hints: List<String> = emptyList(),
    val gifUrl: String? = null,
    @RawRes val gifResId: Int? = null,
    val videoUrl: String? = null,
    @RawRes val videoResId: Int? = null,
    val imageUrl: String? = null,
    @DrawableRes val imageResId: Int? = null,
    val recordingInstructions: List<OSTRecordingInstruction>? = null,
    @RawRes val demoVoiceOver: Int? = null,
): Parcelable
