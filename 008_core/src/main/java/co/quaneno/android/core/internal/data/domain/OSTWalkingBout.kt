/*
 * Holds one walking bout's step count, start time and duration, none of them nullable.
 */
package co.quaneno.android.core.internal.data.domain

data class OSTWalkingBout(
    val steps: Int,
    val startTime: Long,
    val duration: Long
)
