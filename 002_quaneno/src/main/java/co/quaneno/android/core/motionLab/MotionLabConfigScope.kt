package co.quaneno.android.core.motionLab

/**
 * Scope for building a [MotionLabConfig].
 */
class MotionLabConfigScope {
    /**
     * MotionLabConfig has no fields, so every call yields a new, empty config whatever the scope
     * was given.
     */
    internal fun asMotionLabConfig() = MotionLabConfig()
}
