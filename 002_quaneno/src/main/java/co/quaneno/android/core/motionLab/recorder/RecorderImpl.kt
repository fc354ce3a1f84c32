/*
 * Records one in-app motion session at a time. start() checks the duration and permission, fills
 * the session and a fresh RecordingData, switches to RECORDING and schedules the auto-stop, then
 * brings up the foreground service, optional audio, the wake lock, sensors and location. Sensor
 * events are appended by handleSensorEvent while RECORDING, and a one-second ticker publishes the
 * step count. Both stop() and the auto-stop job go through innerStop(), which tears the inputs
 * down, dumps the data file and stores the sample on the application scope. prepareForRecording()
 * can start the service earlier; start() takes it over, while reset() or a one-minute timeout
 * stops it if unused.
 */
package co.quaneno.android.core.motionLab.recorder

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
import android.os.SystemClock
import android.util.Log
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.recorder.RecordingData
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.motionLab.OSTMotionLab
import co.quaneno.android.core.motionLab.OSTRecorderState
import co.quaneno.android.core.motionLab.OSTRecordingWindow
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.analytics.AnalyticsService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The in-app recorder: INITIALIZED, then RECORDING until stop() or the auto-stop, then STOPPED
 * (ERROR when a recording cannot start). The sample is stored on the application scope after the
 * recording stops, so it outlives the caller.
 */
