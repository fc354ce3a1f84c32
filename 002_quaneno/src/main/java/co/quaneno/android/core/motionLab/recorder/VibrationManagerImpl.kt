/*
 * Plays one fixed vibration pattern through whichever vibrator service the running Android version
 * offers.
 */
package co.quaneno.android.core.motionLab.recorder

import android.content.Context
import android.os.Build
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Keeps only the application context; each vibrate call looks up the service again and builds a
 * new effect, because effect is a computed getter.
 */
class VibrationManagerImpl(private val appContext: Context) : VibrationManager {
    /** Five 350 ms pulses at full amplitude with 150 ms gaps, played once. */
    private val effect: VibrationEffect
        get() = VibrationEffect.createWaveform(
            longArrayOf(0, 350, 150, 350, 150, 350, 150, 350, 150, 350, 150),
            intArrayOf(0, 255, 0, 255, 0, 255, 0, 255, 0, 255, 0),
            -1,
        )

    override fun vibrate() {
        // From Android 12 (API S) the VibratorManager service plays the same effect on all
        // vibrators at once, while older versions use the single, now deprecated Vibrator service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            manager.vibrate(CombinedVibration.createParallel(effect))
        } else {
            @Suppress("DEPRECATION")
            (appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(effect)
        }
    }
}
