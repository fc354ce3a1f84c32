package co.quaneno.android.core.internal.data.domain

/**
 * totalSteps may be negative, so a running total across buckets can go down.
 */
data class HourlyStepCount(

    /**
     * Unix/epoch timestamp in milliseconds representing the beginning of the time bucket
     */
    val hour: String,

    /**
     * Steps increase or decrease (if negative) in the current time bucket.
     */
    val totalSteps: Int
)
