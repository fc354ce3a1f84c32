/*
 * Runs one recording at a time. prepareForRecording can start the foreground service early. start
 * checks state, duration and permission, then innerStart sets up vibration, audio, wake lock,
 * sensors, location and a once-per-second step ticker. A timeout job or stop then calls innerStop.
 * Sensor callbacks feed RecordingData only while the state is RECORDING, and step-counter deltas
 * add up into the session's pedometer. innerStop moves to FINALIZING, writes the sensor dump,
 * clears step state, stores the session with audio on the application scope, releases resources
 * and ends in DONE. reset must return the state to INITIALIZED before start can run again.
 */
package co.quaneno.android.core.internal.recorder

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Build
import android.os.Looper
import android.os.PowerManager
import androidx.core.app.ActivityCompat
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import co.quaneno.android.core.external.models.toIMU
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.AppForegroundTracker
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.ServiceManager
import co.quaneno.android.core.internal.utils.SoundRecorder
import co.quaneno.android.core.internal.utils.files.FileHandler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Maximum recording time limit in milliseconds
 */
internal const val RECORDER_LIMIT_MS = 6 * 60 * 1000L
internal const val BG_DEFAULT_INTERVAL_MILLIS = 60 * 1_000L
internal const val PREPARE_TIMEOUT_MS = 60 * 1_000L

/**
 * Every collaborator is injected. appContext supplies permission checks, the files directory and
 * the location clients. applicationScope runs the step ticker, the storing of finished sessions
 * and the step-milestone vibration.
 */
