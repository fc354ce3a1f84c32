/*
 * Folds a stream of key/value change messages into a running OSTBackgroundMonitoringStats snapshot
 * and emits the whole snapshot downstream after every message. The snapshot sits in a shared
 * Ref.ObjectRef, so its holder sees each update and fields set by earlier messages persist. Each
 * branch replaces a single field through copy, and the branch is chosen by comparing the message
 * key with the three keys given to the constructor.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.internal.data.domain.BgSample
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class BackgroundMonitoringStatsCollector<T>(
    private val bgActivationKey: String,
    private val currentBackgroundMonitoringStats: Ref.ObjectRef<OSTBackgroundMonitoringStats>,
    private val preferenceUpdatesKey: String,
    private val sdk: OneStepCoreSdk,
    private val bgSamplesKey: String,
    private val flow: FlowCollector<OSTBackgroundMonitoringStats>
) : FlowCollector<Pair<String, Any?>> {
    override suspend fun emit(message: Pair<String, Any?>) {
        val (key, value) = message

        // The keys are runtime values, so if two of them are equal only the first matching branch
        // runs; an unknown key changes nothing but still emits the unchanged snapshot.
        when (key) {
            bgActivationKey -> {
                // A null or non-Boolean value makes the cast throw, and then nothing is emitted
                // for this message.
                currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                    isActivated = value as Boolean
                )
            }
            preferenceUpdatesKey -> {
                // Only the preferences that feed the stats are picked up; others are ignored
                val pref = value as String
                when (pref) {
                    "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED" -> {
                        // The message value only names the preference; the new value is read back
                        // from the preference manager when the message is handled.
                        currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                            lastBgSampleCollected = sdk.preferenceManager.lastBgSampleCollected
                        )
                    }
                    "PREFERENCE_KEY_LAST_BG_RESULT_SYNC" -> {
                        currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                            lastBgResultSync = sdk.preferenceManager.lastBgResultSync
                        )
                    }
                    "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC" -> {
                        currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                            lastBgUploadSync = sdk.preferenceManager.lastBgUploadSync
                        )
                    }
                }
            }
            bgSamplesKey -> {
                val bgSamples = value as List<BgSample>
                // Any sample with a null uploadTime sets the flag, and an empty list gives false;
                // for example, upload times [t1, null] give true.
                val hasUnuploadedSamples = bgSamples.any { it.uploadTime == null }
                currentBackgroundMonitoringStats.element = currentBackgroundMonitoringStats.element.copy(
                    hasUnuploadedSamples = hasUnuploadedSamples
                )
            }
        }
        flow.emit(currentBackgroundMonitoringStats.element)
    }
}
