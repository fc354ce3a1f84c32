package co.quaneno.android.core.motionLab

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.monitoring.OSTNotificationConfigScope
import kotlinx.coroutines.flow.StateFlow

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
