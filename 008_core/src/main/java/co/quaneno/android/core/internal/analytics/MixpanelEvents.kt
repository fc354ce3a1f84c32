/*
 * String constants naming a second set of analytics events for background monitoring, perception,
 * SDK lifecycle and errors, with nested objects for a property key and permission values. As const
 * vals they are inlined at each use, and every value equals its name in lower case.
 */
package co.quaneno.android.core.internal.analytics

object MixpanelEvents {

    // Background recording events
    const val BG_TRIGGERS_INITIALIZED = "bg_triggers_initialized"
    const val BG_RECORDER_START = "bg_recorder_start"
    const val BG_RECORDER_STOP = "bg_recorder_stop"
    const val BG_UPLOAD_RESULT = "bg_upload_result"

    const val DEACTIVATE_BACKGROUND_MONITORING = "deactivate_background_monitoring"

    // Perception events
    const val MOTION_RECORDER_START = "motion_recorder_start"
    const val MOTION_RECORDER_STOP = "motion_recorder_stop"
    const val PERCEPTION_UPLOAD_RESULT = "perception_upload_result"
    const val PERCEPTION_ANALYSIS_RESULT = "perception_analysis_result"

    const val PERCEPTION_UPDATED = "perception_updated"

    // SDK lifecycle events
    const val SDK_CONNECT = "sdk_connect"
    const val SDK_DISCONNECT = "sdk_disconnect"
    const val SDK_SYNC = "sdk_sync"
    const val SDK_KEEP_ALIVE = "sdk_keep_alive"

    // Error events
    const val REGISTER_BACKGROUND_FAIL = "register_background_fail"

    const val PERCEPTION_DELETED = "perception_deleted"
    const val ACTIVATE_BACKGROUND_MONITORING = "activate_background_monitoring"

    /**
     * Property keys and permission values sit in nested objects, read as
     * MixpanelEvents.Properties.STATUS, apart from event names.
     */
    object Properties {
        const val STATUS = "status"
    }

    object PermissionStatus {
        const val GRANTED = "granted"
        const val DENIED = "denied"
    }
}
