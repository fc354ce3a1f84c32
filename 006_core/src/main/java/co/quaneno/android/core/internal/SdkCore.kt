/*
 * Declares the operations the SDK core exposes: initialization and disconnect, user attributes,
 * background monitoring, walk and background-activity streams, recording, sync, and test and
 * diagnostic hooks. Members marked Annotations.Public form the public surface, those marked
 * Annotations.Internal serve internal testing, and a few carry neither mark. Stream accessors are
 * suspend functions that return a Flow, so a caller first obtains the Flow inside a coroutine and
 * then collects it. The interface itself enforces no call order.
 */
package co.quaneno.android.core.internal

import android.content.Context

import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.external.models.SdkConfiguration
import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.SimpleRecordingService
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager

import kotlinx.coroutines.flow.Flow

internal interface SdkCore {
    /**
     * identityVerification is the only nullable credential, so initialization may be called
     * without it.
     */
    @co.quaneno.android.core.external.Annotations.Public
    fun initialize(
        apiKey: String,
        appId: String,
        distinctId: String,
        identityVerification: String?,
        configuration: SdkConfiguration
    )

    @co.quaneno.android.core.external.Annotations.Public
    fun disconnect()

    @co.quaneno.android.core.external.Annotations.Public
    fun updateUserAttributes(userAttributes: UserAttributes)

    @co.quaneno.android.core.external.Annotations.Public
    fun activateBackgroundMonitoring()

    @co.quaneno.android.core.external.Annotations.Public
    suspend fun inAppWalkFlow(): Flow<List<Walk>>

    @co.quaneno.android.core.external.Annotations.Public
    suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>>

    @co.quaneno.android.core.external.Annotations.Public
    fun getRecordingService(): SimpleRecordingService

    fun sync()

    @co.quaneno.android.core.external.Annotations.Public
    suspend fun collectionDataFlow(): Flow<CollectionData>

    fun getManifestPermissionsWithStatus(context: Context): MutableMap<String, Boolean>


    fun setMockIMU(mockIMU: Boolean)

    suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>>

    @Annotations.Internal
    suspend fun rawBgSamples(): Flow<List<BgSample>>

    /**
     * Omitting the argument gives a 30-second timeout.
     */
    @Annotations.Internal
    fun testInAppWalk(timeoutSeconds: Int = 30)

    /**
     * The result is nullable, so callers must handle a missing diagnostic map.
     */
    @Annotations.Internal
    suspend fun diagnostic(): Map<String, Any>?

    @Annotations.Internal
    fun testBackgroundRecording(trigger: OneStepBackgroundManager.Companion.Trigger)
}
