package co.quaneno.android.core.motionLab.data.repository

/**
 * Private to this file, so changing it affects only code here.
 */
private const val MIN_MEASUREMENT_LENGTH = 3
