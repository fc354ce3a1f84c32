package co.quaneno.android.core.internal

import android.content.Context

import co.quaneno.android.core.external.Annotations.Public
import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.external.models.SdkConfiguration
import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.SimpleRecordingService
import co.quaneno.android.core.internal.Annotations.Internal
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.monitoring.BackgroundManager

import kotlinx.coroutines.flow.Flow

interface SdkCore {

    //region Public Methods

    /**
     * Initialize the SDK so that it can be used.
     * The `SdkConfiguration` object contains custom parameters
     * for triggers and API endpoints.
     *
     * @param apiKey API key.
     * @param appId App identification.
     * @param configuration SDK configuration containing values
     * for triggers and API endpoints.
     */
    @Public
    fun initialize(apiKey: String, appId: String, configuration: SdkConfiguration)

    /**
     * Set user's identification.
     *
     * @param userId User's ID for identification.
     * @param apiKey API key.
     * @param identityVerification Token for identity verification flow.
     * If you aren't using the identity verification flow, pass `null` for this parameter.
     */
    @Public
    fun setUserId(userId: String, apiKey: String, identityVerification: String?)

    /**
     * Update the user's attributes.
     *
     * @param userAttributes The user's attributes to be updated.
     */
    @Public
    fun updateUserAttributes(userAttributes: UserAttributes)

    /**
     * Call when want to activate background monitoring.
     */
    @Public
    fun activateBackgroundMonitoring()

    /**
     * Get flow of in-app walks.
     *
     * @return Flow of in-app walks
     *
     */
    @Public
    suspend fun inAppWalkFlow(): Flow<List<Walk>>?

    /**
     * Get flow of aggregated background intervals.
     *
     * @param queryParams Parameters for query aggregated background activities.
     *
     * @return Flow of aggregated background intervals
     *
     */
    @Public
    suspend fun aggregatedBackgroundIntervalsFlow(
        queryParams: BgDataQueryParams
    ): Flow<List<AggregatedBackgroundActivity>?>?

    /**
     * Returns an instance of the `SimpleRecordingService`.
     *
     * @return Instance of `SimpleRecordingService`.
     */
    @Public
    fun getRecordingService(): SimpleRecordingService

    /**
     * Get flow of collected data.
     *
     * @return Flow of collected data
     *
     */
    @Public
    suspend fun collectionDataFlow(): Flow<CollectionData>?

    //endregion

    /**
     * Synchronize data.
     */
    fun sync()

    /**
     * Returns the Manifest permissions and their current status.
     *
     * @return Map where the key is the permission that can be found in the manifest
     * and the value is a boolean indicating whether the permission has been granted.
     */
    fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean>

    fun setMockIMU(mockIMU: Boolean)

    /**
     * Both layers are nullable: the call may return no flow at all, and a returned flow may emit
     * null instead of a list.
     */
    suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>?>?

    @Internal
    suspend fun rawBgSamples(): Flow<List<BgSample>?>?

    @Internal
    fun testInAppWalk(timeoutSeconds: Int = 30)

    /**
     * Returns null or a map whose values are typed Any, so each caller must check and cast entries
     * itself.
     */
    @Internal
    suspend fun diagnostic(): Map<String, Any>?

    @Internal
    fun testBackgroundRecording(trigger: BackgroundManager.Companion.Trigger)
}
