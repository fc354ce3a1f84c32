/*
 * Reports whether sound instructions should be shown: the internal entry point delegates to a
 * private check that reads music-stream volume and ringer mode from AudioManager.
 */
package co.quaneno.android.uikit.utils

import android.content.Context
import android.media.AudioManager

/**
 * Utility class for determining whether the device's volume is low or silent.
 */
object VolumeUtil {

    internal fun shouldShowSoundInstructions(context: Context): Boolean {
        return isVolumeLowOrSilent(context)
    }

    private fun isVolumeLowOrSilent(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // For example, volume 4 of max 15 gives about 0.27, which is below 0.3 and so counts as
        // low.
        val volumePercentage = currentVolume.toFloat() / maxVolume
        val isVolumeLow = volumePercentage < 0.3

        // Any ringer mode other than normal, such as vibrate or silent, counts as silent whatever
        // the media volume is.
        val isSilent = audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL

        return isVolumeLow || isSilent
    }
}
