/*
 * Merges keyed updates into one background monitoring snapshot and emits the whole snapshot after
 * every input. The key of each pair picks the field to refresh. Activation comes from the value
 * itself, sync and sample times are re-read from the SDK preference manager, and the un-uploaded
 * flag is derived from the sample list. The snapshot lives in a shared ObjectRef, so each update
 * builds on the previous one and the ref holder sees the latest copy.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.internal.data.domain.BgSample
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * A custom flow collector to map the updated value from each type to the current snapshot
 * for emitting to the downstream collector.
 */
internal class BgMonitoringStatsCollector(
    private val bgActivationKey: String,
    private val currentBackgroundMonitoringStats: Ref.ObjectRef<OSTBackgroundMonitoringStats>,
    private val preferenceUpdatesKey: String,
    private val sdk: OneStepCoreSdk,
    private val bgSamplesKey: String,
    private val downstream: FlowCollector<OSTBackgroundMonitoringStats>
) : FlowCollector<Pair<String, Any?>> {

    override suspend fun emit(value: Pair<String, Any?>) {
        // Keys are tested in order, so if two configured keys are equal the earlier branch wins;
        // an unmatched key still emits the unchanged snapshot.
        when (value.first) {
            bgActivationKey -> {
                val isActivatedNow = value.second as Boolean
                currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                    bgProcessingActivated = isActivatedNow
                )
            }

            preferenceUpdatesKey -> {
                // The value only names the changed preference; the time is read fresh from the
                // preference manager, and any other name leaves fields untouched.
                when (value.second as String) {
                    "PREFERENCE_KEY_LAST_BG_RESULT_SYNC" -> {
                        currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                            lastBgResultSyncTime = sdk.preferenceManager.lastBgResultSync
                        )
                    }

                    "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC" -> {
                        currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                            lastBgUploadSyncTime = sdk.preferenceManager.lastBgUploadSync
                        )
                    }

                    "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED" -> {
                        currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                            lastBgSampleCollectedTime = sdk.preferenceManager.lastBgSampleCollected
                        )
                    }
                }
            }

            bgSamplesKey -> {
                val bgSamples = value.second as List<BgSample>
                // For example, samples with upload times [null, set] give true, while an empty
                // list gives false.
                val foundUnUploadedSamples = bgSamples.any { it.uploadTime == null }
                currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                    foundUnUploadedSamples = foundUnUploadedSamples
                )
            }
        }

        // After updating the corresponding value, emit the current snapshot to the downstream collector.
        downstream.emit(currentBackgroundMonitoringStats.element)
    }
}
