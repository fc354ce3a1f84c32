package co.quaneno.android.uikit.utils

import android.content.Context
import android.media.AudioManager
import android.util.Log
import kotlin.math.roundToInt

/**
 * Utility for volume-related operations
 */
internal object VolumeUtil {
    private const val TAG = "VolumeUtil"

    /**
     * Check if sound instructions should be played based on volume level and ringer mode
     */
    internal fun shouldShowSoundInstructions(context: Context): Boolean = isVolumeLowOrSilent(context)

    /**
     * Check if the device is in silent mode or volume is too low
     */
    private fun isVolumeLowOrSilent(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Check current volume level (0 to max)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // Consider volume low if below 30% of max
        val volumePercentage = currentVolume.toFloat() / maxVolume
        // The threshold is strict. With a max of 15, volume 4 (0.27) counts as low and volume 5
        // (0.33) does not.
        val isVolumeLow = volumePercentage < 0.3

        // Check if not in normal ringer mode (silent or vibrate)
        val isInSilentMode = audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL

        return isVolumeLow || isInSilentMode
    }

    /**
     * Current media-stream volume as a 0f..1f fraction of the device's maximum. Returns 0f when
     * the audio service reports no max volume.
     */
    internal fun currentVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // This guard avoids dividing by a zero max.
        if (max <= 0) return 0f
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
    }

    /**
     * Sets the media-stream volume to a 0f..1f fraction of the device's maximum. Returns `false`
     * when the audio service reports no max volume or when the change is rejected with a
     * [SecurityException] (e.g. by a Do Not Disturb policy); returns `true` when the volume is
     * already at the target level or the change succeeds.
     */
    internal fun setVolume(
        context: Context,
        value: Float,
    ): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (max <= 0) return false
        // The value is clamped, then rounded to the nearest step. With a max of 15, 0.5 gives 7.5,
        // which rounds to 8. The values -1 and 2 become 0 and 15.
        val target = (value.coerceIn(0f, 1f) * max).roundToInt()
        // No set call is made when the stream is already at the target, and the result counts as
        // success.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == target) return true
        return try {
            // Flags of 0 show no volume UI and play no feedback sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
            true
        } catch (e: SecurityException) {
            Log.w(TAG, "Media volume change rejected by Do Not Disturb policy", e)
            false
        }
    }
}
