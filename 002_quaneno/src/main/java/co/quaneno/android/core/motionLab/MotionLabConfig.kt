package co.quaneno.android.core.motionLab

/**
 * Configuration for the motion lab.
 */
class MotionLabConfig
