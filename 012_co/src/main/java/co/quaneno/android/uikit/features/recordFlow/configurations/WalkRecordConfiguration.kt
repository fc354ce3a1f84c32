package co.quaneno.android.uikit.features.recordFlow.configurations

import android.os.Parcelable
import androidx.annotation.RawRes
import co.quaneno.android.core.internal.Annotations
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.InstructionsData
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * @property uuid unique identifier of the configuration
 * @property instructions content shown on the instruction screen
 * @property duration of the walking flow
 * @property countdown whether a countdown is shown before walking
 */
@Parcelize
data class WalkRecordConfiguration(
    @Annotations.Internal
    val uuid: UUID = UUID.randomUUID(),
    val instructions: InstructionsData,
    val duration: Long? = 60,
    val countdown: Boolean,
    val prepareScreenDuration:PrepareDuration? = PrepareDuration.TEN_SECONDS,
    val recordingVoiceOver: String?=null,
    @RawRes val recordingVoiceOverResId: Int?=null,
    val playVoiceOver: Boolean,
    val showChoosePhonePosition: Boolean,
    val tags: List<TagScreenData>? = null,
) : Parcelable {


    /**
     * default configuration
     */
    companion object {
        /**
         * Each call builds a new instance with its own random uuid, so two defaults don't compare
         * equal. countdown, playVoiceOver and showChoosePhonePosition have no constructor defaults
         * and are all set true here; tags and voice-over fields stay null.
         */
        fun default() = WalkRecordConfiguration(
            instructions = DataFactory.walkInstructions(),
            duration = 60,
            countdown = true,
            prepareScreenDuration = PrepareDuration.TEN_SECONDS,
            playVoiceOver = true,
            showChoosePhonePosition = true,
        )
    }
}
