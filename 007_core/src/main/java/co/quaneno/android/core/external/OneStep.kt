/*
 * Gives the app one shared SDK entry point. Builder creates a single OneStepSdk and initializes it
 * with the api key, app id and configuration. It keeps that SdkCore in a volatile companion field.
 * Each companion function then forwards its call to that stored core through the oneStep getter.
 * build must therefore run before any other companion call, or the getter throws
 * IllegalStateException.
 */
package co.quaneno.android.core.external

import android.content.Context
import android.util.Log

import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.external.models.SdkConfiguration
import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.external.services.SimpleRecordingService
import co.quaneno.android.core.internal.OneStepSdk
import co.quaneno.android.core.internal.SdkCore
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.monitoring.BackgroundManager

import kotlinx.coroutines.flow.Flow

class OneStep private constructor(builder: Builder) {

    private val apiKey = builder.apiKey
    private val appId = builder.appId
    private val configuration = builder.configuration

    init {
        Log.i(TAG, "SDK initialized with appId: $appId, configuration: $configuration")
    }

    class Builder(
        val context: Context,
        val apiKey: String,
        val appId: String,
    ) {
        /**
         * Starts as a default SdkConfiguration. setAnalyticsService changes whatever object is
         * current, so calling setConfiguration after it swaps in a new object and drops that
         * handler.
         */
        var configuration = SdkConfiguration()

        fun setConfiguration(config: SdkConfiguration): Builder {
            this.configuration = config
            return this
        }

        fun setAnalyticsService(service: AnalyticsHandler): Builder {
            this.configuration.analyticsHandler = service
            return this
        }

        /**
         * Double-checked locking. The unlocked check is the fast path once a core exists, and the
         * check inside synchronized stops two threads from both creating one. After the first
         * success, later builds return the existing core and ignore this builder's context, keys
         * and configuration.
         */
        fun build(): SdkCore =
            instance ?: synchronized(OneStep::class.java) {
                instance ?: run {
                    val newInstance = OneStepSdk(context)
                    newInstance.initialize(apiKey, appId, configuration)
                    // Stored only after initialize returns. Other threads therefore never see a
                    // core that is not yet initialized, and if initialize throws, instance stays
                    // null so a later build can try again.
                    instance = newInstance
                    newInstance
                }
            }

    }

    companion object {
        private val TAG = OneStep::class.simpleName ?: "OneStep"

        /**
         * Volatile makes the write in build visible to the unlocked reads in build's fast path and
         * in the oneStep getter.
         */
        @Volatile
        private var instance: SdkCore? = null

        private val oneStep: SdkCore
            get() = instance
                ?: throw IllegalStateException("Onestep SDK is not initialized. Call initialize() before using getInstance().")

        /**
         * Takes its own apiKey, separate from the one given to Builder. identityVerification
         * defaults to null.
         */
        fun setUserId(userId: String, apiKey: String, identityVerification: String? = null) {
            oneStep.setUserId(userId, apiKey, identityVerification)
        }

        fun updateUser(userAttributes: UserAttributes){
            oneStep.updateUserAttributes(userAttributes)
        }

        fun testInAppWalk(timeoutSeconds: Int){
            oneStep.testInAppWalk(timeoutSeconds)
        }

        suspend fun walksFlow(): Flow<List<Walk>>{
            return oneStep.inAppWalkFlow()
        }

        suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>>{
            return oneStep.aggregatedBackgroundIntervalsFlow(queryParams)
        }

        suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>>{
            return oneStep.rawBackgroundIntervalsFlow()
        }

        suspend fun rawBgSamples(): Flow<List<BgSample>>{
            return oneStep.rawBgSamples()
        }

        fun getRecordingService(): SimpleRecordingService {
            return oneStep.getRecordingService()
        }

        suspend fun collectionDataFlow(): Flow<CollectionData>{
            return oneStep.collectionDataFlow()
        }

        fun sync(){
            oneStep.sync()
        }

        /**
         * Uses the context passed here, not the one given to Builder.
         */
        fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean> {
            return oneStep.getManifestPermissionsWithStatus(context)
        }

        fun testBackgroundRecording(trigger: BackgroundManager.Companion.Trigger){
            oneStep.testBackgroundRecording(trigger);
        }

        suspend fun diagnostic(): Map<String, Any> {
            return oneStep.diagnostic();
        }

        fun setMockIMU(mockIMU: Boolean){
            oneStep.setMockIMU(mockIMU);
        }

        fun backgroundInit(){
            oneStep.activateBackgroundMonitoring();
        }
    }
}
