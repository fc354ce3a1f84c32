/*
 * Keeps the latest remote config in memory, starting from Config.default() and replacing it
 * whenever a fetch succeeds. Construction launches a refresh on networkScope, so config() can
 * return the default until that first fetch finishes. Each refresh fetches on ioDispatcher, maps
 * the response to the domain model and sends identifying fields to Datadog as user properties; a
 * failed fetch is only logged.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConfigResponse
import co.quaneno.android.core.internal.data.domain.Config
import co.quaneno.android.core.internal.data.domain.asDomainModel
import com.datadog.android.Datadog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

internal class ConfigRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val logger: LogHandler,
    private val networkScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConfigRepository, KoinComponent {
    companion object {
        private const val TAG = "ConfigRepositoryImpl"
    }

    /**
     * Replaced only on a successful fetch; after a failure the previous value, at first the
     * default, stays in place.
     */
    private var config: Config = Config.default()
    /**
     * Epoch milliseconds of the last successful update; stays 0 until one arrives.
     */
    private var timestamp: Long = 0

    init {
        networkScope.launch {
            refresh()
        }
    }

    override fun config() = config

    override suspend fun refresh() {
        val configRes = getConfig()

        if (configRes != null) {
            onNewConfig(configRes)
        }
    }

    /**
     * Returns the body on success and null on failure, so refresh() can skip the update.
     */
    private suspend fun getConfig(): ConfigResponse? = withContext(ioDispatcher) {
        when (val res = remoteDataSource.getConfig()) {
            is ApiResponse.Success -> {
                logger.i(TAG, "Fetched config: ${res.value}")
                res.value
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "Failed to fetch config: ${res.error.message}")
                null
            }
        }
    }

    private fun onNewConfig(domain: ConfigResponse) {
        logger.d(TAG, "onNewConfig - $domain")

        // The config and the timestamp change together, so the timestamp always dates the config
        // in use.
        config = domain.asDomainModel()
        timestamp = System.currentTimeMillis()

        // Set user properties in Datadog
        Datadog.addUserProperties(
            mapOf(
                "primaryAgentUuid" to domain.primaryAgentUuid,
                "patientUuid" to domain.patientUuid,
                "workspaceUuid" to domain.workspaceUUid,
                "workSpaceDisplayName" to domain.workSpaceDisplayName,
                "orgUuid" to domain.orgUuid,
                "orgDisplayName" to domain.orgDisplayName
            )
        )
    }
}
