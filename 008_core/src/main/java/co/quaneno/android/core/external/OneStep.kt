/*
 * Exposes the SDK as one process-wide core held in the companion object, with a Builder that
 * creates that core. Builder setters change one shared OSTSdkConfiguration. build() or
 * buildAsUser() first checks for a gyroscope, then creates OneStepCoreSdk under a class lock,
 * registers its application context with Koin, runs the chosen initialize call, and only then
 * stores the core. Every other companion member hands its work to that stored core and throws
 * IllegalStateException if it is called before a build or after disconnect(). disconnect() clears
 * the core, so a later build can create a new one.
 */
package co.quaneno.android.core.external

import android.content.Context
import android.util.Log
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTBackgroundRegistrationResult
import co.quaneno.android.core.external.models.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.OSTMonitoringIntensity
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.external.models.sdkOut.OSTDefaultNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.external.models.sdkOut.OSTMeasurementSystem
import co.quaneno.android.core.external.models.sdkOut.OSTSdkConfiguration
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.external.services.OSTAnalytics
import co.quaneno.android.core.external.services.OSTMotionDataService
import co.quaneno.android.core.external.services.OSTRecorder
import co.quaneno.android.core.internal.Annotations
import co.quaneno.android.core.internal.OneStepCoreSdk
import co.quaneno.android.core.internal.SdkCore
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.utils.GyroCheck
import kotlinx.coroutines.flow.Flow
import org.koin.android.ext.koin.androidContext

/**
 * The class is built through Builder and holds copies of the builder's apiKey, appId and
 * configuration; the working state lives in the companion's single SdkCore.
 */
class OneStep private constructor(builder: Builder) {
    companion object {
        private val TAG = OneStep::class.simpleName ?: "OneStep"

        /**
         * Volatile because the core is read without the lock in isInitialized, sdkInstance and the
         * first null check in build, so those reads see the latest write made inside the lock.
         */
        @Volatile
        private var instance: SdkCore? = null

        /**
         * Each delegating member reads the core through this getter, so a call made before
         * build(), or after disconnect(), fails here with IllegalStateException instead of a null
         * dereference.
         */
        private val sdkInstance: SdkCore
            get() = instance ?: throw IllegalStateException(
                "Onestep SDK is not initialized. " +
                        "initilize it using Builder().build() before using OneStep."
            )

        fun updateUserAttributes(userAttributes: OSTUserAttributes) {
            sdkInstance.updateUserAttributes(userAttributes)
        }

        /**
         * A null request is passed through to the core unchanged, and a null result from the core
         * becomes an empty list, so callers never get null.
         */
        suspend fun readMotionMeasurements(
            request: TimeRangedDataRequest? = null,
        ): List<OSTMotionMeasurement> =
            sdkInstance.readMotionMeasurements(request).orEmpty()

        suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData) {
            sdkInstance.updateMotionMeasurement(uuid, userInputMetaData)
        }

        fun deleteMotionMeasurement(uuid: String) {
            sdkInstance.deleteMotionMeasurement(uuid)
        }

        suspend fun updateSixMinuteWalkCourseLength(uuid: String, walkCourseLength: OSTWalkCourseLength) {
            sdkInstance.updateSixMinuteWalkCourseLength(uuid, walkCourseLength)
        }

        suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement? =
            sdkInstance.readSingleMotionMeasurement(uuid)

        fun registerBackgroundMonitoring(): OSTBackgroundRegistrationResult =
            sdkInstance.registerBackgroundMonitoring()


        fun unregisterBackgroundMonitoring() {
            sdkInstance.unregisterBackgroundMonitoring()
        }


        /**
         * Unlike readMotionMeasurements, the request has no default value and must be passed,
         * though it may be null; a null result again becomes an empty list.
         */
        suspend fun aggregateBackgroundRecords(
            request: AggregatedTimedDataRequest?,
        ): List<OSTAggregatedBackgroundRecord> =
            sdkInstance.aggregateBackgroundRecords(request).orEmpty()

        suspend fun rawBackgroundRecords(): List<OSTBackgroundRecord> =
            sdkInstance.rawBackgroundRecords().orEmpty()

