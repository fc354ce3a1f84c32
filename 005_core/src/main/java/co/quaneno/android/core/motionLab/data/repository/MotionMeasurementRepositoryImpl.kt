/*
 * Fixes a private minimum measurement length of 10, visible only in this file.
 */
package co.quaneno.android.core.motionLab.data.repository

private const val MIN_MEASUREMENT_LENGTH = 10
