package co.quaneno.android.core.monitoring.data.domain

/**
 *
 * @param steps of the bout
 * @param startTime of the bout as a timestamp
 * @param duration of the bout
 */
data class WalkingBout(
  val steps: Int,
  val startTime: Long,
  val duration: Long
)
