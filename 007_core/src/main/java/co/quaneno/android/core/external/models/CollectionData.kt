/*
 * Mutable record of collection status: the last walk, sample and sync times as Long values, plus
 * flags for background monitoring and pending data.
 */
package co.quaneno.android.core.external.models

import co.quaneno.android.core.external.Annotations

@Annotations.Public
data class CollectionData(
    var lastInAppWalk: Long,
    var lastBgWalk: Long,
    var bgMonitoringActivated: Boolean,
    var bgPermissions: Boolean,
    var lastBgSampleCollected: Long,
    var pendingData: Boolean,
    var lastBgUploadSync: Long,
    var lastBgResultSync: Long,
)
