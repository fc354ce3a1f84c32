/*
 * Keeps the current Features in a StateFlow that is seeded from cached preferences at construction
 * and refreshed by fetch. A successful remote response is mapped onto defaults, written to
 * preferences with a fetch timestamp, then published. A failure only logs a warning and leaves the
 * current value unchanged. Only the two boolean flags are cached, so ingestConfig starts at its
 * default each time the repository is constructed.
 */
package co.quaneno.android.core.platform.features

import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.kmp.ingest.IngestConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class FeaturesRepositoryImpl constructor(
    private val remoteDataSource: AuthRemoteDataSource,
    private val preferences: PreferenceManager,
    private val logger: OSTLogHandler
) : FeaturesRepository {

    /**
     * Preferences are read synchronously in the initializer, so the preference manager must be
     * readable when this object is built.
     */
    private val _features = MutableStateFlow(readCachedFeatures())
    override val features: StateFlow<Features> = _features.asStateFlow()

    override suspend fun fetch() {
        // The network call and the preference writes both run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val response = remoteDataSource.getFeatures()
            when (response) {
                is ApiResponse.Success -> {
                    val newFeatures = applyRemoteFeatures(response.value)
                    // Persisting before publishing means the cache already holds the new flags
                    // when collectors see them.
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
        // Records when a successful fetch was cached; nothing in this class reads it.
        preferences.featuresLastFetchTimestamp = System.currentTimeMillis()
    }

    /**
     * A null preference falls back to the default, so a never-cached kill switch reads as false.
     */
    private fun readCachedFeatures() = Features(
        monitoringKillSwitch = preferences.cachedMonitoringKillSwitch
            ?: Features.DEFAULT.monitoringKillSwitch,
        troubleshootingMode = preferences.cachedTroubleshootingMode
            ?: Features.DEFAULT.troubleshootingMode,
    )

    private fun applyRemoteFeatures(response: FeaturesResponse): Features {
        // Building from DEFAULT rather than the current value means a flag missing from the
        // response resets. For example, a null terminateBackgroundMonitoring yields false even if
        // true was cached before.
        var features = Features.DEFAULT
        response.terminateBackgroundMonitoring?.let {
            features = features.copy(monitoringKillSwitch = it)
        }
        response.remoteTroubleshootingMode?.let {
            features = features.copy(troubleshootingMode = it)
        }
        features =
            features.copy(
                ingestConfig = applyIngestConfigFromResponse(response),
            )
        return features
    }

    /**
     * Returns the ingest config for the features response; currently always
     * [IngestConfig.DEFAULT], the response is not read.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun applyIngestConfigFromResponse(
        response: FeaturesResponse,
    ): IngestConfig {
        return IngestConfig.DEFAULT
    }

    companion object {
        private val TAG = FeaturesRepositoryImpl::class.java.simpleName ?: "FeaturesRepositoryImpl"
    }
}
