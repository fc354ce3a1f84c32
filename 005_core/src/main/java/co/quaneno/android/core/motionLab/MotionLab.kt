package co.quaneno.android.core.motionLab

import co.quaneno.android.core.OSTActivityType
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.TimeUnit

/**
 * Facilitates motion measurement recording and analysis.
 */
interface MotionLab {

    /**
     * Emits recording state updates
     */
    val recorderState: StateFlow<OSTRecorderState>

    /**
     * Step count of the current recording
     */
    val stepsCount: StateFlow<Int>


    /**
     * Emits analyser state updates
     */
    val analyserState: StateFlow<OSTAnalyserState>

    /**
     * The current measurement session id
     */
    val currentSessionId : StateFlow<String?>


    /**
     * Prepares for recording a new session of the specified activity type.
     *
     * @param activityType the type of activity to prepare to record.
     * @return true if the preparation was successful, false otherwise.
     */
    suspend fun prepareForRecording(activityType: OSTActivityType) : Boolean


    /**
     * Starts an activity recording.
     *
     * @param activityType the type of activity to record.
     *
     * @param durationMillis Duration of recording in milliseconds.
     * If no duration is provided a default duration of 30mins is used - [RECORDER_LIMIT_MILLIS]
     *
     * @param userInputMetadata OSTUserInputMetaData as defined by the integrator.
     *
     * @param customMetadata Arbitrary custom metadata
     */
    suspend fun start(
        activityType: OSTActivityType,
        durationMillis: Long = RECORDER_LIMIT_MILLIS,
        userInputMetadata: OSTUserInputMetaData? = OSTUserInputMetaData(),
        customMetadata: Map<String, Any>? = mapOf()
    )

    /**
     * Ends the recording if there is one going on.
     */
    suspend fun stop()

    /**
     * Resets the current recording session state
     */
    fun reset()

    /**
     * Analyzes the recording and returns the resulting measurement.
     *
     * @param timeout Amount of time in milliseconds to wait for the analysis, one minute by default.
     */
    suspend fun analyze(timeout: Long = TimeUnit.MINUTES.toMillis(1)) : OSTMotionMeasurement

    /**
     * The current recording time limit in milliseconds
     */
    fun currentRecordingLimit() : Long




    // MARKERS


    /**
     * Adds a marker to the recording
     */
    fun addMarker(marker: String)


    // BATCH FUNCTIONS

    // lists the stored measurements, optionally limited to a time range
    suspend fun readMotionMeasurements(request: OSTTimeRangedDataRequest? = null): List<OSTMotionMeasurement>

    // reads a particular measurement by uuid
    suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement

    // updates the user input meta data of a measurement
    suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData)

    // analyzes a stored measurement, checking at the given interval until the timeout passes
    suspend fun analyzeMotionMeasurement(uuid: String, timeout: Long = TimeUnit.MINUTES.toMillis(1), interval: Long = 500)

    /**
     * Unlike the other batch functions this is not suspend, so callers cannot await the deletion
     * through this call.
     */
    fun deleteMotionMeasurement(uuid: String)



    // SETTINGS FUNCTIONS

    /**
     * Turns sensor enhanced mode on or off.
     */
    fun setSensorEnhancedMode(enabled: Boolean)


    /**
     * Sets the [OSTMeasurementSystem] used for returned measurement units.
     */
    fun setMeasurementUnits(measurementSystem: OSTMeasurementSystem)


    /**
     * Sets the [OSTMockIMU] to be used.
     */
    fun setMockIMU(imu: OSTMockIMU)


    /**
     * These constants belong to the interface, so they are shared by every implementation and
     * caller. RECORDER_LIMIT_MILLIS is the default durationMillis of start, so changing it changes
     * every call that leaves the duration out.
     */
    companion object {
        const val MIN_STEPS_FOR_ANALYSIS = 20

        const val READY_FOR_ANALYSIS_KEY = "ready_for_analysis"
        // 30 min * 60 s * 1000 ms = 1,800,000 ms. The L suffix makes the last multiplication, and
        // so the constant, a Long, which matches the Long durationMillis parameter.
        const val RECORDER_LIMIT_MILLIS = 30 * 60 * 1000L
    }

}
