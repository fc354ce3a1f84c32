package co.quaneno.android.core.motionLab

import android.content.Context
import androidx.annotation.VisibleForTesting
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.core.OSTPatientScopeImpl
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.OneStepImpl
import co.quaneno.android.core.PatientContext
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.OSTNotificationConfigScope
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.Recorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.qualifier.named

/**
 * Entry point for recording and measurement work. The documented order is prepareForRecording,
 * then start, then stop, then analyze or uploadWithoutAnalysis. Every call returns an OSTResult,
 * which callers check for success. Time values are in milliseconds. The default analysis timeout
 * of 60_000 is one minute. With the default 500 ms polling interval of analyzeMotionMeasurement,
 * that allows about 120 polls.
 */
interface OSTMotionLab {
    /**
     * These are const vals, so their values are inlined into calling code at compile time. Callers
     * built against an old value keep it until they are recompiled. RECORDER_LIMIT_MILLIS is 30
     * min × 60 s × 1000 ms = 1,800,000. It is also the default durationMillis of start, so
     * changing it changes the default auto-stop as well.
     */
    companion object {
        /**
         * Minimum number of steps required before allowing analysis.
         */
        const val MIN_STEPS_FOR_ANALYSIS: Int = 20

        const val READY_FOR_ANALYSIS_KEY: String = "ready_for_analysis"

        /**
         * Maximum recording duration in milliseconds before auto-stop.
         */
        const val RECORDER_LIMIT_MILLIS: Long = 1800000L
    }

    /**
     * Reactive access to the recorder's lifecycle state.
     */
    val recorderState: StateFlow<OSTRecorderState>

    /**
     * Reactive access to the step count during recording.
     */
    val stepsCount: StateFlow<Int>

    /**
     * Reactive access to the analyser's state.
     */
    val analyserState: StateFlow<OSTAnalyserState>

    /**
     * Reactive access to the current session identifier.
     */
    val currentSessionId: StateFlow<String?>

    /**
     * Reactive access to the current recording window.
     */
    val currentRecordingWindow: StateFlow<OSTRecordingWindow?>

    /**
     * Prepares for recording. Call this before starting a recording.
     * @param activityType The activity type to prepare for.
     * @return `Ok(Boolean)` containing `true` if the SDK is prepared for recording and `false` otherwise.
     */
    suspend fun prepareForRecording(activityType: OSTActivityType): OSTResult<Boolean>

    /**
     * Starts recording with a specified duration.
     * @param activityType The type of activity to record (e.g., walking).
     * @param durationMillis Maximum recording duration in milliseconds before automatic stop (default: 1800000ms = 30min).
     * @param userInputMetadata An optional block of [OSTUserInputMetaDataScope] that adds more
     * information about the recording session.
     */
    suspend fun start(
        activityType: OSTActivityType,
        durationMillis: Long = RECORDER_LIMIT_MILLIS,
        userInputMetadata: (OSTUserInputMetaDataScope.() -> Unit)? = null
    ): OSTResult<Unit>

    /**
     * Reschedules the automatic recording stop to the given duration from now.
     *
     * @param durationMillis New maximum recording duration in milliseconds from now.
     */
    fun rescheduleAutoStop(durationMillis: Long): OSTResult<Unit>

    /**
     * Stops (finishes) an ongoing recording session.
     */
    suspend fun stop(): OSTResult<Unit>

    /**
     * Cancels the current recording session (if any).
     */
    fun reset(): OSTResult<Unit>

    /**
     * Analyzes the recorded data to generate a motion measurement.
     */
    suspend fun analyze(timeout: Long = 60_000L): OSTResult<OSTMotionMeasurement>

    /**
     * Uploads the recorded data without running analysis and returns the resulting [OSTMotionMeasurement].
     */
    suspend fun uploadWithoutAnalysis(): OSTResult<OSTMotionMeasurement>

    /**
     * Returns the current recording limit in milliseconds.
     */
    fun currentRecordingLimit(): OSTResult<Long?>