internal class RecorderImpl(
    private val appContext: Context,
    private val motionMeasurementRepository: MotionMeasurementRepository,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    private val serviceManager: ServiceManager,
    private val wakeLockManager: WakeLockManager,
    private val sensorManager: SensorManager,
    private val vibrationManager: VibrationManager,
    private val fileHandler: FileHandler,
    private val preferencesManager: PreferenceManager,
    private val soundRecorder: SoundRecorder,
    private val applicationScope: CoroutineScope,
    private val appForegroundTracker: AppForegroundTracker,
) : Recorder, OSTCoreKoinComponent {
    /**
     * The state moves to RECORDING, FINALIZING and DONE through updateState, and back to
     * INITIALIZED through initialize; start and stop check it before doing anything.
     */
    private val _recorderState = MutableStateFlow(OSTRecorderState.INITIALIZED) // public state
    override val recorderState: StateFlow<OSTRecorderState> = _recorderState

    /**
     * Holds a published copy of stepAccumulator. stepTickerJob refreshes it once per second and
     * innerStop zeroes it, so observers can lag the sensor by up to a second.
     */
    private val _stepsCount = MutableStateFlow(0)
    override val stepsCount: StateFlow<Int> = _stepsCount

    /**
     * Holds the last cumulative step-counter reading. It is null until the first event of a run,
     * so that first event adds zero steps instead of the counter's whole total.
     */
    private var lastSensorTotal: Float? = null
    /**
     * Counts the steps of this run as the sum of truncated per-event deltas; it is copied to
     * session.pedometer on every step event.
     */
    private var stepAccumulator: Int = 0
    /**
     * Latches after the milestone vibration fires, so it fires at most once per run; innerStop
     * clears it.
     */
    private var reachedMinStepsForAnalysis = false

    /**
     * Assigned in innerStart. Its timestamp, coordinates, pedometer, seconds and file paths are
     * filled in during the run and in innerStop.
     */
    private lateinit var session: OSTRecordingSession // public context, written by reference
    /**
     * Recreated on every innerStart, so each dump holds only that run's samples.
     */
    private lateinit var recordingData: RecordingData // internal data container

    /**
     * The auto-stop job from start; stop cancels it so the timeout does not finalize a second
     * time.
     */
    private var timeoutJob: Job? = null
    /**
     * Runs on applicationScope, so it keeps ticking until innerStop cancels it.
     */
    private var stepTickerJob: Job? = null

    // Prepared state tracking
    private var isPrepared = false
    /**
     * After 60 s this job stops the prepared service unless reset, a repeated prepare, or
     * launchForegroundServiceIfNeeded cancels it first.
     */
    private var prepareTimeoutJob: Job? = null
    private var preparedActivityType: OSTActivityType? = null

    /**
     * Returns true only when all of these hold: the session is WALK, customMetaData maps
     * ready_for_analysis to a Boolean true (any other type counts as false), more than 20 steps
     * have accumulated, and the milestone was not reached yet. Example: a flagged WALK at 21 steps
     * returns true; at 20 steps it returns false.
     */
    private fun readyForAnalysisAssist(): Boolean {
        val readyForAnalysis = (session.customMetaData?.get("ready_for_analysis") as? Boolean) ?: false
        return readyForAnalysis && stepAccumulator > 20 && !reachedMinStepsForAnalysis && session.activityType == OSTActivityType.WALK
    }

    // Wake lock
    private var wakeLock: PowerManager.WakeLock? = null

    // Location
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Coordinates are written only while geoLat is null, so the first delivered fix wins and later
     * fixes are ignored.
     */
    private val locationCallback =
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    if (session.geoLat == null) {
                        session.geoLat = location.latitude
                        session.geoLng = location.longitude
                    }
                }
            }
        }

    // Sensor
    private val sensorListener =
        object : SensorEventListener {
            // Drops events outside RECORDING, including any that arrive after innerStop has
            // switched to FINALIZING but before the listener is unregistered.
            override fun onSensorChanged(event: SensorEvent) {
                if (_recorderState.value != OSTRecorderState.RECORDING) return
                handleSensorEvents(event)
            }

            // Accuracy changes are not recorded.
            override fun onAccuracyChanged(
                sensor: Sensor,
                accuracy: Int,
            ) {
            }
        }

    /**
     * Only the state flow is reset here. Session, prepared flags and step counters are left as
     * they are; innerStop clears the step state.
     */
    override fun initialize() {
        // reset previous state if any
        _recorderState.value = OSTRecorderState.INITIALIZED // public state
        logger.i(TAG, "initialize - state: ${_recorderState.value}")
    }

    /**
     * Returns false with no side effects when the app is in the background. Otherwise it starts
     * the foreground service and arms a 60 s timeout that stops the service if start never uses
     * it. A repeated call cancels the earlier timeout, so only the latest 60 s window applies. An
     * exception from startService is logged and turned into false.
     */
    override suspend fun prepareForRecording(activityType: OSTActivityType): Boolean {
        logger.d(TAG, "prepareForRecording called for activityType: $activityType")

        // Check if app is in foreground before starting foreground service
        if (!appForegroundTracker.isInForeground) {
            logger.w(TAG, "prepareForRecording failed: app is not in foreground")
            return false
        }

        // Clear any existing prepare timeout
        prepareTimeoutJob?.cancel()

        // Start foreground service
        return try {
            serviceManager.startService(activityType)
            isPrepared = true
            preparedActivityType = activityType
            logger.i(TAG, "prepareForRecording succeeded: foreground service started")

            // Set up 60 second timeout to stop foreground service if start is not called
            prepareTimeoutJob =
                CoroutineScope(Dispatchers.Default).launch {
                    delay(60_000)
                    logger.w(TAG, "prepareForRecording timeout: stopping foreground service")
                    serviceManager.stopService()
                    isPrepared = false
                    preparedActivityType = null
                    prepareTimeoutJob = null
                }
            true
        } catch (e: Exception) {
            logger.e(TAG, "prepareForRecording failed with exception: ${e.message}", e)
            isPrepared = false
            preparedActivityType = null
            false
        }
    }

    /**
     * Checks run in this order: the state must be INITIALIZED, the duration must not exceed
     * preferencesManager.recorderLimitMs, and on API 34 and up ACTIVITY_RECOGNITION must be
     * granted. Any failure throws before anything starts. Example: with a limit of 360000 ms, a
     * duration of 360000 passes and 360001 throws.
     */
    override suspend fun start(
        recordingSession: OSTRecordingSession,
        duration: Long,
    ) {
        if (_recorderState.value != OSTRecorderState.INITIALIZED) {
            throw IllegalStateException("start() assume INITIALIZED state; state=${_recorderState.value}")
        }

        if (duration > preferencesManager.recorderLimitMs) {
            throw IllegalArgumentException("Recording duration cannot exceed ${preferencesManager.recorderLimitMs / 1000} seconds")
        }

        // On these versions a foreground service of type health needs this permission, so its
        // absence is treated as a hard failure.
        if (Build.VERSION.SDK_INT >= ANDROID_14) {
            val hasActivityRecognition =
                appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
            if (!hasActivityRecognition) {
                throw RuntimeException("start() missing activity recognition permission for foreground service type 'health'")
            }
        }

        logger.d(TAG, "start", mapOf("timeout" to duration))

        innerStart(recordingSession, duration) // calls the main code for start

        // The auto-stop timer starts after innerStart. duration is in milliseconds; a zero or
        // negative value stops almost immediately.
        timeoutJob =
            CoroutineScope(Dispatchers.Default).launch {
                // stop cancels this job while it waits here, so a manual stop keeps the timeout
                // from running innerStop as well.
                delay(duration)
                logger.i(TAG, "stop - timeout job")
                timeoutJob?.cancel()
                innerStop()
            }
    }

    /**
     * Throws unless RECORDING. A second stop, or one during or after a timeout-driven finalize,
     * fails instead of finalizing twice.
     */
    override suspend fun stop() {
        if (_recorderState.value != OSTRecorderState.RECORDING) {
            throw IllegalStateException("stop() assume RECORDING state")
        }

        logger.d(TAG, "stop ${this.hashCode()}")
        timeoutJob?.cancel(CancellationException("stop was called before timeout"))
        innerStop() // calls the main code for stop
    }

    /**
     * Cancels any pending prepare timeout and stops the service only if it was prepared but never
     * used by start. It then returns the state to INITIALIZED so start can be called again. A
     * service that start used is stopped by innerStop, not here.
     */
    override fun reset() {
        logger.d(TAG, "reset ${this.hashCode()}")

        // Cancel prepare timeout if active
        prepareTimeoutJob?.cancel()
        prepareTimeoutJob = null

        // Clean up prepared state if reset is called before start
        if (isPrepared) {
            logger.d(TAG, "Cleaning up prepared state during reset")
            serviceManager.stopService()
            isPrepared = false
            preparedActivityType = null
        }

        initialize()
    }

    /**
     * Returns the session object itself, so fields that innerStart and the callbacks write later
     * show up on it.
     */
    override fun getActiveContext(): OSTRecordingSession {
        if (_recorderState.value != OSTRecorderState.RECORDING) {
            throw IllegalStateException("getRunningContext() assume RECORDING state")
        }

        return session
    }

    /**
     * Delegates to recordingData, which ignores markers until the first inertial event has set its
     * time reference.
     */
    override fun addMarker(marker: String) {
        if (_recorderState.value != OSTRecorderState.RECORDING) {
            throw IllegalStateException("addMarker() assume RECORDING state")
        }

        recordingData.addMarker(marker)
    }

    /**
     * The order matters. session and recordingData are assigned before the state becomes
     * RECORDING, because onSensorChanged and addMarker use them once RECORDING is visible. The
     * sensor listener is registered only after the state change.
     */
    private suspend fun innerStart(
        recordingSession: OSTRecordingSession,
        timeout: Long,
    ) {
        // vibrate to let the user know the recording is starting
        vibrationManager.vibrate()

        // Create new public session and internal data container
        session = recordingSession // assign session reference
        // set data
        session.timestamp = System.currentTimeMillis()

        // A new container drops any samples, markers and time reference left from the previous
        // run.
        recordingData = RecordingData(fileHandler = fileHandler)

        // Update status
        updateState(OSTRecorderState.RECORDING)

        // Launch foreground service after status update
        launchForegroundServiceIfNeeded()
        // Audio is captured only for DUAL_TASK_WALK_SUBTRACT, but innerStop calls stopRecording
        // for every type and stores whatever path it returns.
        if (session.activityType == OSTActivityType.DUAL_TASK_WALK_SUBTRACT) {
            soundRecorder.startRecording(session.uuid)
        }

        // Acquire wake lock to prevent CPU sleep during recording
        wakeLock = wakeLockManager.acquire(session)

        // Setup Sensor
        sensorManager.register(sensorListener, session)

        // Location is only collected if enabled in preferences
        setLocationListener()

        // Only keys that begin with '$' go to analytics; a null customMetaData adds nothing.
        // Example: {"$origin": a, "note": b} forwards only $origin.
        val internalMetadata = recordingSession.customMetaData?.filterKeys { it.startsWith('$') }

        // Publishes the accumulator once per second rather than on each sensor event.
        stepTickerJob =
            applicationScope.launch {
                while (isActive) {
                    delay(1000)
                    _stepsCount.value = stepAccumulator
                }
            }

        // Log recording start
        analytics.trackEvent(
            eventName = "motion_recorder_start",
            properties =
                mapOf(
                    "perception_uuid" to session.uuid,
                    "activity_type" to session.activityType,
                    "timeout" to timeout / 1000,
                ) + (internalMetadata?: mapOf()),
            external = true
        )
    }

    /**
     * Called from stop or from the timeout job. It runs in a fixed order: FINALIZING so late
     * sensor events are dropped, then unregister sensors, compute seconds, stop location, dump to
     * file, clear step state, store in the background, log, release the wake lock, stop the
     * service, and finally DONE.
     */
    private suspend fun innerStop() {
        logger.d(TAG, "innerStop=$session")

        // Update status before doing everything - to ignore new incoming sensor events
        updateState(OSTRecorderState.FINALIZING)

        // vibrate to let the user know the recording is stopping
        vibrationManager.vibrate()

        // Remove sensor listeners and location
        sensorManager.unregister(sensorListener)

        // Fill context with summary data - adding duration seconds
        val prevTimestamp = session.timestamp
        val currentTimestamp = System.currentTimeMillis()

        // Calculate rounded seconds
        val duration = currentTimestamp - prevTimestamp
        // Rounds to the nearest second: 2499 ms gives 2, and 2500 ms gives 3.
        session.seconds = (duration / 1000.0).roundToInt()
        fusedLocationClient?.removeLocationUpdates(locationCallback)

        // Dump data to file
        val basePath = appContext.filesDir.absolutePath
        // Written synchronously, so dataPath is already set when the session is stored below; the
        // mock IMU setting from preferences is passed to the file writer.
        session.dataPath = recordingData.dumpFile(basePath, session.uuid, preferencesManager.mockIMU.toIMU())
        // Step state is cleared so the next run starts from a fresh baseline; session.pedometer
        // keeps this run's final count.
        stepTickerJob?.cancel()
        stepTickerJob = null
        _stepsCount.value = 0
        lastSensorTotal = null
        stepAccumulator = 0
        reachedMinStepsForAnalysis = false

        // Store sample in repository on the application scope
        try {
            // Captures the current session, so the coroutine stores this run's object even if a
            // later innerStart reassigns session before it runs.
            val storedSession = session
            // launch returns at once, so stopping the audio and storing the session finish after
            // innerStop has moved on, possibly after DONE has been emitted.
            applicationScope.launch {
                val audioPath = soundRecorder.stopRecording(storedSession.activityType)
                storedSession.audioDataPath = audioPath
                motionMeasurementRepository.storeMotionMeasurementSample(storedSession, System.currentTimeMillis())
            }
        } catch (e: CancellationException) {
            logger.e(TAG, "Coroutine cancelled but finishing storeSample anyway", e)
            val audioPath = soundRecorder.stopRecording(session.activityType)
            withContext(NonCancellable) {
                session.audioDataPath = audioPath
                motionMeasurementRepository.storeMotionMeasurementSample(session, System.currentTimeMillis())
            }
        } catch (e: Exception) {
            logger.e(TAG, "storeSample failed", e)
        }

        // Log recording end
        analytics.trackEvent(
            eventName = "motion_recorder_stop",
            properties =
                mapOf(
                    "perception_uuid" to session.uuid,
                    "activity_type" to session.activityType,
                    "seconds" to (session.seconds ?: 0),
                    "pedometer" to (session.pedometer ?: 0),
                ),
            external = true
        )

        // Release wake lock
        wakeLockManager.release(wakeLock)

        // close foreground service if needed
        closeForegroundService()

        // Update state to DONE
        updateState(OSTRecorderState.DONE)
    }

    /**
     * emit on a MutableStateFlow only sets the value. Because StateFlow conflates, a slow
     * collector can miss a short-lived state such as FINALIZING.
     */
    private suspend fun updateState(state: OSTRecorderState) {
        _recorderState.emit(state)
        logger.i(TAG, "update recorder state=$state")
    }

    /**
     * Covers three cases. The session may opt out. A service prepared earlier may be reused by
     * cancelling its timeout. Otherwise the service starts now, but only if the app is in the
     * foreground. In the background without preparation, recording continues with no foreground
     * service.
     */
    private fun launchForegroundServiceIfNeeded() {
        if (!session.launchForegroundService) {
            logger.d(TAG, "Skipping foreground service (launchForegroundService=false)")
            return
        }

        // Check if already prepared
        if (isPrepared) {
            logger.i(TAG, "Foreground service already prepared, canceling timeout")
            prepareTimeoutJob?.cancel()
            prepareTimeoutJob = null
            isPrepared = false
            preparedActivityType = null
            return
        }

        // Check if app is in foreground before starting foreground service
        val isInForeground = appForegroundTracker.isInForeground
        if (isInForeground) {
            logger.i(TAG, "Starting foreground service (app in foreground)")
            serviceManager.startService(session.activityType)
        } else {
            logger.w(TAG, "Skipping foreground service (app in background and not prepared)")
        }
    }

    /**
     * Stops the service whenever the session asked for one, including a service that
     * prepareForRecording started and start reused.
     */
    private fun closeForegroundService() {
        if (session.launchForegroundService) {
            serviceManager.stopService()
        }
    }

    @SuppressLint("MissingPermission")
    private fun setLocationListener() {
        // Goes ahead if either fine or coarse permission is granted. With neither, it logs and
        // returns, and the recording continues without coordinates.
        if (preferencesManager.collectLocationData) {
            // check for permissions - it does not fail if permissions are not granted
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                logger.d(TAG, "missing location permission")
                return
            }

            // init && execute location client
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext)

            val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext)
            // Requests high-accuracy fixes at a 300 ms interval, only after at least 5 m of
            // movement, and waits for an accurate first fix; callbacks arrive on the main looper.
            val locationRequest =
                LocationRequest
                    .Builder(Priority.PRIORITY_HIGH_ACCURACY, 300)
                    .apply {
                        setMinUpdateDistanceMeters(5f)
                        setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                        setWaitForAccurateLocation(true)
                    }.build()
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
            logger.d(TAG, "set location data to recording session")
        } else {
            logger.d(TAG, "developer opt out location collection")
        }
    }

    /**
     * Routes each event by sensor type to the matching RecordingData list; any type not listed
     * here is dropped without logging.
     */
    private fun handleSensorEvents(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> recordingData.appendAccelerometer(event)
            Sensor.TYPE_MAGNETIC_FIELD -> recordingData.appendMagneticField(event)
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GAME_ROTATION_VECTOR -> recordingData.appendInertial(event)
            // The step counter reports a cumulative float, and the truncated difference from the
            // previous reading is added. Example: readings 1500, 1503 and 1507 add 0, 3 and 4, so
            // the accumulator reaches 7.
            Sensor.TYPE_STEP_COUNTER -> {
                val total = event.values[0]
                val delta = lastSensorTotal?.let { total - it } ?: 0f
                val liveDelta = delta.toInt()
                stepAccumulator += liveDelta
                lastSensorTotal = total

                session.pedometer = stepAccumulator
                // The milestone check comes after the count is updated, so the step that crosses
                // 20 can trigger it. The vibration is launched on applicationScope because this
                // callback cannot suspend.
                if (readyForAnalysisAssist()) {
                    reachedMinStepsForAnalysis = true
                    applicationScope.launch {
                        vibrationManager.vibrate()
                    }
                }

                recordingData.appendPedometer(event)
            }

            // Light, pressure and ambient temperature are kept only when sensorEnhancedMode is on.
            // Pressure goes to the altimeter list and the other two go to their enhanced lists.
            Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE -> {
                if (session.sensorEnhancedMode) {
                    when (event.sensor.type) {
                        Sensor.TYPE_PRESSURE -> recordingData.appendAltimeter(event)
                        else -> recordingData.appendEnhancedSensor(event)
                    }
                } else {
                    logger.d(TAG, "Received ${event.sensor.type} sensor event but sensorEnhancedMode is false")
                }
            }
        }
    }

    companion object {
        val TAG: String = RecorderImpl::class.java.simpleName
        /**
         * The API level of Android 14, compared with Build.VERSION.SDK_INT in start.
         */
        private const val ANDROID_14 = 34
    }
}
