/*
 * Runs one motion recording test from start to result. It builds the get-ready, recording and
 * analysing screen states, drives the prepare countdown or spoken instructions, and starts and
 * stops the motion lab recorder. It then analyses or uploads the recording and hands the outcome
 * to the host's onMeasurementResult or onError callbacks. setConfiguration comes before initState,
 * which starts the recorder-state collector whose STOPPED state moves the screen to ANALYZING. Job
 * fields keep each coroutine so stop, clearJobs and the UI timeout can cancel it. It also holds
 * the hallway input, balance session data and toolbar state.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import android.os.SystemClock
import android.util.Log

import androidx.annotation.RawRes
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTErrorImpl
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.getOr
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTAnalysisError
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTMotionLab
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTRecorderState
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.data.WalkDuration
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.audio.AudioPlayer
import co.quaneno.android.uikit.features.audio.TTSPlayer
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceCondition
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPrepareData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPrepareDuration
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.effectiveTitle
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTRecordingInstruction
import co.quaneno.android.uikit.features.recordFlow.screensData.HallwayDistanceScreenState
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.recordFlow.screensData.filterHallwayDigits
import co.quaneno.android.uikit.features.recordFlow.screensData.hallwayRange
import co.quaneno.android.uikit.features.recordFlow.screensData.hallwayRecommended
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import co.quaneno.android.uikit.utils.ResourceProvider
import co.quaneno.android.uikit.utils.toDisplayTime
import co.quaneno.android.uikit.utils.useImperialSystem

import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

class MotionRecorderViewModel(
    internal val resourceProvider: ResourceProvider,
    private val audioPlayer: AudioPlayer,
    private val ttsPlayer: TTSPlayer,
    private val preferenceManager: CorePreferences,
    private val analyticsTracker: RecordFlowAnalyticsTracker,
) : ViewModel() {
    /**
     * Starts with the default walk configuration and is replaced by setConfiguration. Other
     * members read configuration.value at each call, so later changes apply to the next call.
     */
    var configuration = mutableStateOf(OSTRecordingConfiguration.defaultWalk(resourceProvider.context))
    val currentError = mutableStateOf<RecordError?>(null)
    private val _onInitializationError = Channel<Unit>(Channel.CONFLATED)
    val onInitializationError = _onInitializationError.receiveAsFlow()

    /**
     * A conflated channel keeps only the latest signal, so send never suspends and a signal sent
     * before the screen collects is held for it.
     */
    private val _onUiTimeoutExit = Channel<Unit>(Channel.CONFLATED)
    val onUiTimeoutExit = _onUiTimeoutExit.receiveAsFlow()

    /**
     * Prefers the motion lab of the active scope, then falls back to the SDK's. If getMotionLab
     * fails, getOr gives null, and callers use it through null-safe calls.
     */
    var recordingService: OSTMotionLab? =
        UiKitServiceLocator.activeScope?.getMotionLab()
            ?: UiKitServiceLocator.oneStepSdk?.getMotionLab()?.getOr(null as OSTMotionLab?)
    /**
     * Gives the limit in whole minutes as text using integer division: 600000 ms becomes 600 s and
     * then "10", and 90000 ms gives "1". A failed read becomes "0", and a missing service gives
     * null.
     */
    val recordingLimit: String? = recordingService?.currentRecordingLimit()
        ?.getOr(0L)
        ?.div(1000)
        ?.div(60)
        ?.toInt()?.toString()

    /**
     * Step counts from the service pass through only while isRecording is true; without a service
     * the value is a constant 0. Eagerly starts collecting in viewModelScope at construction,
     * seeded with the service's current count.
     */
    val stepCount: StateFlow<Int> = (
        recordingService?.stepsCount?.filter {
            isRecording
        } ?: flowOf(0)
    ).stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        recordingService?.stepsCount?.value ?: 0
    )
    /**
     * Text shown by the timer: countdown seconds during get-ready, then the formatted recording
     * time written by updateTimeTicker.
     */
    val timerValue = mutableStateOf("")
    val subtitle = mutableStateOf<String?>(null)
    /**
     * Built from the default configuration at construction; updateState replaces it for each
     * stage.
     */
    val recodingScreenState = mutableStateOf<RecordingScreenData>(getReadyState())
    /**
     * Host callbacks that both default to no-ops. onError is reached only through reportError.
     */
    var onMeasurementResult: (measurement: OSTMotionMeasurement?) -> Unit = {}
    var onError: (error: OSTAnalyserError, activityType: OSTActivityType) -> Unit = { _, _ -> }
    /**
     * Set by reportError and cleared at the start of each analyse(), so at most one error is
     * delivered per analysis.
     */
    private var errorReported = false
    var motionMeasurement = mutableStateOf<OSTMotionMeasurement?>(null)
    /**
     * Read once when the view model is created; it selects the audio files and the speech locale.
     */
    val language = OSTTheme.effectiveLocale.language

    /**
     * Recording duration in seconds, taken from the configuration. -1 means the 30-minute cap and
     * 0 the 60-second default (see configuredDurationMs).
     */
    private var timeout: Int = 60
    private var note: String? = null
    /**
     * A shared list that is edited in place by addTags, removeTags and clearTags and passed to the
     * recorder at start.
     */
    private var tags = mutableListOf<String>()
    private var assistiveDevice: OSTAssistiveDevice? = null
    /**
     * Collects entries from setCustomMetadata plus the values added before each start. Entries
     * stay across tests unless removed, and only the balance conditions entry is removed here.
     */
    private val customMetadata = mutableMapOf<String, Any>()

    /**
     * Sent as session_uuid with each static balance recording. The ids of the measurements saved
     * in the session collect in sessionMeasurementIds.
     */
    val sessionUuid: String = UUID.randomUUID().toString()
    private val sessionMeasurementIds = mutableListOf<String>()

    /**
     * The most recent measurement passed to onBalanceConditionSaved.
     */
    private var lastSavedBalanceMeasurement: OSTMotionMeasurement? = null
    /**
     * The condition selected for the next static balance test; it feeds both the get-ready text
     * and the recording metadata.
     */
    private var currentBalanceCondition: OSTBalanceCondition? = null
    fun getLastSavedBalanceMeasurement() = lastSavedBalanceMeasurement
    fun getCurrentBalanceCondition() = currentBalanceCondition

    /**
     * Set to true only after the recorder start returns, and cleared by
     * stopRecordingAndWaitForDone or the ANALYZING stage. It gates step counts, the timer loop and
     * stop requests.
     */
    private var isRecording = false
    /**
     * Wall-clock start and length of the get-ready countdown, used to report the seconds left when
     * the user starts early.
     */
    private var readyCountdownStartedAtMs: Long = 0L
    private var readyCountdownTotalSec: Int = 0
    private var recordingStartedAtMs: Long = 0L
    /**
     * Monotonic time at which the RECORDING stage was entered. startRecording subtracts it to
     * shorten the auto-stop by the time spent waiting for an early-started sensor.
     */
    private var goAtRealtimeMs: Long = 0L

    /**
     * Each coroutine is kept so it can be cancelled on its own, and clearJobs cancels all of
     * these.
     */
    private var readyTimeJob: Job? = null
    private var recordingJob: Job? = null
    private var recordingStateJob: Job? = null
    private var analysingJob: Job? = null
    private var analyseStateJob: Job? = null
    /**
     * Internal so AnalyserStateCollector can cancel it once a result or failure arrives.
     */
    internal var uiTimeoutJob: Job? = null
    private var ttsInstructionsJob: Job? = null
    private var stepMonitorJob: Job? = null

    /**
     * Set by the screen through setForegroundState; analyse() waits until it is true before
     * analysing or uploading.
     */
    private val appInForeground = MutableStateFlow(false)
    private var hasPlayedReadyForAnalysisAudio = false
    /**
     * Length entered for the current test, in feet or meters according to the current unit
     * setting; null when the user skipped.
     */
    private var hallwayLengthForCurrentTest: Int? = null
    /**
     * The saved length converted to the displayed unit, used to prefill the input in
     * setConfiguration.
     */
    private var savedHallwayLength: Int? = null
    /**
     * Built once at construction without the activity type; rebuildHallwayState later recomputes
     * the recommended value with it.
     */
    val hallwayDistanceState =
        mutableStateOf(
            HallwayDistanceScreenState(
                title = resourceProvider.getString(R.string.enter_hallway_length),
                subtitle = resourceProvider.getString(R.string.hallway_length_hint),
                unitText =
                    resourceProvider.getString(
                        if (isImperialSystem()) R.string.unit_feet else R.string.unit_meters,
                    ),
                inputValue = "",
                errorText = null,
                canContinue = false,
                showShortHallwayDialog = false,
                recommendedValue = hallwayRecommended(isImperialSystem()),
                suppressShortHallwayWarning = suppressShortHallwayWarning,
            ),
        )

    var showToolbar = mutableStateOf(true)
    var toolbarData = mutableStateOf(ToolBarData())
    /**
     * Remembers the icon from the last setToolBarData so showBackButton can restore it after
     * hiding it.
     */
    private val startIcon = mutableStateOf<IconData?>(null)

    /**
     * Six-minute walks use their own key, and every other activity type shares the two-minute key.
     */
    private val suppressShortHallwayKey: String
        get() =
            if (configuration.value.activityType == OSTActivityType.SIX_MINUTE_WALK) {
                KEY_SUPPRESS_SHORT_HALLWAY_6MIN
            } else {
                KEY_SUPPRESS_SHORT_HALLWAY_2MIN
            }

    /**
     * Backed by the local customAttributes map. The setter writes a new map with the key replaced,
     * then sends the same key and value to the SDK in a separate coroutine whose failure is only
     * logged.
     */
    private var suppressShortHallwayWarning: Boolean
        get() = preferenceManager.customAttributes.asBoolFlag(suppressShortHallwayKey)
        set(value) {
            val key = suppressShortHallwayKey
            preferenceManager.customAttributes = preferenceManager.customAttributes + (key to value)
            viewModelScope.launch { ShortHallwayWarningSaver(key, value).save() }
        }

    // With an active patient scope the hallway length comes from the configuration
    // and is not stored in the local preferences.
    private val hasActivePatientScope: Boolean
        get() = UiKitServiceLocator.activeScope != null

    /**
     * Uses the same split as suppressShortHallwayKey, for the stored length.
     */
    private val hallwayLengthKey: String
        get() =
            if (configuration.value.activityType == OSTActivityType.SIX_MINUTE_WALK) {
                KEY_HALLWAY_LENGTH_6MIN
            } else {
                KEY_HALLWAY_LENGTH_2MIN
            }

    /**
     * The stored length in meters, read through asFloatFlag so both a number and a numeric string
     * work. Assigning null is ignored, so nothing here clears it.
     */
    private var savedHallwayLengthMeters: Float?
        get() = preferenceManager.customAttributes.asFloatFlag(hallwayLengthKey)
        set(value) {
            value?.let { meters ->
                val key = hallwayLengthKey
                preferenceManager.customAttributes = preferenceManager.customAttributes + (key to meters)
                viewModelScope.launch { HallwayLengthSaver(key, meters).save() }
            }
        }

    init {
        Log.d(TAG, "init")
    }

    fun setCurrentError(error: RecordError?) {
        currentError.value = error
    }

    fun setForegroundState(isForeground: Boolean) {
        appInForeground.value = isForeground
    }

    fun setToolBarData(data: ToolBarData) {
        toolbarData.value = data
        startIcon.value = data.startIcon
    }

    fun showToolbar(show: Boolean) {
        showToolbar.value = show
    }

    fun showBackButton(show: Boolean) {
        toolbarData.value = toolbarData.value.copy(startIcon = if (show) startIcon.value else null)
    }

    fun setToolBarTitleFromConfiguration() {
        setToolBarTitleText(configuration.value.effectiveTitle(resourceProvider.context))
    }

    private fun setToolBarTitleText(title: String) {
        toolbarData.value =
            toolbarData.value.copy(
                title = TextData(title, 18.sp, FontWeight.Normal),
            )
    }

    /**
     * A null resource id clears the title.
     */
    fun setToolBarTitle(title: Int?) {
        toolbarData.value =
            toolbarData.value.copy(
                title = title?.let { TextData(resourceProvider.getString(it), 18.sp, FontWeight.Normal) },
            )
    }

    /**
     * Runs before initState. It turns voice-over on or off for both players and prefills the
     * hallway input from the configured length under a patient scope, or from the locally saved
     * one otherwise.
     */
    fun setConfiguration(configuration: OSTRecordingConfiguration) {
        this.configuration.value = configuration
        audioPlayer.enable(configuration.playVoiceOver)
        ttsPlayer.enable(configuration.playVoiceOver)

        val meters =
            if (hasActivePatientScope) {
                configuration.hallwayLengthMeters
            } else {
                savedHallwayLengthMeters
            }
        // Converts to the displayed unit and rounds: 30.0 m becomes 98 ft (30 × 3.28084 = 98.43),
        // or stays 30 in metric. A null length leaves the input empty.
        savedHallwayLength = meters?.let { m ->
            if (isImperialSystem()) (m * 3.28084f).roundToInt() else m.roundToInt()
        }
        rebuildHallwayState(inputValue = savedHallwayLength?.toString().orEmpty())
    }

    // Initialize state of the screen. Resetting state allows safe navigation.
    fun initState() {
        // Clear any leftover subtitle from a previous test
        subtitle.value = null
        hasPlayedReadyForAnalysisAudio = false
        // Cleared so startSensorOnly can start the recorder again for this test.
        sensorStartJob = null

        // Safety: reset recorder if it's in a dirty state from previous test
        val currentState = recordingService?.recorderState?.value
        // Any state other than INITIALIZED, including one left by a previous test, triggers a
        // reset; with no service the reset call is skipped.
        if (currentState != OSTRecorderState.INITIALIZED) {
            Log.w(TAG, "initState called with recorder in $currentState state, resetting")
            recordingService?.reset()
        }

        // Set duration from configuration
        configuration.value.duration?.let {
            changeDuration(
                it,
            )
        } // sets custom timer value for this activity

        // Check if we need to show prepare screen
        if (configuration.value.prepareScreenData == null ||
            (configuration.value.prepareScreenData as? OSTPrepareData.Duration)?.prepareDuration ==
            OSTPrepareDuration.NONE
        ) {
            // No prepare data, or a Duration of NONE, goes straight to recording; Tts data and
            // other Duration values show the get-ready stage.
            updateState(RecordingScreenData.RecordScreenStage.RECORDING)
        } else {
            updateState(RecordingScreenData.RecordScreenStage.GET_READY)
        }
        // Started after the stage is chosen; its STOPPED handler is what moves the screen to
        // ANALYZING.
        collectRecordingState()
    }

    // Update state of UI
    private fun updateState(stage: RecordingScreenData.RecordScreenStage) {
        // Each stage replaces recodingScreenState and starts that stage's work. ANALYZING is
        // entered from the recorder's STOPPED state, and RECORDING from the countdown, TTS
        // completion or the start-now button.
        when (stage) {
            RecordingScreenData.RecordScreenStage.ANALYZING -> {
                // Clearing isRecording ends updateTimeTicker's loop and stops step counts from
                // reaching stepCount.
                isRecording = false
                recordingJob?.cancel()
                // The stop sound is skipped while another clip is playing, so that clip is not cut
                // off.
                if (configuration.value.playVoiceOver && !audioPlayer.isPlaying) {
                    audioPlayer.playAudio(
                        when (language) {
                            "he", "iw" -> R.raw.recording_stopped_iw
                            "ro", "ru", "uk" -> R.raw.recording_stopped_ru
                            else -> R.raw.recording_stopped
                        },
                    )
                }

                recodingScreenState.value = analysingState()
                analyse()
            }

            RecordingScreenData.RecordScreenStage.GET_READY -> {
                // Prepare for recording.
                viewModelScope.launch {
                    // Runs in its own coroutine and does not hold up the countdown. A failed or
                    // missing result counts as not prepared and is only logged.
                    val prepared = recordingService?.prepareForRecording(configuration.value.activityType)?.getOr(null) ?: false
                    if (!prepared) {
                        Log.w(TAG, "Failed to prepare for recording: app may be in background")
                    }
                }

                configuration.value.prepareScreenData?.let { prepareScreenData ->
                    val currentConfiguration = configuration.value
                    // Default instructions, replaced by the TTS text when the Tts data asks to
                    // show it.
                    var instructionText =
                        resourceProvider.getString(R.string.dual_task_prepare_instructions)
                    when (prepareScreenData) {
                        is OSTPrepareData.Tts -> {
                            audioPlayer.stopCurrentAudio()
                            // Empty TTS text falls back to speaking the default instruction text.
                            val effectiveText = prepareScreenData.ttsSpeechText.ifEmpty { null }
                            if (prepareScreenData.showInstructions && prepareScreenData.ttsSpeechText.isNotEmpty()) {
                                // Show the TTS text as the instructions
                                instructionText = prepareScreenData.ttsSpeechText
                            }
                            ttsPlayer.speak(effectiveText ?: instructionText, speechLocale)
                            // Recording begins when speech finishes. The listener removes itself
                            // so a later utterance does not start recording again.
                            ttsPlayer.setOnDoneListener {
                                // TTS instructions done -> start recording
                                updateState(RecordingScreenData.RecordScreenStage.RECORDING)
                                ttsPlayer.setOnDoneListener(null)
                            }
                        }

                        is OSTPrepareData.Duration -> {
                            if (currentConfiguration.playVoiceOver) {
                                audioPlayer.stopCurrentAudio()
                                when (prepareScreenData.prepareDuration) {
                                    OSTPrepareDuration.FIVE_SECONDS -> {
                                        audioPlayer.playAudio(
                                            if (language == "he" || language == "iw") {
                                                R.raw.countdown_from_5_iw
                                            } else {
                                                R.raw.countdown_from_5
                                            },
                                        )
                                    }

                                    OSTPrepareDuration.TEN_SECONDS -> {
                                        audioPlayer.playAudio(
                                            when (language) {
                                                "he", "iw" -> R.raw.countdown_from_10_iw
                                                "ro", "ru", "uk" -> R.raw.countdown_from_10_ru
                                                else -> R.raw.countdown_from_10
                                            },
                                        )
                                    }

                                    OSTPrepareDuration.NONE -> Unit
                                }
                            }
                            // The countdown job, not the audio, decides when recording starts.
                            startTimerJob(prepareScreenData)

                            // TUG: start sensor during countdown, before recording UI
                            if (currentConfiguration.activityType == OSTActivityType.TUG) {
                                // For TUG the recorder starts at the beginning of the countdown.
                                // startRecording later waits for that start and trims the
                                // auto-stop.
                                startSensorOnly()
                            }
                        }
                    }

                    recodingScreenState.value =
                        when (currentConfiguration.activityType) {
                            // Only the subtraction dual-task walk shows the instruction text;
                            // other types show the standard get-ready screen.
                            OSTActivityType.DUAL_TASK_WALK_SUBTRACT -> getReadyDualTaskState(instructionText)
                            else -> getReadyState()
                        }
                } ?: run {
                    // No prepare screen data — skip the GET_READY countdown and begin recording immediately.
                    updateState(RecordingScreenData.RecordScreenStage.RECORDING)
                }
            }

            RecordingScreenData.RecordScreenStage.RECORDING -> {
                // Taken first so the GO offset in startRecording counts from this moment.
                goAtRealtimeMs = SystemClock.elapsedRealtime()
                // Stops the countdown when recording is entered before it ends, as with the
                // start-now button, so the countdown cannot enter RECORDING a second time.
                readyTimeJob?.cancel()
                audioPlayer.stopCurrentAudio()
                recodingScreenState.value = recordingState()
                startRecording()
            }
        }
    }

    private fun getReadyDualTaskState(instructions: String): RecordingScreenData {
        return DataFactory.getReadyDualTaskScreenData(
            resourceProvider = resourceProvider,
            instructions = instructions,
        )
    }

    /**
     * The description depends on the activity type. For static balance, a seated stance picks the
     * chest text, and any other or missing condition picks the pocket-strap text.
     */
    private fun getReadyState(): RecordingScreenData {
        val description =
            when (configuration.value.activityType) {
                OSTActivityType.ROM_KNEE_EXT -> {
                    resourceProvider.getString(R.string.place_the_phone_against_the_thigh)
                }
                OSTActivityType.STATIC_BALANCE -> {
                    val condition = currentBalanceCondition
                    if (condition?.codeFor("stance") == "seated") {
                        resourceProvider.getString(R.string.static_balance_hold_chest)
                    } else {
                        resourceProvider.getString(R.string.static_balance_place_pocket_strap)
                    }
                }
                OSTActivityType.GENERIC_RECORDING -> {
                    resourceProvider.getString(R.string.generic_recording_place_phone)
                }
                else -> resourceProvider.getString(R.string.place_the_phone_in_position)
            }
        return DataFactory.getReadyScreenData(
            resourceProvider = resourceProvider,
            instructions = description,
            timerValue = timerValue.value,
        ) {
            // Seconds left when start-now is tapped: a 10 s countdown begun 3.5 s ago reports 6.5,
            // and the value never drops below 0.
            val remaining = (readyCountdownTotalSec - (System.currentTimeMillis() - readyCountdownStartedAtMs) / 1000.0)
                .coerceAtLeast(0.0)
            analyticsTracker.trackStartMeasurementNowClicked(configuration.value.activityType, remainingSeconds = remaining)
            timerValue.value = "0"
            updateState(RecordingScreenData.RecordScreenStage.RECORDING)
        }
    }

    // Recording state
    private fun recordingState(): RecordingScreenData =
        DataFactory.recordingScreenData(
            resourceProvider,
            slideToStopAction = ::stopRecording,
            timerValue = timerValue.value,
        )

    /**
     * The uploading variant is shown for generic recordings, which skip analysis.
     */
    private fun analysingState(): RecordingScreenData {
        return DataFactory.analyseScreenData(
            resourceProvider,
            isUploading = skipsAnalysis,
        )
    }

    // Start 30-second UI timeout. On timeout, cancel analysis jobs,
    // then either report a Timeout error or request an exit when no summary is shown.
    private fun startUiTimeout() {
        // Only one timeout runs while uiTimeoutJob is non-null; clearJobs nulls it so a later
        // analysis can start a new one.
        if (uiTimeoutJob != null) return // Already running
        uiTimeoutJob = viewModelScope.launch {
            delay(30_000) // 30 seconds
            Log.d(TAG, "UI timeout reached after 30 seconds")
            // The jobs are cancelled before the recorder reset, so a late Analyzed state from the
            // service is not collected.
            analyseStateJob?.cancel()
            analyseStateJob = null
            analysingJob?.cancel()
            analysingJob = null
            recordingService?.reset()
            // Full, WEB and MINIMAL all report the same Timeout error through reportError; None
            // sends onUiTimeoutExit from a new coroutine.
            when (configuration.value.showSummaryScreen) {
                OSTSummaryOptions.Full, OSTSummaryOptions.WEB -> {
                    reportError(
                        OSTAnalyserError.Timeout(
                            error = null,
                            message = "UI timeout",
                        ),
                    )
                }

                OSTSummaryOptions.None -> {
                    viewModelScope.launch {
                        _onUiTimeoutExit.send(Unit)
                    }
                }

                OSTSummaryOptions.MINIMAL -> {
                    reportError(
                        OSTAnalyserError.Timeout(
                            error = null,
                            message = "UI timeout",
                        ),
                    )
                }
            }
        }
    }

    /**
     * Converts the timeout seconds to ms: -1 gives the 30-minute cap (1,800,000), 0 gives the
     * 60,000 default, and 120 gives 120,000.
     */
    private fun configuredDurationMs(): Long =
        when (timeout) {
            -1 -> 30 * 60 * 1000L
            0 -> DEFAULT_RECORDING_DURATION_MS
            else -> timeout * 1000L
        }

    /**
     * Extra time the recorder runs when started during the countdown. A 5 s countdown gives 5 ×
     * 1000 + 1500 = 6500 ms, which matches startTimerJob's ticks plus the GO frame. Non-Duration
     * data or an unparsable or non-positive duration gives 0.
     */
    private fun prepareOffsetMillis(): Long {
        val duration = configuration.value.prepareScreenData as? OSTPrepareData.Duration ?: return 0L
        val secs = duration.prepareDuration.duration.toLongOrNull()?.takeIf { it > 0 } ?: return 0L
        return secs * MILLIS_PER_SECOND + GO_FRAME_MS
    }

    private fun computeRecordingDurationMs(hasShownCountdown: Boolean): Long {
        val offset = if (hasShownCountdown) prepareOffsetMillis() else 0L
        // Capped at 30 minutes: 120 s plus a 5 s countdown gives 126,500 ms, while -1 plus any
        // offset stays at 1,800,000.
        return (configuredDurationMs() + offset).coerceAtMost(30 * 60 * 1000L)
    }

    /**
     * Shared by both start paths. It writes the per-test metadata and starts the recorder with the
     * note, tags, assistive device and walk course length as they are at call time.
     */
    private suspend fun invokeRecorderStart(hasShownCountdown: Boolean) {
        val service = recordingService
        if (service == null) {
            Log.d(TAG, "startRecording called but recordingService is null, meaning the handle is not initialized")
            return
        }
        // Static balance recordings carry the session id. When a condition is set they also carry
        // its metadata, built with the configured notes key or "note" by default.
        if (configuration.value.activityType == OSTActivityType.STATIC_BALANCE) {
            customMetadata["session_uuid"] = sessionUuid
            currentBalanceCondition?.let { condition ->
                val notesKey = configuration.value.balance?.notesKey ?: "note"
                customMetadata["onestep_balance_conditions"] = condition.toConditionsMetadata(notesKey)
            }
        }
        service.start(
            activityType = configuration.value.activityType,
            durationMillis = computeRecordingDurationMs(hasShownCountdown),
        ) {
            note = this@MotionRecorderViewModel.note
            tags = this@MotionRecorderViewModel.tags
            assistiveDevice = this@MotionRecorderViewModel.assistiveDevice
            val meters = hallwayLengthForCurrentTest
            // hallwayLengthForCurrentTest holds feet when imperial units are on, so the unit flag
            // is passed with it; a skipped length sends no course length.
            walkCourseLength = (meters)?.let { OSTWalkCourseLength.getWalkCourseLength(it, isImperialSystem()) }
            // The configuration's readyForAnalysisUiAssist is written as ready_for_analysis before
            // the metadata is passed on.
            customMetadata["ready_for_analysis"] = configuration.value.readyForAnalysisUiAssist
            customMetadata(customMetadata)
        }
    }

    private var sensorStartJob: Job? = null

    /**
     * Called only for TUG during the countdown. The guard keeps a second call from starting the
     * recorder twice, and initState clears it for the next test.
     */
    private fun startSensorOnly() {
        if (sensorStartJob != null) return // already started
        customMetadata["\$ost_uikit_version"] = 20200
        // Stores the hallway length locally before the recorder starts, as the normal path in
        // startRecording does.
        saveHallwayLengthToMetadata()
        sensorStartJob = viewModelScope.launch {
            invokeRecorderStart(hasShownCountdown = true)
        }
    }

    // Start recording.
    private fun startRecording() {
        // The job lives for the whole recording, because updateTimeTicker loops until isRecording
        // is false; stopRecordingAndWaitForDone cancels and joins it.
        recordingJob = viewModelScope.launch {
            val pendingSensorJob = sensorStartJob
            if (pendingSensorJob != null) {
                // GO button: await sensor already started during the PREPARE countdown.
                pendingSensorJob.join()
                // Trims the auto-stop by the time spent since entering RECORDING, with a minimum
                // of 1 ms: 60,000 ms configured with 400 ms waited gives 59,600 ms.
                val goOffset = SystemClock.elapsedRealtime() - goAtRealtimeMs
                recordingService?.rescheduleAutoStop((configuredDurationMs() - goOffset).coerceAtLeast(1L))
            } else {
                // Normal path: the sensor was not started during the countdown.
                customMetadata["\$ost_uikit_version"] = 20200
                saveHallwayLengthToMetadata()
                invokeRecorderStart(hasShownCountdown = false)
            }

            // TUG recordings get a "go" marker once the recorder is running.
            if (configuration.value.activityType == OSTActivityType.TUG) {
                recordingService?.addMarker(MARKER_GO)
            }
            // isRecording is set only after the start returns, so step counts and stop requests
            // are ignored until then.
            isRecording = true
            recordingStartedAtMs = System.currentTimeMillis()

            // Start TTS for test instructions
            configuration.value.instructions?.recordingInstructions?.let { instructions ->
                startRecordingInstructionsJob(instructions)
            }

            startStepMonitoring()

            updateTimeTicker()
        }
    }

    private suspend fun updateTimeTicker() {
        // A negative timeout always shows elapsed time; otherwise isCountingDown chooses between
        // remaining and elapsed display.
        val isUnrestricted = timeout < 0
        val displayRemaining = !isUnrestricted && configuration.value.isCountingDown
        val totalMs = configuredDurationMs()

        while (isRecording) {
            val display: Long
            val seconds: Long
            // Read from the recorder's current window on each tick; a missing window counts as the
            // full duration remaining.
            val remainingMs = recordingService?.currentRecordingWindow?.value?.remainingMillis()
            if (displayRemaining) {
                display = remainingMs ?: totalMs
                // Rounds up so the display reaches 0 only at the end: 59,001 ms left shows 60 s,
                // and 1 ms left shows 1.
                seconds = (display + MILLIS_PER_SECOND - 1) / MILLIS_PER_SECOND
            } else {
                // Elapsed time is the total minus the remaining time, floored at 0 and rounded
                // down: a 60,000 ms total with 59,001 ms left shows 0 s.
                display = (totalMs - (remainingMs ?: totalMs)).coerceAtLeast(0L)
                seconds = display / MILLIS_PER_SECOND
            }
            timerValue.value = seconds.toInt().toDisplayTime()
            // Refreshes every 250 ms, so the loop ends within one interval after isRecording turns
            // false, or at once when the job is cancelled.
            delay(TIMER_RENDER_INTERVAL_MS)
        }
    }

    private fun changeDuration(newDurationInSeconds: Int) {
        // Called by initState(); sets custom timer value for this activity
        timeout = newDurationInSeconds
    }

    /**
     * An index with no matching duration for the activity type changes nothing; otherwise both the
     * configuration and the timeout are updated.
     */
    fun setWalkDuration(index: Int) {
        val selectedWalkDuration = WalkDuration.durationByIndex(index, configuration.value.activityType) ?: return

        // Update configuration
        configuration.value =
            configuration.value.copy(
                duration = selectedWalkDuration.duration,
            )
        changeDuration(selectedWalkDuration.duration)
    }

    fun setNote(note: String) {
        this.note = note
    }

    fun addTags(tagsToAdd: List<String>) {
        this.tags.addAll(tagsToAdd)
    }

    fun removeTags(tagsToRemove: List<String>) {
        this.tags.removeAll(tagsToRemove)
    }

    fun clearTags() {
        this.tags.clear()
    }

    fun setAssistiveDevice(device: OSTAssistiveDevice) {
        this.assistiveDevice = device
    }

    /**
     * Merges into the existing metadata: matching keys are overwritten and nothing is removed.
     */
    fun setCustomMetadata(customMetadata: Map<String, Any>) {
        this.customMetadata.putAll(customMetadata)
    }

    // --- Balance flow helpers ---

    fun setBalanceCondition(condition: OSTBalanceCondition) {
        currentBalanceCondition = condition
    }

    /**
     * Called after a successful upload of an individual balance test.
     * Records the measurement ID for session tracking and keeps
     * the measurement reference.
     */
    fun onBalanceConditionSaved(measurement: OSTMotionMeasurement) {
        // Both are kept for the life of the view model, and prepareForNextBalanceCondition leaves
        // them in place.
        sessionMeasurementIds.add(measurement.id)
        lastSavedBalanceMeasurement = measurement
    }

    /**
     * Returns the number of conditions completed in this session.
     */
    fun balanceConditionCount(): Int = sessionMeasurementIds.size

    /**
     * Attaches a note to the measurement held in motionMeasurement. A blank note, a missing
     * measurement or a missing service returns quietly, and failures are only logged.
     */
    suspend fun updateBalanceConditionNote(newNote: String?) {
        if (newNote.isNullOrBlank()) return
        val measurementId = motionMeasurement.value?.id ?: return
        try {
            val service = recordingService ?: return
            val result = service.updateMotionMeasurement(measurementId) { setNote(newNote) }
            if (result is OSTResult.Error) {
                Log.e(TAG, "Failed to update static balance note for $measurementId: ${result.cause.message}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update static balance note for $measurementId", e)
        }
    }

    /**
     * Routes the notes page input to the saved measurement's notes field via the SDK.
     * A blank note is ignored; a missing measurement or a failed update is surfaced as an error.
     */
    suspend fun updateGenericRecordingNote(newNote: String?): OSTResult<Unit> {
        // Blank notes succeed without a call. The analytics event fires before the measurement
        // check, so it is sent even when the update then fails.
        if (newNote.isNullOrBlank()) return OSTResult.Success(Unit)
        analyticsTracker.trackGenericRecordingNoteAdded()
        val measurementId = motionMeasurement.value?.id
        val service = recordingService
        if (measurementId == null || service == null) {
            return noteUpdateError(
                OSTError.Type.InvalidState,
                "No uploaded measurement to attach the generic recording note to",
            )
        }
        // The SDK's result is returned unchanged; any exception other than cancellation becomes an
        // Unknown error carrying its message or class name.
        return try {
            service.updateMotionMeasurement(measurementId) { setNote(newNote) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update generic recording note for $measurementId", e)
            noteUpdateError(OSTError.Type.Unknown, e.message ?: e.javaClass.simpleName)
        }
    }

    // Builds the failure result of a note update.
    private fun noteUpdateError(type: OSTError.Type, message: String): OSTResult.Error =
        OSTResult.Error(OSTErrorImpl(type = type, message = message))

    /**
     * Resets state between balance conditions without clearing session tracking.
     * Sets up the recording screen for the next condition — does NOT start
     * recording.
     */
    fun prepareForNextBalanceCondition() {
        // The per-condition note, tags and condition metadata are cleared, but sessionUuid and
        // sessionMeasurementIds stay. With no condition set, the ready screen built here uses the
        // pocket-strap text.
        currentBalanceCondition = null
        note = null
        tags.clear()
        customMetadata.remove("onestep_balance_conditions")
        recordingService?.reset()
        timerValue.value = ""
        recodingScreenState.value = getReadyState()
    }

    /**
     * Seconds since startRecording marked the start, measured from wall-clock time.
     */
    fun currentElapsedSeconds(): Double =
        (System.currentTimeMillis() - recordingStartedAtMs) / 1000.0

    /**
     * Prefers the measurement's own seconds; otherwise it uses the elapsed time rounded, so 61.6
     * gives 62.
     */
    fun measurementSeconds(): Int =
        motionMeasurement.value?.metadata?.seconds ?: currentElapsedSeconds().roundToInt()

    /**
     * Returns at once when not recording. The STOPPED state reached afterwards leads
     * collectRecordingState into ANALYZING.
     */
    fun stopRecording() {
        if (!isRecording) return
        viewModelScope.launch { stopRecordingAndWaitForDone() }
    }

    /**
     * Cancels the in-flight recordingJob, stops the recorder,
     * waits for STOPPED/ERROR, and (optionally) resets the recorder so
     * analyse() can begin cleanly from INITIALIZED.
     */
    private suspend fun stopRecordingAndWaitForDone(reset: Boolean = false) {
        // Clearing isRecording first makes repeated calls return early and ends the timer loop.
        if (!isRecording) return
        isRecording = false
        // Waits for recordingJob to finish, so a start still in progress is cancelled before
        // stop() is issued.
        recordingJob?.cancelAndJoin()
        recordingJob = null
        stopRecordingInstructionsJob()
        recordingService?.stop()
        // Suspends until the recorder reports STOPPED or ERROR; with no state flow there is
        // nothing to wait for.
        recordingService?.recorderState?.first {
            it == OSTRecorderState.STOPPED || it == OSTRecorderState.ERROR
        }
        if (reset) recordingService?.reset()
    }

    // Analyses the recording, or uploads it without analysis for generic recordings.
    fun analyse() {
        // Clears the error guard so this analysis can report one error.
        errorReported = false
        // Reset recorder so it can accept start() again
        recordingService?.reset()
        // Cancel recording job and recording state collector
        recordingJob?.cancel()
        // Recorder states are no longer watched once analysis begins; initState starts a new
        // collector for the next test.
        recordingStateJob?.cancel()
        collectAnalyseState()
        startUiTimeout()
        analysingJob =
            viewModelScope.launch {
                // Waits until the app is in the foreground with recording finished. The check runs
                // on each foreground value and proceeds on the first true value seen while
                // isRecording is false.
                appInForeground.filter { it }.first { !isRecording }

                if (skipsAnalysis) {
                    val createdMeasurement =
                        recordingService?.uploadWithoutAnalysis()
                            ?: return@launch
                    // A successful upload delivers the result directly, and any other result is
                    // handled as an error.
                    if (createdMeasurement is OSTResult.Success) {
                        motionMeasurement.value = createdMeasurement.data
                        uiTimeoutJob?.cancel()
                        onMeasurementResult(createdMeasurement.data)
                    } else {
                        handleGenericRecordingUploadFailure(createdMeasurement as OSTResult.Error)
                    }
                } else {
                    // Stores the analysis result, or null on failure; it is delivered when
                    // AnalyserStateCollector sees Analyzed.
                    motionMeasurement.value = recordingService?.analyze()?.getOr(null)
                }
            }
    }

    private fun handleGenericRecordingUploadFailure(error: OSTResult.Error) {
        motionMeasurement.value = null
        val cause = error.cause
        Log.e(TAG, "Generic Recording upload failed: ${cause.type.name} — ${cause.message}")
        // Returns if an error was already reported, for example by the UI timeout, so the jobs are
        // not cleared a second time.
        if (errorReported) return
        clearJobs()
        reportError(
            when {
                // Maps the SDK error. A measurement error with the Short analysis code becomes
                // TooShort, network and server errors keep their kind, and anything else becomes
                // General.
                cause.type is OSTError.Type.OSTMeasurement &&
                    (cause.type as OSTError.Type.OSTMeasurement).code == OSTAnalysisError.Short.code ->
                    OSTAnalyserError.TooShort(message = cause.message)
                cause.type is OSTError.Type.NetworkError ->
                    OSTAnalyserError.NetworkError(error = null, message = cause.message)
                cause.type is OSTError.Type.ServerError ->
                    OSTAnalyserError.ServerError(error = null, message = cause.message)
                else -> OSTAnalyserError.General(error = null, message = cause.message)
            }
        )
    }

    /**
     * Guarded single-error emission. Ensures exactly one error is
     * delivered to the host even if multiple job paths (timeout, upload
     * failure) fire close together.
     */
    internal fun reportError(error: OSTAnalyserError) {
        if (errorReported) return
        errorReported = true
        onError(error, configuration.value.activityType)
    }

    /**
     * Only generic recordings skip analysis; they are uploaded as they are.
     */
    internal val skipsAnalysis: Boolean
        get() = configuration.value.activityType == OSTActivityType.GENERIC_RECORDING

    // Loops & Jobs

    // Collects the step count while recording
    private fun startStepMonitoring() {
        // Replaces any earlier monitor. It only logs counts, and stepCount passes those only while
        // recording.
        stepMonitorJob?.cancel()
        stepMonitorJob = viewModelScope.launch {
            stepCount.collect { steps ->
                Log.d(TAG, "Step count: $steps")
            }
        }
    }

    // Starts the get-ready countdown, then switches to recording.
    private fun startTimerJob(prepareScreenData: OSTPrepareData.Duration) {
        readyTimeJob?.cancel()
        // toLong needs a numeric duration string here.
        val duration = prepareScreenData.prepareDuration.duration.toLong()
        readyCountdownStartedAtMs = System.currentTimeMillis()
        readyCountdownTotalSec = duration.toInt()
        timerValue.value = duration.toString()
        readyTimeJob = viewModelScope.launch {
            // For 5 seconds the timer reads 5, then 4, 3, 2, 1, 0 one second apart. It then holds
            // the GO frame for 1.5 s and enters RECORDING, 6.5 s in all.
            for (second in duration - 1 downTo 0) {
                delay(COUNTDOWN_TICK_MS)
                timerValue.value = second.toString()
            }
            timerValue.value = "0"
            delay(GO_FRAME_MS)
            updateState(RecordingScreenData.RecordScreenStage.RECORDING)
        }
    }

    // Cancels running jobs and releases the recorder and audio.
    fun clearJobs() {
        Log.d(TAG, "clearJobs")
        // Collectors, analysis and the UI timeout are cancelled and nulled at once. Stopping the
        // recorder has to suspend, so it runs in a coroutine.
        recordingStateJob?.cancel()
        recordingStateJob = null
        analysingJob?.cancel()
        analysingJob = null
        analyseStateJob?.cancel()
        analyseStateJob = null
        uiTimeoutJob?.cancel()
        uiTimeoutJob = null
        // Read before launching, because the launched stop clears isRecording.
        val wasRecording = isRecording
        // Stop recording before resetting the service
        viewModelScope.launch {
            // Stops and resets the recorder if one was recording, then cancels the remaining jobs
            // and stops audio and speech.
            stopRecordingAndWaitForDone(reset = true)
            readyTimeJob?.cancel()
            recordingJob?.cancel()
            audioPlayer.stopCurrentAudio()
            ttsInstructionsJob?.cancel()
            stepMonitorJob?.cancel()
            ttsPlayer.stopCurrentSpeech()
        }
        // If there is no active recording, ensure service is reset for next use
        if (!wasRecording) {
            // When nothing was recording, stopRecordingAndWaitForDone returns early without
            // resetting, so the reset happens here.
            recordingService?.reset()
        }
    }

    // Plays the given raw audio resource.
    fun playAudio(
        @RawRes sound: Int,
    ) {
        audioPlayer.playAudio(sound)
    }

    // Starts the job that plays the in-recording instructions.
    private fun startRecordingInstructionsJob(instructionsQueue: List<OSTRecordingInstruction>) {
        // Speaks every instruction back to back with no timing between cues;
        // stopRecordingInstructionsJob cancels it.
        ttsInstructionsJob =
            viewModelScope.launch {
                for (instruction in instructionsQueue) {
                    playRecordingCue(instruction)
                }
            }
    }

    /**
     * Plays a single in-recording cue: the audio file for languages the TTS
     * does not support, otherwise the instruction text via TTS.
     */
    private fun playRecordingCue(instruction: OSTRecordingInstruction) {
        // Hebrew uses the instruction's recorded audio instead of TTS.
        if (isLanguageUnsupportedByTts()) {
            // An instruction without an audio resource plays nothing.
            instruction.audioResId?.let(audioPlayer::playAudio)
            return
        }

        val text = resourceProvider.getString(instruction.messageRes)
        // An instruction's own language tag takes precedence over the app's speech locale.
        val locale = instruction.locale?.let { tag ->
            Locale.forLanguageTag(tag) ?: speechLocale
        } ?: speechLocale
        ttsPlayer.speak(text, locale)
    }

    // Stops the TTS instructions work job.
    fun stopRecordingInstructionsJob() {
        ttsInstructionsJob?.cancel()
        ttsPlayer.stopCurrentSpeech()
    }

    // Stops the audio playback
    fun stopAudio() {
        audioPlayer.stopCurrentAudio()
    }

    fun playReadyForAnalysisAudio() {
        audioPlayer.playAudio(
            when (language) {
                "he", "iw" -> R.raw.data_is_ready_for_analysis_heb
                "ro", "ru", "uk" -> R.raw.data_is_read_for_analysis_ru
                else -> R.raw.data_is_ready_for_analysis
            },
        )
    }

    // Stores the hallway length entered for this test in the local preferences.
    fun saveHallwayLengthToMetadata() {
        if (hasActivePatientScope) return
        // Converts back to meters: 98 ft gives 98 / 3.28084 = 29.87 m. A skipped length stores
        // nothing.
        val meters = hallwayLengthForCurrentTest?.let { raw ->
            if (isImperialSystem()) raw / 3.28084f else raw.toFloat()
        } ?: return
        // The property setter writes the local preference and sends it to the SDK.
        savedHallwayLengthMeters = meters
    }

    fun onHallwayInputChanged(rawValue: String) {
        // Keeps the input as typed after digit filtering and shows the range error while typing;
        // an empty field shows none.
        val sanitized = rawValue.filterHallwayDigits()
        rebuildHallwayState(
            inputValue = sanitized,
            errorText = hallwayErrorFor(sanitized),
            showShortHallwayDialog = false,
        )
    }

    fun onHallwayContinue(): Boolean {
        val inputValue = hallwayDistanceState.value.inputValue
        val parsed = inputValue.toIntOrNull()
        // Here an empty field counts as an error.
        val error = hallwayErrorFor(inputValue, showRequiredError = true)
        if (parsed == null || error != null) {
            rebuildHallwayState(
                inputValue = hallwayDistanceState.value.inputValue,
                errorText = error,
                showShortHallwayDialog = false,
            )
            return false
        }

        val recommended = hallwayRecommended(isImperialSystem(), configuration.value.activityType)
        // A length below the activity's recommended value opens the short-hallway dialog unless
        // the warning is suppressed. At or above it, or when suppressed, the length is committed
        // and true is returned.
        if (suppressShortHallwayWarning || parsed >= recommended) {
            commitHallwayLength(parsed)
            trackHallwayLengthSubmitted(entered = true, value = parsed)
            return true
        }

        rebuildHallwayState(
            inputValue = hallwayDistanceState.value.inputValue,
            errorText = hallwayDistanceState.value.errorText,
            showShortHallwayDialog = true,
        )
        analyticsTracker.trackShortHallwayPopupShown(configuration.value.activityType)
        return false
    }

    fun onShortHallwayStartTest(): Boolean {
        val inputValue = hallwayDistanceState.value.inputValue
        val parsed = inputValue.toIntOrNull()
        // Without a number nothing changes and the test does not start.
        if (parsed == null) {
            return false
        }

        // An out-of-range value closes the dialog and shows the range error instead of starting
        // the test.
        val error = hallwayErrorFor(inputValue)
        if (error != null) {
            dismissShortHallwayDialog()
            rebuildHallwayState(
                inputValue = hallwayDistanceState.value.inputValue,
                errorText = error,
                showShortHallwayDialog = false,
            )
            return false
        }

        analyticsTracker.trackShortHallwayStartTestClicked(configuration.value.activityType)
        // Commits the length even below the recommended value, since the user confirmed it in the
        // dialog.
        commitHallwayLength(parsed)
        trackHallwayLengthSubmitted(entered = true, value = parsed)
        dismissShortHallwayDialog()
        return true
    }

    fun onShortHallwayEditClicked() {
        analyticsTracker.trackShortHallwayEditClicked(configuration.value.activityType)
        dismissShortHallwayDialog()
    }

    fun onHallwaySkip() {
        // Skipping clears only this test's length; the typed text stays in the field.
        hallwayLengthForCurrentTest = null
        rebuildHallwayState(
            inputValue = hallwayDistanceState.value.inputValue,
            errorText = hallwayErrorFor(hallwayDistanceState.value.inputValue),
            showShortHallwayDialog = false,
        )
        trackHallwayLengthSubmitted(entered = false, value = null)
    }

    fun onStartMeasurementClicked() {
        analyticsTracker.trackStartMeasurementClicked(configuration.value.activityType)
    }

    fun dismissShortHallwayDialog() {
        rebuildHallwayState(
            inputValue = hallwayDistanceState.value.inputValue,
            errorText = hallwayDistanceState.value.errorText,
            showShortHallwayDialog = false,
        )
    }

    private fun trackHallwayLengthSubmitted(entered: Boolean, value: Int?) {
        // The unit is "ft" or "m" for an entered value and null when skipped.
        val unit = if (entered) if (isImperialSystem()) "ft" else "m" else null
        analyticsTracker.trackHallwayLengthSubmitted(configuration.value.activityType, entered, value, unit)
    }

    fun onSuppressShortHallwayWarningChanged(suppress: Boolean) {
        // Saves the choice locally and to the SDK through the property setter, then rebuilds the
        // state so the screen shows it.
        suppressShortHallwayWarning = suppress
        rebuildHallwayState()
    }

    fun isImperialSystem(): Boolean = preferenceManager.useImperialSystem()

    /**
     * The defaults take the current state, so callers pass only the fields they change. The whole
     * state is rebuilt each time with the current unit system and activity type.
     */
    private fun rebuildHallwayState(
        inputValue: String = hallwayDistanceState.value.inputValue,
        errorText: String? = hallwayDistanceState.value.errorText,
        showShortHallwayDialog: Boolean = hallwayDistanceState.value.showShortHallwayDialog,
    ) {
        val isImperial = isImperialSystem()
        val value = inputValue.toIntOrNull()
        // canContinue needs a number inside the inclusive range for the current unit; empty or
        // non-numeric input gives false.
        val rangeValid = value?.let { it in hallwayRange(isImperial).first..hallwayRange(isImperial).second } ?: false
        hallwayDistanceState.value =
            HallwayDistanceScreenState(
                title = resourceProvider.getString(R.string.enter_hallway_length),
                subtitle = resourceProvider.getString(R.string.hallway_length_hint),
                unitText =
                    resourceProvider.getString(
                        if (isImperial) R.string.unit_feet else R.string.unit_meters,
                    ),
                inputValue = inputValue,
                errorText = errorText,
                canContinue = rangeValid,
                showShortHallwayDialog = showShortHallwayDialog,
                recommendedValue = hallwayRecommended(isImperial, configuration.value.activityType),
                suppressShortHallwayWarning = suppressShortHallwayWarning,
            )
    }

    /**
     * Returns null for an empty field unless showRequiredError is set, and null for an in-range
     * number. Anything else gets the range message with the minimum, maximum and unit, so "" with
     * showRequiredError gives the message.
     */
    private fun hallwayErrorFor(inputValue: String, showRequiredError: Boolean = false): String? {
        val (minValue, maxValue) = hallwayRange(isImperialSystem())
        val value = inputValue.toIntOrNull()
        return when {
            value == null && inputValue.isEmpty() && showRequiredError.not() -> null
            value != null && value in minValue..maxValue -> null
            else ->
                resourceProvider.getString(
                    R.string.hallway_length_error_range,
                    minValue,
                    maxValue,
                    resourceProvider.getString(if (isImperialSystem()) R.string.unit_feet else R.string.unit_meters),
                )
        }
    }

    private fun commitHallwayLength(value: Int) {
        // Stores the length for the recorder and sets the field to the parsed number, clearing any
        // error and the dialog; "007" becomes "7".
        hallwayLengthForCurrentTest = value
        rebuildHallwayState(
            inputValue = value.toString(),
            errorText = null,
            showShortHallwayDialog = false,
        )
    }

    private fun collectRecordingState() {
        // Only STOPPED matters here: it moves the screen to ANALYZING, and analyse() then cancels
        // this job.
        recordingStateJob = viewModelScope.launch {
            recordingService?.recorderState?.collect { state ->
                if (state == OSTRecorderState.STOPPED) {
                    updateState(RecordingScreenData.RecordScreenStage.ANALYZING)
                }
            }
        }
    }

    // Collects the analyser state of the recording service.
    private fun collectAnalyseState() {
        analyseStateJob =
            viewModelScope.launch {
                // Without a service or an analyser state flow the job ends, and no analyser state
                // is shown.
                val service = recordingService ?: return@launch
                service.analyserState?.collect(AnalyserStateCollector(this@MotionRecorderViewModel))
            }
    }

    private fun isLanguageUnsupportedByTts(): Boolean {
        return language in listOf("he", "iw")
    }

    /**
     * Hebrew uses the app's effective locale, Romanian, Russian and Ukrainian use Russian speech,
     * and every other language uses US English.
     */
    private val speechLocale: Locale
        get() = when (language) {
            "he", "iw" -> OSTTheme.effectiveLocale
            "ro", "ru", "uk" -> Locale("ru")
            else -> Locale.US
        }

    /**
     * The error shown by the screen, set through setCurrentError.
     */
    data class RecordError(
        val code: String,
        val title: String?,
    )

    companion object {
        internal val TAG: String = MotionRecorderViewModel::class.java.simpleName
        private const val MARKER_GO = "go"
        private const val COUNTDOWN_TICK_MS = 1_000L
        /**
         * How long the GO frame stays after the countdown reaches 0; prepareOffsetMillis adds the
         * same value.
         */
        private const val GO_FRAME_MS = 1500L
        private const val MILLIS_PER_SECOND = 1_000L
        private const val DEFAULT_RECORDING_DURATION_MS = 60_000L
        private const val TIMER_RENDER_INTERVAL_MS = 250L
        /**
         * Keys for both the local preferences map and the SDK custom metadata; six-minute walks
         * have their own pair.
         */
        const val KEY_SUPPRESS_SHORT_HALLWAY_6MIN = "ost.ui.suppress_short_hallway_6min"
        const val KEY_SUPPRESS_SHORT_HALLWAY_2MIN = "ost.ui.suppress_short_hallway_2min"
        const val KEY_HALLWAY_LENGTH_6MIN = "ost.ui.hallway_length_6min"
        const val KEY_HALLWAY_LENGTH_2MIN = "ost.ui.hallway_length_2min"
    }
}
