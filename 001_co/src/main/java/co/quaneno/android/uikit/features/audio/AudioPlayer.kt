package co.quaneno.android.uikit.features.audio

import androidx.annotation.RawRes

/** Plays the kit's recorded voice-overs, one at a time. */
interface AudioPlayer {
    val isPlaying: Boolean
    fun enable(enable: Boolean)
    fun playAudio(@RawRes resId: Int)
    fun stopCurrentAudio()
}
