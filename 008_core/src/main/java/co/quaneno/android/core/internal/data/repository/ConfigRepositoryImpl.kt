/*
 * Fetches the remote feature configuration, keeps the latest copy in memory and applies its flags
 * as side effects. refresh calls remoteDataSource on ioDispatcher. On success, onNewFeatures
 * replaces features, runs the network-traffic, background-monitoring and analytics handlers in
 * that order, copies non-null tuning values into preferences, stamps timestamp and adds user
 * properties to the logger. On failure nothing changes, so features() keeps returning the previous
 * value, which starts as Features.default().
 */
package co.quaneno.android.core.internal.data.repository

import android.content.Context
import co.quaneno.android.core.external.OneStep
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.internal.data.domain.Features
import co.quaneno.android.core.internal.data.domain.asDomainModel
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.PreferenceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConfigRepositoryImpl(
    private val appContext: Context,
    private val remoteDataSource: RemoteDataSource,
    private val syncScheduler: SyncScheduler,
    private val preferences: PreferenceManager,
    private val bgOrchestrator: BackgroundOrchestrator,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    authRepository: AuthRepository,
    networkScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConfigRepository, OSTCoreKoinComponent {
    /**
     * Starts as Features.default() and is replaced only by a successful refresh. It is read by
     * features() and by all three handlers.
     */
    private var features = Features.default()
    /**
     * Stays 0 until the first successful refresh sets it in onNewFeatures.
     */
    private var timestamp = 0L // last config refresh timestamp

    init {
        // do a fresh refresh if already registered
        if (authRepository.isRegistered()) {
            // Launched without waiting, so the constructor returns at once and features() can
            // still return the defaults until this refresh completes.
            networkScope.launch {
                refresh("Repository init")
            }
        }
    }

    override fun features(): Features {
        return features
    }

    override suspend fun refresh(refreshSource: String?) {
        // getFeatures returns null on failure, so let skips the update and the current features
        // and preferences stay as they are.
        getFeatures()?.let { featuresResponse ->
            onNewFeatures(featuresResponse, refreshSource)
        }
    }

    /**
     * Moves the network call onto ioDispatcher. Success yields its value and Failure logs a
     * warning and yields null.
     */
    private suspend fun getFeatures(): FeaturesResponse? = withContext(ioDispatcher) {
        when (val fetchResult = remoteDataSource.getFeatures()) {
            is ApiResponse.Success -> {
                logger.i(TAG, "Fetched config: ${fetchResult.value}")
                fetchResult.value
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "Failed to fetch config: ${fetchResult.error.message}")
                null
            }
        }
    }

    /**
     * A nullable field is sent to addUserProperties through toString, so a missing
     * recordingLimitMs shows up as the text "null".
     */
    private fun onNewFeatures(
        featuresResponse: FeaturesResponse,
        refreshSource: String?
    ) {
        // set new features, then apply the kill switches
        logger.i(TAG, "features refresh from $refreshSource: features $featuresResponse")

        // Must be assigned before the handlers run, because they read the features field rather
        // than featuresResponse.
        features = featuresResponse.asDomainModel()

        this.handleNetworkTrafficKillSwitch()
        this.handleBackgroundMonitoringKillSwitch()
        this.handleAnalyticsFlag()

        // handle remote configuration
        val recordingLimitMs = featuresResponse.recordingLimitMs
        // A null value leaves the stored preference alone. For example, a response without
        // recordingLimitMs keeps the limit stored by an earlier refresh.
        if (recordingLimitMs != null) {
            preferences.recorderLimitMs = recordingLimitMs
        }

        val remoteTroubleshootingMode = featuresResponse.remoteTroubleshootingMode
        if (remoteTroubleshootingMode != null) {
            preferences.remoteTroubleshootingMode = remoteTroubleshootingMode
        }

        val baseTrigger = featuresResponse.bgActivityRecognitionTriggerBaseIntervalInSeconds
        if (baseTrigger != null) {
            preferences.bgBaseIntervalSeconds = baseTrigger
        }

        // Set only on this success path, after features and preferences have been updated.
        timestamp = System.currentTimeMillis()

        // amend user properties
        logger.addUserProperties(
            mapOf(
                "terminateNetworkTraffic" to featuresResponse.terminateNetworkTraffic.toString(),
                "terminateBackgroundMonitoring" to featuresResponse.terminateBackgroundMonitoring.toString(),
                "recordingLimitMs" to featuresResponse.recordingLimitMs.toString(),
                "disableAndroidSdkMixpanel" to featuresResponse.disableAndroidSdkMixpanel.toString()
            ),
            appContext
        )
    }

    private fun handleAnalyticsFlag() {
        // A null flag counts as not disabled. For example, flag null with enableAnalytics true
        // allows sending, while flag true blocks sending whatever the user setting is.
        val disableAndroidSdkMixpanel = features.disableAndroidSdkMixpanel
        // check whether user opted out of analytics
        val allowAnalytics = preferences.enableAnalytics

        if (features.disableAndroidSdkMixpanel == true) {
            logger.i(TAG, "analytics disabled by feature flag")
        }

        // send analytics only if the user allows it and the feature flag does not disable it
        analytics.setAllowSendAnalytics(
            disableAndroidSdkMixpanel != true && allowAnalytics
        )
    }

    private fun handleBackgroundMonitoringKillSwitch() {
        // Acts only when the flag is exactly true and OneStep is initialized. When the flag is
        // false or null, nothing is re-registered.
        if (features.terminateBackgroundMonitoring == true &&
            OneStep.isInitialized()
        ) {
            bgOrchestrator.unregister()
            logger.i(TAG, "Background monitoring disabled by kill switch")
        }
    }

    private fun handleNetworkTrafficKillSwitch() {
        // Cancels the two named sync workers. A later refresh with the flag cleared does not
        // reschedule them here.
        if (features.terminateNetworkTraffic == true) {
            logger.i(TAG, "network traffic disabled by kill switch")
            syncScheduler.cancelWorker("unique-sync-work")
            syncScheduler.cancelWorker("unique-analysed-samples-work")
        }
    }

    companion object {
        /**
         * Falls back to a fixed name if simpleName is null.
         */
        private val TAG = ConfigRepositoryImpl::class.java.simpleName ?: "ConfigRepositoryImpl"
    }
}
