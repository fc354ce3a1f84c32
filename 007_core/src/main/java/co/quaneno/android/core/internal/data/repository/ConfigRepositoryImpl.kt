/*
 * Holds the remote Config in memory, starting from Config.default() and replacing it whenever a
 * fetch succeeds. refresh launches on networkScope, getConfig calls the remote source on
 * ioDispatcher, and on success onNewConfig converts the response, records the time and pushes
 * identifying fields to Datadog user properties. config() never waits, so right after construction
 * it returns the default until the first fetch completes. A failed fetch is only logged and the
 * previous config is kept.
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
    /**
     * Replaced only by onNewConfig; a failed refresh never resets it to the default.
     */
    private var config: Config = Config.default()
    /**
     * Wall-clock milliseconds of the last accepted config; stays 0 until the first successful
     * fetch.
     */
    private var timestamp: Long = 0

    init {
        // Fetch the remote config as soon as the repository is created
        refresh()
    }

    companion object {
        private const val TAG = "ConfigRepositoryImpl"
    }

    override fun config(): Config = config

    override fun refresh() {
        // Returns at once; overlapping refresh calls each launch their own fetch, and whichever
        // finishes last sets the config.
        networkScope.launch {
            getConfig()?.also { onNewConfig(it) }
        }
    }

    private suspend fun getConfig(): ConfigResponse? = withContext(ioDispatcher) {
        when (val response = remoteDataSource.getConfig()) {
            is ApiResponse.Success -> {
                logger.i(TAG, "Fetched config: ${response.value}")
                response.value
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "Failed to fetch config: ${response.error.message}")
                null
            }
        }
    }

    // region Config Management
    private fun onNewConfig(config: ConfigResponse) {
        logger.d(TAG, "onNewConfig - $config")

        this.config = config.asDomainModel()
        timestamp = System.currentTimeMillis()

        // The values sent come from the raw response, not from the converted domain model.
        Datadog.addUserProperties(
            mapOf(
                "primaryAgentUuid" to config.primaryAgentUuid,
                "patientUuid" to config.patientUuid,
                "workspaceUuid" to config.workspaceUUid,
                "workSpaceDisplayName" to config.workSpaceDisplayName,
                "orgUuid" to config.orgUuid,
                "orgDisplayName" to config.orgDisplayName,
            )
        )
    }
// endregion
}
