/*
 * Declares a file-private minimum measurement length of 10.
 */
package co.quaneno.android.core.internal.data.repository

private const val MIN_MEASUREMENT_LENGTH = 10