internal class RecorderImpl(
    private val appContext: Context,
    private val motionMeasurementRepository: MotionMeasurementRepository,
    private val logger: OSTLogHandler,
    private val analytics: AnalyticsService,
    private val serviceManager: ServiceManager,
    private val wakeLockManager: WakeLockManager,
    private val sensorManager: SensorManager,
    private val vibrationManager: VibrationManager,
    private val fileHandler: FileHandler,
    private val preferencesManager: PreferenceManager,
    private val soundRecorder: SoundRecorder,
    private val applicationScope: CoroutineScope,
    private val appForegroundTracker: AppForegroundTracker,
) : Recorder {
    /**
     * This state gates the public methods: start() needs INITIALIZED, while stop(),
     * getActiveContext() and addMarker() need RECORDING and otherwise throw IllegalStateException
     * from check().
     */
    private val _recorderState = MutableStateFlow(OSTRecorderState.INITIALIZED)
    override val recorderState: StateFlow<OSTRecorderState> = _recorderState

    /**
     * Only the ticker and innerStop write this, so it can lag stepAccumulator by up to a second
     * and drops to 0 when a recording stops.
     */
    private val _stepsCount = MutableStateFlow(0)
    override val stepsCount: StateFlow<Int> = _stepsCount

    /** Kept after the recording ends (and through reset), so the last recording can be uploaded. */
    private val _currentSessionUuid = MutableStateFlow<String?>(null)
    override val currentSessionUuid: StateFlow<String?> = _currentSessionUuid

    /**
     * Set in start() from elapsedRealtime plus the wall-clock start, its end moved by
     * rescheduleAutoStop(), and cleared to null in innerStop().
     */
    private val _currentRecordingWindow = MutableStateFlow<OSTRecordingWindow?>(null)
    override val currentRecordingWindow: StateFlow<OSTRecordingWindow?> = _currentRecordingWindow

    /**
     * Both are assigned in start() before the state turns RECORDING and before the sensor and
     * location listeners are registered, which is what lets those callbacks read them.
     */
    private lateinit var session: InappRecordingSession
    private lateinit var recordingData: RecordingData

    /**
     * Null means no step-counter reading yet in this recording, so the next reading becomes the
     * baseline; innerStop sets it back to null.
     */
    private var lastSensorTotal: Float? = null
    /** Steps counted since start. */
    private var stepAccumulator = 0
    /**
     * Keeps the analysis vibration to once per recording; innerStop clears it.
     */
    private var reachedMinStepsForAnalysis = false

    private var timeoutJob: Job? = null
    private var stepTickerJob: Job? = null
    private var prepareTimeoutJob: Job? = null
    /**
     * True from a successful prepareForRecording() until start() takes the service over, reset()
     * stops it, or the prepare timeout fires.
     */
    private var isPrepared = false
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Created only when location updates are actually requested; when it stays null, innerStop
     * skips removing the callback.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /** Only the first fix of a recording is kept. */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // The geoLat check means later results are ignored once a latitude is set, so a
            // session passed in with coordinates already set keeps them.
            locationResult.locations.firstOrNull()?.takeIf { session.geoLat == null }?.let {
                session.geoLat = it.latitude
                session.geoLng = it.longitude
            }
        }
    }

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Sensor samples are only appended while RECORDING; events delivered in any other
            // state are dropped.
            if (_recorderState.value == OSTRecorderState.RECORDING) handleSensorEvent(event)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    override fun initialize() {
        // Only the state is reset here; the last session uuid, jobs and service are left as they
        // are.
        _recorderState.value = OSTRecorderState.INITIALIZED
        logger.event(SdkEvent.RECORDER_INITIALIZED, TAG)
    }

    /**
     * Starts the foreground service ahead of start(), only while the app is in the foreground. It
     * is stopped again when start() does not follow within a minute.
     */
    override suspend fun prepareForRecording(activityType: OSTActivityType): Boolean {
        // Android restricts starting foreground services from the background, so preparation is
        // refused there and reports false.
        if (!appForegroundTracker.isInForeground()) {
            logger.w(TAG, "prepareForRecording failed: app is not in foreground")
            return false
        }
        // Cancelling the earlier timeout makes a repeated prepare restart the one-minute window
        // instead of stacking timers.
        prepareTimeoutJob?.cancel()
        return try {
            serviceManager.startService(activityType)
            isPrepared = true
            logger.event(SdkEvent.RECORDER_PREPARED, TAG, extras = mapOf("activity_type" to activityType.serializedName))
            // After PREPARE_TIMEOUT_MS without a start() or reset() cancelling it, this job stops
            // the service and clears the prepared flag.
            prepareTimeoutJob = applicationScope.launch {
                delay(PREPARE_TIMEOUT_MS)
                logger.w(TAG, "prepareForRecording timeout: stopping foreground service")
                serviceManager.stopService()
                isPrepared = false
                prepareTimeoutJob = null
            }
            true
        } catch (e: Exception) {
            logger.e(TAG, "prepareForRecording failed with exception: ${e.message}", e)
            isPrepared = false
            false
        }
    }

    /**
     * Needs INITIALIZED. A duration above the recording limit, or a missing activity recognition
     * permission on Android 14+ (the 'health' service type needs it), leaves the recorder in ERROR.
     */
    override suspend fun start(recordingSession: InappRecordingSession, durationMillis: Long) {
        // Calling start() twice without reset() fails here, since a finished recording leaves the
        // state STOPPED.
        check(_recorderState.value == OSTRecorderState.INITIALIZED) {
            "start() assumes INITIALIZED state; state=${_recorderState.value}"
        }
        // The first matching condition wins, so the duration is checked before the permission; a
        // duration equal to the limit passes and only a greater one is refused.
        val refusal = when {
            durationMillis > OSTMotionLab.RECORDER_LIMIT_MILLIS ->
                "Recording duration cannot exceed ${OSTMotionLab.RECORDER_LIMIT_MILLIS / 1000} seconds"
            Build.VERSION.SDK_INT >= ANDROID_14 &&
                appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED ->
                "start() missing activity recognition permission for foreground service type 'health'"
            else -> null
        }
        // A refusal leaves session, service and sensors untouched; reset() brings the recorder
        // back to INITIALIZED for another try.
        if (refusal != null) {
            logger.e(TAG, refusal)
            _recorderState.value = OSTRecorderState.ERROR
            return
        }
        logger.d(TAG, "start", mapOf("timeout" to durationMillis))

        vibrationManager.vibrate()
        // This wall-clock timestamp is what innerStop subtracts from to get the session length in
        // seconds.
        session = recordingSession.apply { timestamp = System.currentTimeMillis() }
        // A new RecordingData per recording keeps samples and markers of an earlier recording out
        // of this one.
        recordingData = RecordingData(fileHandler)
        _currentSessionUuid.value = session.uuid
        // The window uses elapsedRealtime so it is unaffected by wall-clock changes; a 30_000 ms
        // duration started at 100_000 ends at 130_000.
        val now = SystemClock.elapsedRealtime()
        _currentRecordingWindow.value = OSTRecordingWindow(now, now + durationMillis, session.timestamp)
        // The state turns RECORDING before the listeners register, so the first sensor events are
        // kept rather than dropped.
        _recorderState.value = OSTRecorderState.RECORDING
        scheduleAutoStop(durationMillis)

        launchForegroundServiceIfNeeded()
        if (session.activityType == OSTActivityType.DUAL_TASK_WALK_SUBTRACT) {
            soundRecorder.startRecording(session.uuid)
        }
        // The returned lock is kept for innerStop to release.
        wakeLock = wakeLockManager.acquire(lock = true)
        sensorManager.register(sensorListener, session.sensorEnhancedMode)
        setLocationListener()

        // Copies the accumulator every 1000 ms until innerStop cancels it, so observers see at
        // most one update per second.
        stepTickerJob = applicationScope.launch {
            while (isActive) {
                delay(1000)
                _stepsCount.value = stepAccumulator
            }
        }
        // Only metadata keys beginning with '$' go to analytics.
        val internalMetadata = session.customMetaData.orEmpty().filterKeys { it.startsWith('$') }
        // The timeout is sent in whole seconds by integer division: 29_999 ms becomes 29.
        analytics.trackEvent(
            "motion_recorder_start",
            mapOf(
                "perception_uuid" to session.uuid,
                "activity_type" to session.activityType.analyticsName,
                "timeout" to durationMillis / 1000,
            ) + internalMetadata,
        )
    }

    /**
     * Cancelling the previous job keeps a single pending auto-stop, whose delay counts from this
     * call.
     */
    private fun scheduleAutoStop(durationMillis: Long) {
        timeoutJob?.cancel()
        timeoutJob = applicationScope.launch {
            delay(durationMillis)
            logger.i(TAG, "stop - timeout job")
            innerStop()
        }
    }

    /**
     * The countdown restarts from now, not from the recording start: calling with 10_000 five
     * seconds in ends the recording 15 seconds after start. The window's end is moved to match; a
     * null window stays null.
     */
    override fun rescheduleAutoStop(durationMillis: Long) {
        scheduleAutoStop(durationMillis)
        _currentRecordingWindow.value = _currentRecordingWindow.value
            ?.copy(willEndAtRealtimeMillis = SystemClock.elapsedRealtime() + durationMillis)
    }

    /**
     * Cancelling the timer first keeps the auto-stop job from running teardown again after this
     * manual stop.
     */
    override suspend fun stop() {
        check(_recorderState.value == OSTRecorderState.RECORDING) { "stop() assumes RECORDING state" }
        timeoutJob?.cancel()
        innerStop()
    }

    /** Also stops a foreground service that was prepared but not used by a recording. */
    override fun reset() {
        prepareTimeoutJob?.cancel()
        prepareTimeoutJob = null
        // The service is stopped here only while it is still a prepared, unused one; a service in
        // use by a recording is stopped by innerStop.
        if (isPrepared) {
            serviceManager.stopService()
            isPrepared = false
        }
        initialize()
    }

    override fun getActiveContext(): InappRecordingSession {
        check(_recorderState.value == OSTRecorderState.RECORDING) { "getActiveContext() assumes RECORDING state" }
        return session
    }

    override fun addMarker(marker: String) {
        check(_recorderState.value == OSTRecorderState.RECORDING) { "addMarker() assumes RECORDING state" }
        recordingData.addMarker(marker)
    }

    /**
     * The lock serialises stop() and the timeout job, and the state guard makes the second caller
     * return, so teardown runs once per recording.
     */
    @Synchronized
    private fun innerStop() {
        if (_recorderState.value != OSTRecorderState.RECORDING) return
        // Sensors go first, so no event reaches the data after it is written.
        sensorManager.unregister(sensorListener)
        vibrationManager.vibrate()
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        // Rounded to the nearest second: 12_499 ms gives 12, 12_500 ms gives 13.
        session.seconds = ((System.currentTimeMillis() - session.timestamp) / 1000.0).roundToInt()

        logger.event(SdkEvent.INAPP_DUMP_FILE_START, TAG, Log.DEBUG, extras = mapOf("uuid" to session.uuid))
        try {
            // On failure dataPath is left as it was, the error is logged, and the sample is still
            // stored below.
            session.dataPath = recordingData.dumpFile(appContext.filesDir.absolutePath, session.uuid, session.mockIMU)
            logger.event(SdkEvent.INAPP_DUMP_FILE_SUCCESS, TAG, extras = mapOf("uuid" to session.uuid))
        } catch (e: Exception) {
            logger.event(SdkEvent.INAPP_DUMP_FILE_FAILED, TAG, Log.ERROR, throwable = e, extras = mapOf("uuid" to session.uuid))
        }

        // Step state is cleared so the next recording starts from zero and takes a fresh
        // step-counter baseline.
        stepTickerJob?.cancel()
        stepTickerJob = null
        _stepsCount.value = 0
        lastSensorTotal = null
        stepAccumulator = 0
        reachedMinStepsForAnalysis = false

        // Audio stops first, so its path is in the session when the sample is stored.
        val stoppedSession = session
        // The local copy keeps this job on the stopped session even if start() later replaces the
        // session field, and the application scope keeps storing alive beyond the caller.
        applicationScope.launch {
            try {
                stoppedSession.audioDataPath = soundRecorder.stopRecording(stoppedSession.activityType)
                motionMeasurementRepository.storeSample(stoppedSession)
                logger.event(SdkEvent.INAPP_STORE_SAMPLE_SUCCESS, TAG, extras = mapOf("uuid" to stoppedSession.uuid))
            } catch (e: Exception) {
                logger.event(SdkEvent.INAPP_STORE_SAMPLE_FAILED, TAG, Log.ERROR, throwable = e, extras = mapOf("uuid" to stoppedSession.uuid))
            }
        }
        // Seconds and pedometer fall back to 0 when they were never set.
        analytics.trackEvent(
            "motion_recorder_stop",
            mapOf(
                "perception_uuid" to session.uuid,
                "activity_type" to session.activityType.analyticsName,
                "seconds" to (session.seconds ?: 0),
                "pedometer" to (session.pedometer ?: 0),
            ),
        )
        wakeLockManager.release(wakeLock)
        // The service is stopped here whether it was prepared, started by
        // launchForegroundServiceIfNeeded, or skipped in the background.
        serviceManager.stopService()
        _currentRecordingWindow.value = null
        // STOPPED is not accepted by start(), so reset() must run before the next recording.
        _recorderState.value = OSTRecorderState.STOPPED
    }

    /**
     * A prepared service is taken over; otherwise one is started only while the app is in the
     * foreground, and the recording goes on without it in the background.
     */
    private fun launchForegroundServiceIfNeeded() {
        // Clearing the flag and timeout hands the prepared service to the recording, so neither
        // reset() nor the prepare timeout stops it mid-recording.
        if (isPrepared) {
            prepareTimeoutJob?.cancel()
            prepareTimeoutJob = null
            isPrepared = false
        } else if (appForegroundTracker.isInForeground()) {
            serviceManager.startService(session.activityType)
        } else {
            logger.w(TAG, "Skipping foreground service (app in background and not prepared)")
        }
    }

    /** Only when the host allows location data and a location permission is granted. */
    @SuppressLint("MissingPermission")
    private fun setLocationListener() {
        // Location is skipped entirely when the preference is off, leaving fusedLocationClient
        // null.
        if (!preferencesManager.collectLocationData) return
        // Either fine or coarse permission is enough to request updates.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { appContext.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            logger.d(TAG, "missing location permission")
            return
        }
        // Asks for high-accuracy fixes every 300 ms with at least 5 m movement, waiting for an
        // accurate first fix; only the first fix is kept by the callback.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 300)
            .setMinUpdateDistanceMeters(5f)
            .setWaitForAccurateLocation(true)
            .build()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext).apply {
            // Results are delivered on the main looper, where the callback writes the session
            // coordinates.
            requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        }
    }

    /**
     * The branch is chosen by sensor type; types not listed are ignored.
     */
    private fun handleSensorEvent(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> recordingData.appendAccelerometer(event)
            Sensor.TYPE_MAGNETIC_FIELD -> recordingData.appendMagneticField(event)
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GAME_ROTATION_VECTOR ->
                recordingData.appendInertial(event)
            Sensor.TYPE_STEP_COUNTER -> {
                // The counter reports a running total; the first event after start is the baseline.
                val total = event.values[0]
                // The first event adds 0 and sets the baseline; with a baseline of 1000, a next
                // total of 1004 adds 4, and fractional differences are truncated by toInt.
                stepAccumulator += lastSensorTotal?.let { (total - it).toInt() } ?: 0
                lastSensorTotal = total
                session.pedometer = stepAccumulator
                // The vibration runs on the application scope because vibrate() is launched from a
                // coroutine rather than called from this sensor callback.
                if (readyForAnalysisAssist()) {
                    reachedMinStepsForAnalysis = true
                    applicationScope.launch { vibrationManager.vibrate() }
                }
                recordingData.appendPedometer(event)
            }
            // Pressure, light and ambient temperature are only recorded in enhanced mode;
            // otherwise those events are dropped.
            Sensor.TYPE_PRESSURE -> if (session.sensorEnhancedMode) recordingData.appendAltimeter(event)
            Sensor.TYPE_LIGHT, Sensor.TYPE_AMBIENT_TEMPERATURE ->
                if (session.sensorEnhancedMode) recordingData.appendEnhancedSensor(event)
        }
    }

    /**
     * A walk whose metadata asks for it vibrates once when it has more than the minimum steps for
     * analysis.
     */
    private fun readyForAnalysisAssist(): Boolean =
        session.customMetaData?.get(OSTMotionLab.READY_FOR_ANALYSIS_KEY) == true &&
            stepAccumulator > OSTMotionLab.MIN_STEPS_FOR_ANALYSIS &&
            !reachedMinStepsForAnalysis &&
            session.activityType == OSTActivityType.WALK

    companion object {
        val TAG: String = RecorderImpl::class.java.simpleName
        /**
         * API level 34 is Android 14, the level from which start() checks activity recognition
         * permission.
         */
        private const val ANDROID_14 = 34
        /**
         * One minute after a prepare without start(), the prepared service is stopped.
         */
        private const val PREPARE_TIMEOUT_MS = 60_000L
    }
}
