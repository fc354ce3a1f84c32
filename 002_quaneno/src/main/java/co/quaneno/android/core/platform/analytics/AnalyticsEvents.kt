/*
 * Holds the shared strings for analytics event names, one property key and one screen value.
 * Changing a value changes what every user of that constant records.
 */
package co.quaneno.android.core.platform.analytics

/**
 * String constants for analytics event names and properties.
 */
object AnalyticsEvents {
    const val MOTION_RECORDER_START = "motion_recorder_start"
    const val MOTION_RECORDER_STOP = "motion_recorder_stop"
    const val PERCEPTION_UPDATED = "perception_updated"
    const val PERCEPTION_DELETED = "perception_deleted"
    const val PERCEPTION_ANALYSIS_RESULT = "perception_analysis_result"
    const val BG_RECORDER_STOP = "bg_recorder_stop"
    const val PROP_SCREEN_NAME = "screen_name"
    const val SCREEN_NAME_MEASUREMENT = "measurement"

    /**
     * These two network names use a colon and a space, unlike the snake_case names above.
     */
    const val NETWORK_UPLOAD_BEGIN = "network: upload_begin"

    const val NETWORK_UPLOAD_COMPLETE = "network: upload_complete"
}
