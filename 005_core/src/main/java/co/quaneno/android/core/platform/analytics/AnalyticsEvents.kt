/*
 * String constants naming analytics events for the background recorder, motion recorder,
 * perception analysis results and perception updates or deletions.
 */
package co.quaneno.android.core.platform.analytics

internal object AnalyticsEvents {
    const val BG_RECORDER_STOP = "bg_recorder_stop"

    const val MOTION_RECORDER_START = "motion_recorder_start"
    const val MOTION_RECORDER_STOP = "motion_recorder_stop"

    const val PERCEPTION_ANALYSIS_RESULT = "perception_analysis_result"

    const val PERCEPTION_UPDATED = "perception_updated"
    const val PERCEPTION_DELETED = "perception_deleted"
}
