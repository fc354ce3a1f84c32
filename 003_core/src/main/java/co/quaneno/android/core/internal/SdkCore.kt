/*
 * Declares the contract of the SDK core, grouped around connection state, user settings,
 * background monitoring, motion measurements, access to services, platform event hooks, syncing,
 * and test or mock helpers. Data reads and measurement updates are suspend functions with nullable
 * results, so callers must run them in a coroutine and handle null. Setters, registration and
 * event hooks are plain calls.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTBackgroundRegistrationResult
import co.quaneno.android.core.external.models.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.external.models.sdkOut.OSTMeasurementSystem
import co.quaneno.android.core.external.models.sdkOut.OSTNotificationConfig
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.external.services.OSTMotionDataService
import co.quaneno.android.core.external.services.OSTRecorder
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository

import kotlinx.coroutines.flow.Flow

interface SdkCore {
    /**
     * Tagged Internal, unlike the Public-tagged members that follow.
     */
    @Annotations.Internal
    fun isConnected(): Boolean

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun disconnect()

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun updateUserAttributes(userAttributes: OSTUserAttributes)

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun isBackgroundMonitoringActive(): Boolean

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun setCustomNotification(notificationConfig: OSTNotificationConfig?)

    /**
     * The outcome is reported through the returned OSTBackgroundRegistrationResult, so callers
     * should inspect it rather than assume registration took effect.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun registerBackgroundMonitoring(): OSTBackgroundRegistrationResult

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun unregisterBackgroundMonitoring()

    /**
     * The request defaults to null, so callers may omit it. A null list is a separate result from
     * an empty list.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    suspend fun readMotionMeasurements(request: TimeRangedDataRequest? = null): List<OSTMotionMeasurement>?

    @co.quaneno.android.core.internal.utils.Annotations.Public
    suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData) :Unit?

    @co.quaneno.android.core.internal.utils.Annotations.Public
    suspend fun updateSixMinuteWalkCourseLength(uuid: String, requestBody: OSTWalkCourseLength) :Unit?

    @co.quaneno.android.core.internal.utils.Annotations.Public
    suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement?

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun deleteMotionMeasurement(uuid: String)

    /**
     * Unlike readMotionMeasurements, the request has no default value, so a caller who wants no
     * filter must pass null explicitly.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    suspend fun aggregateBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTAggregatedBackgroundRecord>?

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun getRecordingService(): OSTRecorder

    /**
     * This is the only service getter that suspends and may return null. The recording and
     * walking-bouts getters return non-null values directly.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    suspend fun getMotionDataService(): OSTMotionDataService?

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun getWalkingBoutsService(): WalkingBoutsRepository

    /**
     * Stats are delivered only by collecting the returned Flow, which may emit more than once.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun backgroundMonitoringStats(): Flow<OSTBackgroundMonitoringStats>

    /**
     * Takes the permission name together with its grant state, so it is called for denials as well
     * as grants.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun onPermissionGranted(permission: String, granted: Boolean)

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun setMeasurementUnits(units: OSTMeasurementSystem)

    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun setDeviceToken(token: String)

    /**
     * The push payload is passed as a flat String-to-String map.
     */
    @co.quaneno.android.core.internal.utils.Annotations.Public
    fun handlePushNotification(data: Map<String, String>)

    /**
     * Carries no visibility annotation, unlike the members around it.
     */
    fun sync()

    /**
     * The test and mock hooks from here to the end of the interface are tagged Internal.
     */
    @Annotations.Internal
    fun testBackgroundRecording()

    @Annotations.Internal
    fun testInAppWalk(timeoutMillis: Long)

    /**
     * This annotation covers only rawBackgroundRecords; dailyBackgroundMeasurements on the next
     * line has none of its own.
     */
    @Annotations.Internal
    suspend fun rawBackgroundRecords(): List<OSTBackgroundRecord>?
    suspend fun dailyBackgroundMeasurements(): List<OSTDailyBackgroundMeasurement>?

    @Annotations.Internal
    fun setMockIMU(imu: OSTMockIMU)
}
