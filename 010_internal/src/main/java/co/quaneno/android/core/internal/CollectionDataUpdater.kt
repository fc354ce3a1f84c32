/*
 * Merges keyed updates from several sources into one CollectionData snapshot and sends the whole
 * snapshot downstream after every update. Each incoming pair's key selects which field changes,
 * and the value is cast to the type that key carries. A copy of the shared snapshot, with that
 * field replaced, is stored back into the ObjectRef. Because the ObjectRef is shared, fields set
 * by earlier updates survive later ones, so each emission reflects the latest value seen from
 * every source.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.utils.toDate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class CollectionDataUpdater(
    private val bgActivationKey: String,
    private val currentCollectionData: Ref.ObjectRef<CollectionData>,
    private val preferenceUpdatesKey: String,
    private val sdk: OneStepSdk,
    private val bgSamplesKey: String,
    private val bgIntervalsKey: String,
    private val downstream: FlowCollector<CollectionData>,
) : FlowCollector<Pair<String, Any?>> {

    /**
     * Every call ends by emitting downstream, even when the key matches no branch or the
     * preference name is unrecognised, in which case the unchanged snapshot is sent again.
     */
    override suspend fun emit(value: Pair<String, Any?>) {
        val (key, data) = value

        when (key) {
            bgActivationKey -> {
                // A non-Boolean value throws here, before the snapshot changes or anything is
                // emitted.
                data as Boolean
                currentCollectionData.element = currentCollectionData.element.copy(
                    isBackgroundRunning = data,
                )
            }
            preferenceUpdatesKey -> {
                data as String
                // The value only names which stored preference changed; the new value itself is
                // re-read from sdk.preferenceManager.
                when (data) {
                    "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED" -> {
                        currentCollectionData.element = currentCollectionData.element.copy(
                            lastBgSampleCollected = sdk.preferenceManager.lastBgSampleCollected,
                        )
                    }
                    "PREFERENCE_KEY_LAST_BG_RESULT_SYNC" -> {
                        currentCollectionData.element = currentCollectionData.element.copy(
                            lastBgResultSync = sdk.preferenceManager.lastBgResultSync,
                        )
                    }
                    "PREFERENCE_KEY_LAST_INAPP_WALK" -> {
                        currentCollectionData.element = currentCollectionData.element.copy(
                            lastInAppWalk = sdk.preferenceManager.lastInAppWalk,
                        )
                    }
                    "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC" -> {
                        currentCollectionData.element = currentCollectionData.element.copy(
                            lastBgUploadSync = sdk.preferenceManager.lastBgUploadSync,
                        )
                    }
                }
            }
            bgSamplesKey -> {
                // At runtime this only checks that the value is a List; the element types aren't
                // checked until they are read.
                data as List<BgSample>
                // The flag is true while any sample lacks an uploadTime, so [uploaded, null] gives
                // true and an empty list gives false.
                currentCollectionData.element = currentCollectionData.element.copy(
                    hasPendingBgSamples = data.any { it.uploadTime == null },
                )
            }
            bgIntervalsKey -> {
                // A timestamp that toDate can't parse counts as 0L, so intervals at [unparseable,
                // 1000] give 1000, but all-unparseable intervals overwrite lastBgWalk with 0.
                data as List<BackgroundInterval>
                // Latest interval time; keeps the previous value when there are no intervals
                val lastBgWalkEpoch = data.maxOfOrNull { it.timestamp.toDate()?.time ?: 0L }
                currentCollectionData.element = currentCollectionData.element.copy(
                    lastBgWalk = lastBgWalkEpoch ?: currentCollectionData.element.lastBgWalk,
                )
            }
        }

        // Emits the same instance that is now held in the ref.
        downstream.emit(currentCollectionData.element)
    }
}
