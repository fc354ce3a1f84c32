/*
 * Builds the SDK once and then routes every later call to that single instance. The Builder
 * gathers the credentials and a mutable SdkConfiguration, and build() creates and initializes a
 * OneStepSdk under a lock before storing it in the companion's volatile instance field. The
 * companion's public methods read that field through getInstance(), so build() must be called
 * before any of them, or they throw IllegalStateException. disconnect() shuts the core down and
 * clears the field, so a later build() creates a new OneStepSdk.
 */
package co.quaneno.android.core.external

import android.content.Context
import android.util.Log

import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.external.models.NotificationConfig
import co.quaneno.android.core.external.models.SdkConfiguration
import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.external.services.SimpleRecordingService
import co.quaneno.android.core.internal.OneStepSdk
import co.quaneno.android.core.internal.SdkCore
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager

import kotlinx.coroutines.flow.Flow

/**
 * The main entry point for interacting with the OneStep SDK.
 *
 * The SDK is created once through [Builder] and then used through the
 * companion object's methods, which delegate to the singleton [SdkCore].
 */
class OneStep private constructor(builder: Builder) {
    private val apiKey = builder.apiKey
    private val appId = builder.appId
    private val configuration = builder.configuration

    init {
        Log.i(TAG, "SDK initialized with appId: $appId, configuration: $configuration")
    }

    /**
     * Builder class for configuring and initializing the OneStep SDK.
     */
    class Builder(
        val context: Context,
        val apiKey: String,
        val appId: String,
        val distinctId: String,
        private val identityVerification: String?,
    ) {
        /**
         * Starts as a default SdkConfiguration; the setters below change fields of whatever object
         * this property holds when they are called.
         */
        var configuration = SdkConfiguration()

        /**
         * Replaces the whole object, so order matters: calling setAnalyticsService and then
         * setConfiguration drops that handler, while the reverse order keeps it on the new object.
         */
        fun setConfiguration(config: SdkConfiguration) = apply { this.configuration = config }

        /**
         * Writes into the current configuration object in place, so an object passed earlier to
         * setConfiguration is changed too.
         */
        fun setAnalyticsService(service: AnalyticsHandler) = apply {
            this.configuration.analyticsHandler = service
        }

        fun setUserAttributes(userAttributes: UserAttributes) = apply {
            this.configuration.userAttributes = userAttributes
        }

        fun setInAppNotificationConfig(config: NotificationConfig) = apply {
            this.configuration.inAppNotificationConfig = config
        }
        fun setBackgroundNotificationConfig(config: NotificationConfig) = apply {
            this.configuration.backgroundNotificationConfig = config
        }

        /**
         * If an instance already exists, it is returned unchanged and this builder's arguments and
         * configuration are ignored.
         */
        fun build(): SdkCore {
            // Double-checked locking so the SDK is only created and initialized once
            if (instance == null) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an SDK.
                synchronized(OneStep::class.java) {
                    if (instance == null) {
                        val newInstance = OneStepSdk(context)
                        newInstance.initialize(
                            apiKey = apiKey,
                            appId = appId,
                            distinctId = distinctId,
                            identityVerification = identityVerification,
                            configuration = configuration
                        )
                        // The field is set only after initialize returns, so other threads never
                        // see a half-initialized core; if initialize throws, the field stays null
                        // and a later build() tries again.
                        instance = newInstance
                    }
                }
            }
            return instance ?: throw IllegalStateException("Onestep SDK is not initialized. Call initialize() before using getInstance().")
        }
    }

    companion object {
        private val TAG = OneStep::class.simpleName ?: "OneStep"

        /**
         * Volatile makes the write in build() visible to the unlocked first check and to
         * getInstance() on other threads.
         */
        @Volatile
        private var instance: SdkCore? = null

        /**
         * Provides access to the SDK's core functionalities.
         *
         * Throws an [IllegalStateException] if called before the SDK is initialized.
         *
         * @return The singleton instance of [SdkCore].
         */
        private fun getInstance(): SdkCore =
            instance ?: throw IllegalStateException("Onestep SDK is not initialized. Call initialize() before using getInstance().")

        /**
         * This and the following forwarding methods throw IllegalStateException from getInstance()
         * before build() or after disconnect().
         */
        fun updateUserAttributes(userAttributes: UserAttributes) {
            return getInstance().updateUserAttributes(userAttributes)
        }

        fun testInAppWalk(timeoutSeconds: Int) {
            return getInstance().testInAppWalk(timeoutSeconds)
        }

        /**
         * The flow comes from the current core, so it belongs to that instance and not to one
         * created by a later build().
         */
        suspend fun walksFlow(): Flow<List<Walk>> {
            return getInstance().inAppWalkFlow()
        }

        suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>> {
            return getInstance().aggregatedBackgroundIntervalsFlow(queryParams)
        }

        suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>> {
            return getInstance().rawBackgroundIntervalsFlow()
        }

        suspend fun rawBgSamples(): Flow<List<BgSample>> {
            return getInstance().rawBgSamples()
        }

        fun getRecordingService(): SimpleRecordingService {
            return getInstance().recordingService
        }

        suspend fun collectionDataFlow(): Flow<CollectionData> {
            return getInstance().collectionDataFlow()
        }

        fun sync() {
            return getInstance().sync()
        }

        fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean> {
            return getInstance().getManifestPermissionsWithStatus(context)
        }

        fun testBackgroundRecording(trigger: OneStepBackgroundManager.Companion.Trigger) {
            return getInstance().testBackgroundRecording(trigger)
        }

        suspend fun diagnostic(): Map<String, Any> {
            return getInstance().diagnostic()
        }

        fun disconnect() {
            // With no instance, disconnect only logs a warning; otherwise it shuts the core down
            // and then clears the field so build() starts fresh.
            instance?.let {
                getInstance().disconnect()
                instance = null
            } ?: run {
                Log.w(TAG, "SDK is not initialized, disconnect() has no effect.")
            }
        }

        /**
         * Changes mock IMU use on the running core, separate from the mockIMU value given at build
         * time.
         */
        fun setMockIMU(mockIMU: Boolean) {
            getInstance().setMockIMU(mockIMU)
        }

        /**
         * Activates background monitoring on the initialized SDK.
         */
        fun backgroundInit() {
            // Background monitoring is switched on here only when this is called, and like the
            // other calls it needs a built instance.
            getInstance().activateBackgroundMonitoring()
        }
    }
}
