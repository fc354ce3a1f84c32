/*
 * Declares the SDK's core contract: setup with credentials and configuration, an observable
 * initialized state, user and background-monitoring controls, and flows of walks, background data
 * and collection data. Members marked Public form the outward surface, while those marked Internal
 * are diagnostic and test entry points. Members that return flows are suspend functions, so a
 * coroutine is needed to get the flow, which must then be collected.
 */
package co.quaneno.android.core.internal

import android.content.Context
import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.external.models.SdkConfiguration
import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.SimpleRecorder
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface SdkCore {

    /**
     * identityVerification is the only nullable argument, so callers can leave it out but must
     * give all three strings and a configuration.
     */
    @co.quaneno.android.core.external.Annotations.Public
    fun initialize(
        apiKey: String,
        appId: String,
        distinctId: String,
        identityVerification: String?,
        configuration: SdkConfiguration
    )

    /**
     * As a StateFlow, this can be read at once or observed for changes.
     */
    val isInitialized: StateFlow<Boolean>

    @co.quaneno.android.core.external.Annotations.Public
    fun disconnect()

    @co.quaneno.android.core.external.Annotations.Public
    fun updateUserAttributes(userAttributes: UserAttributes)

    @co.quaneno.android.core.external.Annotations.Public
    fun isBackgroundMonitoringActive(): Boolean

    @co.quaneno.android.core.external.Annotations.Public
    fun activateBackgroundMonitoring()

    @co.quaneno.android.core.external.Annotations.Public
    fun unregisterBackgroundRecording()

    /**
     * The returned Flow still has to be collected to receive the lists of walks.
     */
    @co.quaneno.android.core.external.Annotations.Public
    suspend fun inAppWalkFlow(): Flow<List<Walk>>

    /**
     * Each emission is a whole list of aggregated activities, shaped by queryParams.
     */
    @co.quaneno.android.core.external.Annotations.Public
    suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>>

    @co.quaneno.android.core.external.Annotations.Public
    fun getRecordingService(): SimpleRecorder

    @co.quaneno.android.core.external.Annotations.Public
    suspend fun collectionDataFlow(): Flow<CollectionData>

    fun sync()

    /**
     * Maps each permission name to a Boolean status and needs a Context to work it out.
     */
    fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean>

    fun setMockIMU(mockIMU: Boolean)

    /**
     * Emits raw BgSample lists, the type that BgSamplesLogger collects.
     */
    @Annotations.Internal
    suspend fun rawBgSamples(): Flow<List<BgSample>>

    /**
     * Uses a 30-second timeout when no value is passed.
     */
    @Annotations.Internal
    fun testInAppWalk(timeoutSeconds: Int = 30)

    @Annotations.Internal
    suspend fun diagnostic(): Map<String, Any>

    @Annotations.Internal
    fun testBackgroundRecording(trigger: OneStepBackgroundManager.Companion.Trigger)

    /**
     * Unlike aggregatedBackgroundIntervalsFlow, this takes no query parameters and emits internal
     * BackgroundInterval lists.
     */
    @Annotations.Internal
    suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>>
}
