/*
 * Immutable record of one sample: uuid, activityName, timestamp and trigger are required, while
 * seconds defaults to zero and the rest to null.
 */
package co.quaneno.android.core.internal.data.domain

import java.util.Date

data class BgSample(
    val uuid: String,
    val activityName: String,
    val activityType: String? = null,
    val timestamp: Date,
    val seconds: Int = 0,
    val pedometer: Int? = null,
    val energy: Float? = null,
    val trigger: Int,
    val dataPath: String? = null,
    val uploadTime: Date? = null,
)
