/*
 * Holds package-level motion constants, exposed to Java under this name.
 */
@file:JvmName("StatelessMotionDataServiceKt")

package co.quaneno.android.core.internal.motion

const val PAST_MEASUREMENTS_LIMIT = 100