    /**
     * Adds a marker to the current recording session.
     * @param marker The marker to add.
     */
    fun addMarker(marker: String): OSTResult<Unit>

    /**
     * Reads motion measurements based on specified criteria.
     * @param request Optional block of [OSTTimeRangedDataRequestScope] describing the measurements to read.
     */
    suspend fun readMotionMeasurements(
        request: (OSTTimeRangedDataRequestScope.() -> Unit)? = null
    ): OSTResult<List<OSTMotionMeasurement>>

    /**
     * Reads a single motion measurement by its uuid.
     */
    suspend fun readSingleMotionMeasurement(uuid: String): OSTResult<OSTMotionMeasurement>

    /**
     * Updates metadata of an existing `OSTMotionMeasurement` based on the UUID.
     */
    suspend fun updateMotionMeasurement(
        uuid: String,
        userInputMetaData: (OSTUserInputMetaDataScope.() -> Unit)
    ): OSTResult<Unit>

    /**
     * Triggers analysis of an existing `OSTMotionMeasurement`, using the given `timeout` and polling `interval`.
     */
    suspend fun analyzeMotionMeasurement(
        uuid: String,
        timeout: Long = 60_000L,
        interval: Long = 500L
    ): OSTResult<Unit>

    /**
     * Submits a self-reported test for an existing `OSTMotionMeasurement`, given as `stsRepetitions`
     * or `tugDurationSeconds`.
     */
    suspend fun selfReportMotionMeasurement(
        uuid: String,
        stsRepetitions: Int? = null,
        tugDurationSeconds: Int? = null
    ): OSTResult<Unit>

    /**
     * Deletes a motion measurement by UUID.
     * @param uuid The UUID of the motion measurement to delete.
     * @return A result indicating success or an error.
     */
    fun deleteMotionMeasurement(uuid: String): OSTResult<Unit>

    /**
     * Sets a mock IMU for testing purposes.
     *
     * @param imu The [OSTMockIMU] instance providing simulated motion data.
     */
    fun setMockIMU(imu: OSTMockIMU): OSTResult<Unit>

    /**
     * Enables or disables sensor-enhanced mode.
     *
     * @param enabled Whether to enable sensor-enhanced mode.
     */
    fun setSensorEnhancedMode(enabled: Boolean): OSTResult<Unit>

    /**
     * Sets the measurement system used for displaying measurements (Metric or Imperial).
     * @param measurementSystem The measurement system to be used for displaying measurements.
     */
    fun setMeasurementUnits(measurementSystem: OSTMeasurementSystem): OSTResult<Unit>

    /**
     * Sets the notification shown while recording.
     * @param notificationConfig The optional notification.
     */
    fun setCustomRecordingNotification(notificationConfig: (OSTNotificationConfigScope.() -> Unit)?): OSTResult<Unit>
}

/**
 * Volatile so a write from clearMotionLabInstanceCache, the test seeders or one getMotionLab call
 * is seen by reads on other threads.
 */
@Volatile
private var motionLabInstanceCache: OSTMotionLabImpl? = null

/** Clears the process-wide MotionLab instance cache. */
internal fun clearMotionLabInstanceCache() {
    motionLabInstanceCache = null
}

@VisibleForTesting
internal fun seedMotionLabInstanceCacheForTest(instance: OSTMotionLabImpl?) {
    motionLabInstanceCache = instance
}

@VisibleForTesting
internal fun peekMotionLabInstanceCacheForTest(): OSTMotionLabImpl? = motionLabInstanceCache

/**
 * Returns the MotionLab capability for this receiver. Only an authenticated
 * [OneStepImpl] with a patient context provides one (wraps [OSTMotionLabImpl]);
 * otherwise returns an error result with [OSTError.Type.NotIdentified].
 *
 * The returned instance is cached process-wide. The cache is rebuilt whenever the
 * patient context differs from the cached instance's, or when the caller passes a
 * [config] block whose resolved [MotionLabConfig] differs from the cached
 * instance's config.
 */
