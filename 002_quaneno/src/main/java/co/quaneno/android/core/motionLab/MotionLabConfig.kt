package co.quaneno.android.core.motionLab

/**
 * Configuration for the motion lab. It has no fields, so any two configs are equal.
 */
class MotionLabConfig {
    override fun equals(other: Any?) = other is MotionLabConfig

    override fun hashCode() = 0
}
