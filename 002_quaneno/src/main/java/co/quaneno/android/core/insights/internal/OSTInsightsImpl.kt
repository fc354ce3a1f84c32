/*
 * Serves motion insights for the current patient. Measurement insight lookups go straight to the
 * repository using the patient id from the context; success is logged, and failure emits a
 * FAILED_TO_LOAD_INSIGHTS event carrying the error type and message. The motion data service is
 * built on first request, initialized with the patient id and cached, with a mutex guarding its
 * creation.
 */
package co.quaneno.android.core.insights.internal

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.PatientContext
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.insights.InsightsConfig
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.core.insights.OSTInsightsData
import co.quaneno.android.core.insights.OSTMotionDataService
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.onError
import co.quaneno.android.core.onSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Internal implementation of [OSTInsights].
 */
internal class OSTInsightsImpl(
  val patientContext: PatientContext,
  private val motionRepo: MotionIntelligenceRepository,
  private val logger: OSTLogHandler,
  private val networkScope: CoroutineScope,
  val config: InsightsConfig
) : OSTInsights {

  /**
   * Null until the first service request; nothing in this class resets it.
   */
  private var motionDataService: OSTMotionDataService? = null
  private val motionServiceMutex = Mutex()

  /**
   * Wraps the cached or newly built service as a success; there is no error branch here.
   */
  override suspend fun getMotionDataService(): OSTResult<OSTMotionDataService> {
    return createOrReturnMotionDataService().asSuccess()
  }

  override suspend fun getMeasurementInsights(
    uuid: String
  ): OSTResult<OSTInsightsData> {
    return motionRepo
      .getMeasurementInsights(
        patientId = patientContext.oneStepPatientId.value,
        uuid = uuid
      )
      .onSuccess {
        // The success log records only the uuid, not the patient id or the returned data.
        logger.i(
          TAG,
          "getMeasurementInsights",
          mapOf("uuid" to uuid)
        )
      }
      .onError { err ->
        logger.event(
          SdkEvent.FAILED_TO_LOAD_INSIGHTS,
          TAG,
          5,
          extras = mapOf(
            "perception_uuid" to uuid,
            "error_code" to err.cause.type.name,
            "error_message" to (err.cause.message ?: "")
          )
        )
      }
  }

  // Checked again under the lock so that only one service gets created and initialized.
  private suspend fun createOrReturnMotionDataService(): OSTMotionDataService {
    // Fast path: once the field is set, the mutex is never taken.
    return motionDataService ?: motionServiceMutex.withLock {
      // The field is assigned only after initialize returns, so if initialize throws it stays null
      // and the next call tries again.
      return motionDataService ?: MotionDataServiceImpl(
        motionIntelligenceRepository = motionRepo,
        logger = logger,
        networkScope = networkScope,
        config = config
      )
        .apply { initialize(patientContext.oneStepPatientId.value) }
        .also { motionDataService = it }
    }
  }

  companion object {
    /**
     * Used as the tag for both the info log and the failure event.
     */
    private const val TAG = "InsightsImpl"
  }
}
