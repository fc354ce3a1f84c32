/*
 * Folds a changed preference key and the current background samples and intervals into a
 * CollectionData snapshot. The snapshot sits in a shared mutable holder that each call overwrites
 * and returns, so changes build up across calls.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.utils.toDate
import kotlin.jvm.internal.Ref

internal class CollectionDataTransform(
    private val currentCollectionData: Ref.ObjectRef<CollectionData>,
    private val oneStepSdk: OneStepSdk
) : suspend (String, List<BgSample>, List<BackgroundInterval>) -> CollectionData {
    /**
     * Two copy steps build the result: first the field tied to the key, then hasUnuploadedSamples,
     * which is false for an empty sample list and true once any sample lacks an upload time, plus
     * lastBgWalk. An interval whose timestamp toDate maps to null counts as 0L, so parsed times
     * 1000 and 5000 give 5000, but a lone null interval sets lastBgWalk to 0.
     */
    override suspend fun invoke(
        key: String,
        bgSamples: List<BgSample>,
        backgroundIntervals: List<BackgroundInterval>
    ): CollectionData {
        currentCollectionData.element = when (key) {
            "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED" -> {
                currentCollectionData.element.copy(
                    lastBgSampleCollected = oneStepSdk.preferenceManager.lastBgSampleCollected
                )
            }

            "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC" -> {
                currentCollectionData.element.copy(
                    lastBgUploadSync = oneStepSdk.preferenceManager.lastBgUploadSync
                )
            }


            "PREFERENCE_KEY_LAST_INAPP_WALK" -> {
                currentCollectionData.element.copy(
                    lastInAppWalk = oneStepSdk.preferenceManager.lastInAppWalk
                )
            }

            "PREFERENCE_KEY_LAST_BG_RESULT_SYNC" -> {
                currentCollectionData.element.copy(
                    lastBgResultSync = oneStepSdk.preferenceManager.lastBgResultSync
                )
            }

            else -> {
                // An unrecognised key keeps the stored fields, yet the sample and interval fields
                // below are still refreshed.
                currentCollectionData.element
            }
        }
        // The latest interval timestamp wins; without intervals the previous value is kept
        currentCollectionData.element = currentCollectionData.element.copy(
            hasUnuploadedSamples = bgSamples.any { it.uploadTime == null },
            lastBgWalk = backgroundIntervals.maxOfOrNull { backgroundInterval ->
                backgroundInterval.timestamp.toDate()?.time ?: 0L
            } ?: currentCollectionData.element.lastBgWalk
        )
        return currentCollectionData.element
    }
}
