/*
 * Carries background monitoring flags plus Long values for the latest upload sync, result sync,
 * sample collection and record analysis; the companion supplies a zeroed instance.
 */
package co.quaneno.android.core.external.models.sdkOut

import co.quaneno.android.core.internal.utils.Annotations

/**
 * State of the background monitoring and the times of its last steps.
 */
@Annotations.Public
data class OSTBackgroundMonitoringStats(
    var activated: Boolean,
    var hasPermissions: Boolean,
    var hasPendingData: Boolean,
    var lastUploadSync: Long,
    var lastResultSync: Long,
    var lastSampleCollected: Long,
    var lastAnalyzedRecord: Long
) {
    companion object {
        /**
         * Returns every flag false and every time 0.
         */
        fun empty() = OSTBackgroundMonitoringStats(
            false,
            false,
            false,
            0,
            0,
            0,
            0
        )
    }
}
