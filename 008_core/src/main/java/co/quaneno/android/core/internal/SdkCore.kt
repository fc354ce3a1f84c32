/*
 * Declares the core SDK contract: connection state, user attributes, background monitoring
 * registration and statistics, stored motion measurements, aggregated background records, service
 * accessors, permission and unit settings. Members are tagged Public or Internal by annotation.
 * The data reads suspend and return nullable results, so callers run them in a coroutine and treat
 * null apart from an empty list.
 */
package co.quaneno.android.core.internal

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTBackgroundRegistrationResult
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.external.models.sdkOut.OSTMeasurementSystem
import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
import co.quaneno.android.core.external.services.OSTMotionDataService
import co.quaneno.android.core.external.services.OSTRecorder
import co.quaneno.android.core.internal.Annotations.Internal
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.utils.Annotations.Public
import kotlinx.coroutines.flow.Flow

interface SdkCore {

    @Internal
    fun isConnected(): Boolean

    @Public
    fun disconnect()

    @Public
    fun updateUserAttributes(userAttributes: OSTUserAttributes)

    @Public
    fun isBackgroundMonitoringActive(): Boolean

    /**
     * Function is used to manually register background monitoring.
     */
    @Public
    fun registerBackgroundMonitoring(): OSTBackgroundRegistrationResult

    @Public
    fun unregisterBackgroundMonitoring()

    /**
     * With no argument the request defaults to null; null and an empty list are distinct outcomes
     * for callers.
     */
    @Public
    suspend fun readMotionMeasurements(request: TimeRangedDataRequest? = null): List<OSTMotionMeasurement>?

    @Public
    suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData)

    /**
     * The nullable return leaves callers to handle a uuid that yields no measurement.
     */
    @Public
    suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement?

    @Public
    fun deleteMotionMeasurement(uuid: String)

    /**
     * Unlike readMotionMeasurements there is no default, so callers must pass null explicitly.
     */
    @Public
    suspend fun aggregateBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTAggregatedBackgroundRecord>?

    @Public
    fun getRecordingService(): OSTRecorder

    /**
     * Unlike the other service getters, this one suspends and may return null.
     */
    @Public
    suspend fun getMotionDataService(): OSTMotionDataService?

    @Public
    fun getWalkingBoutsService(): WalkingBoutsRepository

    /**
     * Returned as a Flow, so callers collect it from a coroutine to receive statistics.
     */
    @Public
    fun backgroundMonitoringStats(): Flow<OSTBackgroundMonitoringStats>

    @Public
    fun onPermissionGranted(permission: String, granted: Boolean)

    @Public
    fun setMeasurementUnits(units: OSTMeasurementSystem)

    @Public
    fun setDeviceToken(token: String)

    fun sync()

    @Internal
    fun testBackgroundRecording()

    /**
     * Returns OSTBackgroundRecord items rather than the aggregated records of
     * aggregateBackgroundRecords.
     */
    @Internal
    suspend fun rawBackgroundRecords(): List<OSTBackgroundRecord>?

    @Internal
    fun setMockIMU(imu: OSTMockIMU)
}
