package co.quaneno.android.core.external.services

import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import co.quaneno.android.core.internal.utils.Annotations
import kotlinx.coroutines.flow.StateFlow

/**
 * OSTRecorder is the main interface for controlling motion data recording and analysis.
 * 
 * The recorder captures data from device sensors to track movement and counts steps.
 */
@Annotations.Public
interface OSTRecorder {

    /**
     * These are const vals, so their values are compiled into calling code, and changing one
     * requires callers to be rebuilt.
     */
    companion object {
        const val READY_FOR_ANALYSIS_KEY = "ready_for_analysis"
        /**
         * This is a step count. Since it is public and inlined, raising or lowering it changes the
         * threshold every caller compiled against.
         */
        const val MIN_STEPS_FOR_ANALYSIS = 20
    }

    /** Current state of the recorder. */
    @get:Annotations.Public
    val recorderState: StateFlow<OSTRecorderState>

    /** Current number of steps detected during recording. */
    @get:Annotations.Public
    val stepsCount: StateFlow<Int>

    /** Current state of measurement analysis. */
    @get:Annotations.Public
    val analyserState: StateFlow<OSTAnalyserState>

    /**
     * Prepares the recorder for recording.
     *
     * @param activityType The type of activity being recorded
     * @return true if preparation was successful
     */
    @Annotations.Public
    suspend fun prepareForRecording(activityType: OSTActivityType): Boolean

    /**
     * Starts recording motion data.
     *
     * @param activityType The type of activity being recorded
     * @param duration Optional duration in milliseconds
     * @param sensorEnhancedMode Whether to record in sensor enhanced mode
     * @param userInputMetadata Optional user demographic information
     * @param customMetadata Optional custom metadata attached to the recording
     */
    @Annotations.Public
    suspend fun start(
        activityType: OSTActivityType,
        duration: Long? = null,
        sensorEnhancedMode: Boolean = false,
        userInputMetadata: OSTUserInputMetaData? = OSTUserInputMetaData(),
        customMetadata: Map<String, Any>? = emptyMap()
    )

    /** Stops the currently active recording session. */
    @Annotations.Public
    suspend fun stop()


    /** Resets the recorder. */
    @Annotations.Public
    fun reset()

    /**
     * Analyzes the recorded data to compute motion parameters.
     *
     * @param timeout Optional analysis timeout in milliseconds
     * @return OSTMotionMeasurement containing calculated parameters
     */
    @Annotations.Public
    suspend fun analyze(timeout: Long = 60000L): OSTMotionMeasurement?

    /**
     * Gets the current maximum recording duration in milliseconds.
     *
     * @return Maximum recording duration in milliseconds
     */
    @Annotations.Public
    fun currentRecordingLimit(): Long

    /**
     * Marks a specific point in the recording with a label.
     *
     * @param marker Label for the marker
     */
    @Annotations.Public
    fun addMarker(marker: String)
}
