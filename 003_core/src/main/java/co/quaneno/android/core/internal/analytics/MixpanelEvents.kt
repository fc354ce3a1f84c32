/*
 * Holds event name strings for recorder start and stop, background monitoring toggles and
 * perception changes, as compile-time constants inlined into callers.
 */
package co.quaneno.android.core.internal.analytics

/**
 * OS OneStep analytics event names.
 */
object MixpanelEvents {
        /**
         * Sits outside every commented group and has no matching start name in this object.
         */
        const val BG_RECORDER_STOP = "bg_recorder_stop"

         // Feature toggle events
        const val ACTIVATE_BACKGROUND_MONITORING = "activate_background_monitoring"
        const val DEACTIVATE_BACKGROUND_MONITORING = "deactivate_background_monitoring"

        const val MOTION_RECORDER_START = "motion_recorder_start"
        const val MOTION_RECORDER_STOP = "motion_recorder_stop"

        const val PERCEPTION_ANALYSIS_RESULT = "perception_analysis_result"
        const val PERCEPTION_UPDATED = "perception_updated"
        const val PERCEPTION_DELETED = "perception_deleted"
}