        suspend fun dailyBackgroundMeasurements(): List<OSTDailyBackgroundMeasurement> =
            sdkInstance.dailyBackgroundMeasurements().orEmpty()

        val recordingService: OSTRecorder
            get() = sdkInstance.getRecordingService()

        suspend fun getMotionDataService(): OSTMotionDataService? =
            sdkInstance.getMotionDataService()

        val walkingBoutsService: WalkingBoutsRepository
            get() = sdkInstance.getWalkingBoutsService()

        fun monitoringStatsFlow(): Flow<OSTBackgroundMonitoringStats> =
            sdkInstance.backgroundMonitoringStats()

        fun onPermissionGranted(permission: String, granted: Boolean) {
            sdkInstance.onPermissionGranted(permission, granted)
        }

        fun setMeasurementUnits(measurementSystem: OSTMeasurementSystem) {
            sdkInstance.setMeasurementUnits(measurementSystem)
        }

        fun setCustomNotification(notificationConfig: OSTNotificationConfig?) {
            sdkInstance.setCustomNotification(notificationConfig)
        }

        fun setDeviceToken(token: String) {
            sdkInstance.setDeviceToken(token)
        }

        fun handlePushNotification(data: Map<String, String>) {
            sdkInstance.handlePushNotification(data)
        }

        /**
         * Does not go through sdkInstance, so it returns false instead of throwing when no core
         * exists; a stored core that reports itself not connected also gives false.
         */
        fun isInitialized(): Boolean {
            return instance?.isConnected() == true
        }

        fun isBackgroundMonitoringActive(): Boolean {
            return sdkInstance.isBackgroundMonitoringActive()
        }

        /**
         * Takes the same class lock as build, so a disconnect cannot interleave with a core being
         * created and stored.
         */
        fun disconnect() {
            synchronized(OneStep::class.java) {
                // The core is read once into a local, so the null check and the disconnect call
                // act on the same object.
                val current = instance
                if (current != null) {
                    current.disconnect()
                    // Clearing after disconnecting makes later calls through sdkInstance throw,
                    // and lets the double-checked test in build create a new core.
                    instance = null
                } else {
                    Log.w(TAG, "SDK is not initialized, disconnect() has no effect.")
                }
            }
        }

        fun sync() {
            sdkInstance.sync()
        }

        @Annotations.Internal
        fun setMockIMU(imu: OSTMockIMU) {
            sdkInstance.setMockIMU(imu)
        }

        fun testInAppWalk(timeoutMillis: Long) {
            sdkInstance.testInAppWalk(timeoutMillis)
        }