fun OneStep.getMotionLab(
    config: (MotionLabConfigScope.() -> Unit)? = null
): OSTResult<OSTMotionLab> = synchronized(this) {
    val sdk = this as? OneStepImpl
        ?: return asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")
    val patientContext = sdk.patientContext?.value
        ?: return asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")

    // Always resolved, but only compared when a config block was passed; with no block it is just
    // the default config.
    val newConfig = MotionLabConfigScope().apply { config?.invoke(this) }.asMotionLabConfig()
    // Reuse the cached instance when the patient context matches and either no config
    // block was passed or it resolves to the cached config. `null` config means "give me
    // whatever is cached" — never reconfigure on a no-arg call.
    motionLabInstanceCache?.let { cached ->
        val sameContext = cached.patientContext == patientContext
        // A no-arg call reuses the cached instance even if it was built with a non-default config.
        val sameConfig =
            config == null || cached.config == newConfig
        if (sameContext && sameConfig) {
            // Registration is repeated on every cache hit, under the same class key used for a
            // fresh instance.
            sdk.registerSyncSubscriber(OSTMotionLabImpl::class, cached)
            sdk.registerLogoutSubscriber(OSTMotionLabImpl::class, cached)
            return@synchronized asSuccess(cached)
        }
    }

    val impl = createInstance(patientContext, config ?: {})
    // The cache is replaced before registering, so the previous instance is no longer returned by
    // later calls.
    motionLabInstanceCache = impl
    sdk.registerSyncSubscriber(OSTMotionLabImpl::class, impl)
    sdk.registerLogoutSubscriber(OSTMotionLabImpl::class, impl)
    asSuccess(impl)
}

/**
 * Scope-bound factory — returns the instance cached in this scope, creating a new one
 * when none is cached or when [config] resolves to a different [MotionLabConfig].
 */
fun OSTPatientScope.getMotionLab(
    config: (MotionLabConfigScope.() -> Unit)? = null
): OSTMotionLab = synchronized(this) {
    // Any OSTPatientScope that is not OSTPatientScopeImpl makes this cast throw
    // ClassCastException.
    val impl = this as OSTPatientScopeImpl
    val cached = impl.cache[OSTMotionLab::class] as? OSTMotionLabImpl
    // Reconfigure if the new config block resolves to a different
    // MotionLabConfig than the cached instance is using.
    val newConfig = config
        ?.let { MotionLabConfigScope().apply(it).asMotionLabConfig() }
    // A null config with a cached instance always reuses it; with nothing cached, defaults are
    // used.
    val reconfigure = newConfig != null && cached != null && newConfig != cached.config
    cached
        ?.takeIf { !reconfigure }
        ?: run {
            val fresh = createInstance(
                patientContext = impl.patientContext,
                config = config ?: {}
            )
            impl.cache[OSTMotionLab::class] = fresh
            // Only the sync subscriber is registered here, unlike the OneStep overload, which also
            // registers for logout.
            impl.shared.registerSyncSubscriber(OSTMotionLabImpl::class, fresh)
            fresh
        }
}

private fun createInstance(
    patientContext: PatientContext,
    config: MotionLabConfigScope.() -> Unit
): OSTMotionLabImpl {
    val koin = KoinInstance.koin
    val context = koin.get<Context>()
    val recorder = koin.get<Recorder>()
    val preferenceManager = koin.get<PreferenceManager>()
    val measurementRepository = koin.get<MotionMeasurementRepository>()
    val syncer = koin.get<SyncScheduler>()
    val logHandler = koin.get<OSTLogHandler>()
    val appScope = koin
        .get<CoroutineScope>(named("appScope"))

    // The config block runs again here, so it must resolve to the same config it did during the
    // cache comparison.
    val configScope = MotionLabConfigScope().apply(config)

    return OSTMotionLabImpl(
        patientContext = patientContext,
        context = context,
        recorder = recorder,
        preferenceManager = preferenceManager,
        motionMeasurementRepository = measurementRepository,
        syncScheduler = syncer,
        logger = logHandler,
        sdkScope = appScope,
        config = configScope.asMotionLabConfig()
    )
}
