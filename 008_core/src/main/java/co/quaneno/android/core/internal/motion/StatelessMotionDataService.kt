/*
 * Requests insights for one motion measurement without server-side retention, by sending locally
 * stored history along with the request. getInsights finds the target measurement and uses its
 * timestamp (or the current time) as a cutoff. It then loads up to PAST_MEASUREMENTS_LIMIT earlier
 * measurements, newest first, and the day-window background aggregates. Both lists are mapped to
 * the wire models and bundled with a patient profile read from preferences. The bundle goes to
 * motionRepository.getStatelessInsights, failures are logged, and the repository result is
 * returned as-is.
 */
package co.quaneno.android.core.internal.motion

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTInsights
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.OSTTimeRangeFilter
import co.quaneno.android.core.external.models.aggregate.Order
import co.quaneno.android.core.external.models.aggregate.TimeRangeSlicer
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.remote.models.PatientData
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.NoRetentionDataRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.SDKMeasurement
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.SdkDailyBackgroundMeasurement
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.toDateString
import co.quaneno.android.core.internal.utils.toStringFormat
import kotlinx.coroutines.CoroutineScope
import java.util.TimeZone

/**
 * Shared dependencies are forwarded to MotionDataServiceImpl, while the measurement and background
 * repositories are kept here for building the request payload.
 */
internal class StatelessMotionDataService(
    motionRepository: MotionRepository,
    private val motionMeasurementRepository: MotionMeasurementRepository,
    private val bgRepository: BgRepository,
    logger: OSTLogHandler,
    preferenceManager: PreferenceManager,
    networkScope: CoroutineScope,
) : MotionDataServiceImpl(
    motionRepository = motionRepository,
    preferenceManager = preferenceManager,
    networkScope = networkScope,
    logger = logger,
) {

    /**
     * simpleName is nullable, so the Elvis fallback keeps the tag non-null.
     */
    override val TAG = StatelessMotionDataService::class.simpleName ?: "StatelessMotionDataService"

    /**
     * Reads preferences on every call, so each request carries the profile values current at that
     * moment.
     */
    private fun buildPatientProfile(): PatientData {
        val sex = preferenceManager.sex
        val dateOfBirth = preferenceManager.dateOfBirth
        // Age from date of birth wins; if dateOfBirth is null or toAgeOrNull yields null, the
        // stored age is used instead.
        val age = dateOfBirth?.let { it.toAgeOrNull() } ?: preferenceManager.age

        val patientData = PatientData(
            sex = sex,
            age = age,
            surgeries = preferenceManager.mainSurgeryInfo(),
            firstName = preferenceManager.firstName,
            lastName = preferenceManager.lastName,
            timezone = TimeZone.getDefault().id,
        )
        return patientData
    }

    override suspend fun getInsights(uuid: String): OSTResult<OSTInsights> {
        val targetMotion = motionMeasurementRepository.getMotionMeasurementById(uuid)
        // Epoch-millisecond cutoff; an unknown uuid falls back to now, so the history becomes the
        // most recent measurements.
        val requestTime = targetMotion?.timestamp?.time ?: System.currentTimeMillis()
        // Up to PAST_MEASUREMENTS_LIMIT measurements before the cutoff, ordered newest first.
        val pastMotionRequest = TimeRangedDataRequest(
            limit = PAST_MEASUREMENTS_LIMIT,
            order = Order.DESCENDING,
            timeRangeFilter = OSTTimeRangeFilter.before(requestTime)
        )
        val pastTenMeasurements =
            motionMeasurementRepository.getMotionMeasurements(pastMotionRequest)
        // daily aggregated background records
        val backgroundRecords = bgRepository.aggregatedBackgroundRecords(
            AggregatedTimedDataRequest(window = TimeRangeSlicer.DAY)
        )

        val motionMeasurements = pastTenMeasurements.map { toStatelessMotionMeasurement(it) }
        val backgroundMeasurements = backgroundRecords.map { toStatelessBackgroundRecord(it) }

        val clientInfo = buildPatientProfile()

        // The payload pairs measurement history, daily background data and the patient profile in
        // one request.
        val request =
            NoRetentionDataRequest(motionMeasurements, backgroundMeasurements, clientInfo)
        val result = motionRepository.getStatelessInsights(uuid, request)
        // The Success branch is intentionally empty; only failures produce a log entry.
        when (result) {
            is OSTResult.Success -> {
            }

            is OSTResult.Error -> {
                val exception = result.exception
                logger.e(
                    tag = TAG,
                    message = "failed_to_load_insights",
                    throwable = exception,
                    extras = mapOf(
                        "sampleUuid" to uuid,
                        "error_type" to exception.javaClass.simpleName,
                        "service_type" to "stateless"
                    )
                )
            }
        }
        // The result is returned unchanged in both branches, so callers handle errors themselves.
        return result
    }

    /**
     * Nullable error and resultState map to null codes and values; type uses its serializedName
     * rather than the enum name.
     */
    private fun toStatelessMotionMeasurement(motionMeasurement: OSTMotionMeasurement): SDKMeasurement {
        return SDKMeasurement(
            uuid = motionMeasurement.id,
            error = motionMeasurement.error?.code,
            resultState = motionMeasurement.resultState?.value,
            timestampLocal = motionMeasurement.timestamp.toStringFormat(),
            type = motionMeasurement.type.serializedName,
            metadata = motionMeasurement.metadata,
            params = motionMeasurement.params.map { (k, v) ->
                k.columnName to v.toFloat()
            }.toMap()
        )
    }

    private fun toStatelessBackgroundRecord(record: OSTAggregatedBackgroundRecord): SdkDailyBackgroundMeasurement {
        return SdkDailyBackgroundMeasurement(
            dateLocal = record.startTime.toDateString(dateFormat = "yyyy-MM-dd"),
            parameters = record.params.map { (type, value) -> type.columnName to value.toFloat() }
                .toMap()
        )
    }
}
