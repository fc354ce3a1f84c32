/*
 * Keeps the current remote feature flags in a StateFlow that starts from values cached in
 * preferences and is replaced after each successful backend fetch. On success the response is
 * mapped onto defaults, written to preferences with a fetch timestamp, and then published. On
 * failure only a warning is logged, and the flow keeps its previous value.
 */
package co.quaneno.android.core.platform.features

import co.quaneno.android.core.common.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class FeaturesRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val preferences: PreferenceManager,
    private val logger: OSTLogHandler
) : FeaturesRepository {

    /**
     * readCachedFeatures runs during construction, so preferences must be readable by then; any
     * flag with no cached value falls back to its default, false.
     */
    private val _features = MutableStateFlow(readCachedFeatures())
    override val features: StateFlow<Features> = _features.asStateFlow()

    companion object {
        private val TAG = FeaturesRepositoryImpl::class.simpleName ?: "FeaturesRepositoryImpl"
    }

    override suspend fun fetch() {
        withContext(Dispatchers.IO) {
            when (val response = remoteDataSource.getFeatures()) {
                is ApiResponse.Success -> {
                    val newFeatures = applyRemoteFeatures(response.value)
                    // Because the flags are persisted before they are published, the cache already
                    // holds the new values when collectors see them.
                    persistFeatures(newFeatures)
                    _features.value = newFeatures
                    logger.i(TAG, "features fetch: $newFeatures")
                }
                is ApiResponse.Failure -> {
                    logger.w(TAG, "Failed to fetch features: ${response.error.message}")
                }
            }
        }
    }

    private fun persistFeatures(features: Features) {
        preferences.cachedMonitoringKillSwitch = features.monitoringKillSwitch
        preferences.cachedTroubleshootingMode = features.troubleshootingMode
        preferences.featuresLastFetchTimestamp = System.currentTimeMillis()
    }

    private fun readCachedFeatures(): Features {
        return Features(
            monitoringKillSwitch = preferences.cachedMonitoringKillSwitch
                ?: Features.DEFAULT.monitoringKillSwitch,
            troubleshootingMode = preferences.cachedTroubleshootingMode
                ?: Features.DEFAULT.troubleshootingMode
        )
    }

    /**
     * Maps server response to new Features object (immutable).
     * Returns default value if field is not present in response.
     */
    private fun applyRemoteFeatures(response: FeaturesResponse): Features {
        // Starting from DEFAULT rather than the current value makes any field missing from the
        // response reset to false. For example, a response with only remoteTroubleshootingMode =
        // true yields monitoringKillSwitch false, even if it was true before.
        var features = Features.DEFAULT

        response.terminateBackgroundMonitoring?.let {
            features = features.copy(monitoringKillSwitch = it)
        }

        response.remoteTroubleshootingMode?.let {
            features = features.copy(troubleshootingMode = it)
        }

        return features
    }
}
