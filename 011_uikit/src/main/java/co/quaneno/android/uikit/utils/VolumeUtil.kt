/*
 * Decides whether sound instructions should be shown: true when media volume is under 30% of its
 * maximum or the ringer is not in normal mode.
 */
package co.quaneno.android.uikit.utils

import android.content.Context
import android.media.AudioManager

object VolumeUtil {
    fun shouldShowSoundInstructions(context: Context): Boolean {
        return isVolumeLowOrSilent(context)
    }

    private fun isVolumeLowOrSilent(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // E.g. volume 4 of 15 gives about 0.27, which counts as low.
        val volumePercentage = currentVolume.toFloat() / maxVolume
        val isVolumeLow = volumePercentage < 0.3
        val isSilent = audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        return isVolumeLow || isSilent
    }
}