        fun testBackgroundRecording() {
            sdkInstance.testBackgroundRecording()
        }
    }

    /**
     * context, apiKey, appId and distinctId are public, but identityVerification is private; only
     * build() passes identityVerification on, and buildAsUser() does not use it.
     */
    class Builder(
        val context: Context,
        val apiKey: String,
        val appId: String,
        val distinctId: String,
        private val identityVerification: String?
    ) {
        /**
         * Held outside the configuration, so setConfiguration does not reset it; build also
         * invokes it directly when the gyroscope check fails.
         */
        private var initializationCallback: ((OSTInitResult) -> Unit)? = null
        /**
         * Starts as a default configuration, and the setter methods below write into this object
         * in place.
         */
        var configuration: OSTSdkConfiguration = OSTSdkConfiguration()

        /**
         * Replaces the whole object, so any values set earlier through the other setters are
         * dropped; call this before them to keep both.
         */
        fun setConfiguration(configuration: OSTSdkConfiguration): Builder {
            this.configuration = configuration
            return this
        }

        fun setAnalyticsService(service: OSTAnalytics): Builder {
            configuration.analyticsHandler = service
            return this
        }

        fun setUserAttributes(userAttributes: OSTUserAttributes): Builder {
            configuration.userAttributes = userAttributes
            return this
        }

        fun enableSendingAnalyticsData(sendAnalyticsData: Boolean): Builder {
            configuration.sendAnalyticsData = sendAnalyticsData
            return this
        }

        fun setBackgroundMonitoringEnabled(enabled: Boolean): Builder {
            configuration.enableMonitoringFeature = enabled
            return this
        }

        fun enableGeoLocationTagging(enabled: Boolean): Builder {
            configuration.recorderCollectGeoLocation = enabled
            return this
        }

        fun setUseImperialSystem(useImperial: OSTMeasurementSystem?): Builder {
            configuration.useImperialSystem = useImperial
            return this
        }

        fun setRemoteDataRetentionPeriodHours(hours: Int): Builder {
            configuration.remoteDataRetentionPeriodHours = hours
            return this
        }

        fun setIncognitoMode(incognito: Boolean): Builder {
            configuration.incognitoUserProfile = incognito
            return this
        }

        fun setSyncConfigurations(syncConfigurations: OSTSyncConfigurations): Builder {
            configuration.syncConfigurations = syncConfigurations
            return this
        }

        fun setMonitoringIntensity(intensity: OSTMonitoringIntensity): Builder {
            configuration.monitoringIntensity = intensity
            return this
        }

        fun setPedometerIntegrationEnabled(collectPedometer: Boolean): Builder {
            configuration.collectPedometer = collectPedometer
            return this
        }

        fun setAdditionalConfigurations(additionalConfigurations: Map<String, Any>): Builder {
            configuration.additionalConfigurations = additionalConfigurations
            return this
        }

        fun setInAppNotificationConfig(config: OSTDefaultNotificationConfig): Builder {
            configuration.recorderNotificationConfig = config
            return this
        }

        fun setBackgroundNotificationConfig(config: OSTNotificationConfig): Builder {
            configuration.monitoringNotificationConfig = config
            return this
        }

        fun setInitializationCallback(onInit: (result: OSTInitResult) -> Unit): Builder {
            this.initializationCallback = onInit
            return this
        }

        /**
         * build() and buildAsUser() share the private build below and differ only in which
         * initialize call runs on the new core.
         */
        fun build() = build {
            it.initialize(apiKey, appId, distinctId, identityVerification, configuration, initializationCallback)
        }

        /**
         * Same as build(), but authenticates as a user: [token] supplies the user's JWT.
         */
        fun buildAsUser(token: () -> String) = build {
            // The token is a function, not a string, so the core can ask for the JWT when it needs
            // one; apiKey, appId and identityVerification are not passed on this path.
            it.initializeAsUser(distinctId, configuration, token, initializationCallback)
        }

        /**
         * When a core already exists, neither initialize nor the callback runs, and the existing
         * core stays in place.
         */
        private fun build(initialize: (OneStepCoreSdk) -> Unit) {
            val gyroChecker = GyroCheck(context)
            // The gyroscope is checked on every build call, before any locking or core creation.
            if (gyroChecker.hasGyroscope()) {
                // Double-checked locking so only one SDK core is ever created.
                if (instance == null) {
                    synchronized(OneStep::class.java) {
                        if (instance == null) {
                            val newInstance = OneStepCoreSdk(context)
                            // Koin is given the application context before initialize runs, so
                            // that context is already registered while the core initializes.
                            KoinInstance.koinApp.androidContext(newInstance.context.applicationContext)
                            initialize(newInstance)
                            // The core is published only after initialize has returned, so
                            // unlocked readers never see a core whose initialize call has not yet
                            // run.
                            instance = newInstance
                        }
                    }
                }
            } else {
                Log.e(TAG, "Device does not have a gyroscope, SDK cannot be initialized.")
                // With no callback set, the missing gyroscope is reported only through this log
                // line, and instance stays null, so later calls through sdkInstance still throw.
                initializationCallback?.invoke(OSTInitResult.Error("Device does not have a gyroscope"))
                return
            }
        }
    }

    /**
     * Copied from the builder when the class is constructed; later builder changes do not reach
     * these fields.
     */
    private val apiKey: String = builder.apiKey
    private val appId: String = builder.appId
    private val configuration: OSTSdkConfiguration = builder.configuration

    /**
     * The log line prints appId and the configuration's toString, but leaves out apiKey.
     */
    init {
        Log.i(
            TAG,
            "SDK initialized with appId: $appId, configuration: $configuration"
        )
    }

}
