package co.quaneno.android.core.monitoring.data.domain

import java.util.Date

/**
 *
 * This domain model class represents a single measurement performed during the background monitoring.
 */
data class BgSample(
  val uuid: String,
  val activityName: String,
  val timestamp: Date,
  val seconds: Int = 0,
  val pedometer: Int? = null,
  val dataPath: String? = null,
  val uploadTime: Date? = null,
)
