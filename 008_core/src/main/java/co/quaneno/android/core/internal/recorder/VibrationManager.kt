/*
 * Plays a haptic signal through the vibration hardware an implementation uses.
 */
package co.quaneno.android.core.internal.recorder

interface VibrationManager {
    fun vibrate()
}
