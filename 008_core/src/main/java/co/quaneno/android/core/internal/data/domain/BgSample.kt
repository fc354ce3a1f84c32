/*
 * Immutable value holding one activity sample with its timestamp and trigger.
 */
package co.quaneno.android.core.internal.data.domain

import java.util.Date

/**
 * Only uuid, activityName, timestamp and trigger must be given; seconds defaults to 0 and the
 * other fields to null.
 */
data class BgSample(
    val uuid: String,
    val activityName: String,
    val timestamp: Date,
    val seconds: Int = 0,
    val pedometer: Int? = null,
    val energy: Float? = null,
    val trigger: Int,
    val dataPath: String? = null,
    val uploadTime: Date? = null,
)
