/*
 * Plays a fixed waveform of five full-strength pulses, using the VibratorManager API on Android 12
 * (S) and newer and the Vibrator service below that.
 */
package co.quaneno.android.core.internal.recorder

import android.content.Context
import android.os.Build
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

class VibrationManagerImpl(private val appContext: Context): VibrationManager {
    /**
     * Timings in milliseconds are paired index by index with the amplitudes below, so both arrays
     * must keep the same length: five 350 ms pulses at amplitude 255, each followed by 150 ms of
     * silence, about 2500 ms in all.
     */
    private val finishVibrationPattern: LongArray = longArrayOf(0, 350, 150, 350, 150, 350, 150, 350, 150, 350, 150)
    private val finishVibrationIntensity: IntArray = intArrayOf(0, 255, 0, 255, 0, 255, 0, 255, 0, 255, 0)

    override fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val v = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            // A repeat index of -1 plays the waveform once, and createParallel runs it on every
            // vibrator the manager controls.
            v.vibrate(
                CombinedVibration.createParallel(
                    VibrationEffect.createWaveform(finishVibrationPattern, finishVibrationIntensity, -1)
                )
            )
        } else {
            @Suppress("DEPRECATION")
            val vibrator = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
                appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            } else {
                val vibratorManager =
                    appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            }
            vibrator.vibrate(
                VibrationEffect.createWaveform(finishVibrationPattern, finishVibrationIntensity, -1)
            )
        }
    }
}
