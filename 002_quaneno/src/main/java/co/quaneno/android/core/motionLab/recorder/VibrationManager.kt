package co.quaneno.android.core.motionLab.recorder

/** Plays the vibration that marks the start and end of a recording. */
interface VibrationManager {
    fun vibrate()
}
