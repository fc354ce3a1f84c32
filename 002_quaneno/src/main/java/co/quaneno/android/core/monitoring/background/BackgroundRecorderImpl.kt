/*
 * Records one background sensor session for a fixed time and stores it as a sample. blockingRun()
 * needs the INITIALIZED state. It calls innerStart(), which stamps the session, creates a fresh
 * RecordingData, sets the state to RECORDING, takes a wake lock and registers the sensor listener.
 * After waiting the timeout it calls innerStop() under NonCancellable, which moves the state
 * through FINALIZING to DONE, writes the data to a file and stores the sample. The listener
 * appends sensor events to the shared RecordingData only while the state is RECORDING. Because a
 * run ends in DONE, initialize() must be called before the next run.
 */
package co.quaneno.android.core.monitoring.background

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.PowerManager
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.recorder.RecordingData
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.platform.analytics.AnalyticsService
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class BackgroundRecorderImpl(
    private val appContext: Context,
    private val bgRepo: BgRepository,
    private val logger: OSTLogHandler,
    private val analytics: AnalyticsService,
    private val sensorManager: SensorManager,
    private val wakeLockManager: WakeLockManager,
    private val fileProvider: FileHandler,
) : BackgroundRecorder, OSTCoreKoinComponent {
    companion object
    {
        val TAG: String = BackgroundRecorderImpl::class.java.simpleName ?: "OneStepBackgroundRecorderImpl"
    }

    /**
     * Lifecycle goes INITIALIZED, RECORDING, FINALIZING, DONE; blockingRun() and the sensor
     * listener both read this value to decide what to do.
     */
    private val _recorderState = MutableStateFlow<BackgroundRecorderState>(BackgroundRecorderState.INITIALIZED)
    override val recorderState: StateFlow<BackgroundRecorderState> = _recorderState

    /**
     * Assigned only in innerStart(), so reading it before the first blockingRun() throws
     * UninitializedPropertyAccessException; the listener avoids this through its state guard.
     */
    private lateinit var session: BgRecordingSession
    private lateinit var recordingData: RecordingData
    /**
     * Step-counter reading at the start of recording, used as the baseline; it stays null until
     * the first step-counter event arrives.
     */
    private var initialPedometer: Float? = null
    private var recordingStartTime: Long = 0L

    private var wakeLock: PowerManager.WakeLock? = null

    init {
        logger.event(SdkEvent.BACKGROUND_RECORDER_INIT, TAG, Log.DEBUG)
    }

    /**
     * Clears the step baseline and returns the state to INITIALIZED so that the check in
     * blockingRun() passes again after DONE; session and recordingData are replaced on the next
     * start instead of being cleared here.
     */
    override fun initialize() {
        initialPedometer = null
        recordingStartTime = 0L

        _recorderState.value = BackgroundRecorderState.INITIALIZED
    }

    override suspend fun blockingRun(
        patientId: String,
        recordingSession: BgRecordingSession,
        timeout: Long,
        immediateSync: Boolean,
    ) {
        // A second call without initialize() in between fails here with IllegalStateException,
        // because the previous run left the state at DONE.
        check(_recorderState.value == BackgroundRecorderState.INITIALIZED) {
            "blockingRun() assume INITIALIZED state; state=${_recorderState.value}"
        }
        logger.event(SdkEvent.BACKGROUND_RECORDER_BLOCKING_RUN, TAG, Log.DEBUG)

        try {
            innerStart(recordingSession)
            delay(timeout)  // ← This throws CancellationException if scope cancelled
        } finally {
            // Stop and store the recording if still running, whether the wait ended normally or by an exception
            if (_recorderState.value == BackgroundRecorderState.RECORDING) {
                // Only affects logging: an inactive context means the wait ended by cancellation
                // rather than by reaching the timeout.
                if (!currentCoroutineContext().isActive) {
                    logger.event(SdkEvent.BACKGROUND_RECORDER_CLEANUP_ON_CANCELLATION, TAG, Log.WARN,
                        extras = mapOf("state" to _recorderState.value.name))
                }

                // Inside a cancelled coroutine, suspending calls would throw at once;
                // NonCancellable lets the stop, the storage and the optional upload finish anyway.
                withContext(NonCancellable) {
                    innerStop()
                    if (immediateSync) {
                        // The sample was already stored by innerStop(); the upload is only started
                        // here when immediateSync is set.
                        bgRepo.uploadSample(patientId, recordingSession.uuid)
                    }
                }
            }
        }
    }

    private suspend fun innerStart(recordingSession: BgRecordingSession) {
        logger.event(
            SdkEvent.USER_BACKGROUND_RECORDING_STARTED, TAG,
            extras = mapOf("uuid" to recordingSession.uuid)
        )

        session = recordingSession
        // innerStop() uses this timestamp to compute the duration in seconds.
        session.timestamp = System.currentTimeMillis()

        recordingStartTime = System.currentTimeMillis()

        recordingData = RecordingData(fileProvider)

        // The state is set before the sensors are registered, so the listener's guard accepts the
        // very first events.
        _recorderState.emit(BackgroundRecorderState.RECORDING)

        // Acquire wake lock
        wakeLock = wakeLockManager.acquire(lock = false)

        // Register sensors
        sensorManager.register(mListener, session.sensorEnhancedMode)
    }

    private suspend fun innerStop() {
        // Setting FINALIZING before unregistering makes the listener drop any events still being
        // delivered while the data is written out.
        _recorderState.emit(BackgroundRecorderState.FINALIZING)

        // Unregister sensors FIRST (stop collecting data)
        sensorManager.unregister(mListener)
        // Integer division truncates the result: a timestamp of 1000 and a current time of 62500
        // give 61500 / 1000 = 61 seconds.
        session.seconds = ((System.currentTimeMillis() - session.timestamp) / 1000).toInt()
        try {
            session.dataPath = recordingData.dumpFile(appContext.filesDir.absolutePath, session.uuid)
            // A null dataPath is reported as a size of 0 bytes.
            val fileSize = session.dataPath?.let { path ->
                File(path).length()
            } ?: 0L

            bgRepo.storeSample(session)

            logger.event(
                SdkEvent.BG_SAMPLE_STORED, TAG,
                extras = mapOf(
                    "uuid" to session.uuid,
                    "file_size_bytes" to fileSize,
                    "duration_seconds" to (session.seconds ?: 0),
                    "pedometer_steps" to (session.pedometer ?: 0),
                    "storage_success" to true,
                )
            )

            analytics.trackEvent(
                "bg_recorder_stop", mapOf(
                    "uuid" to session.uuid,
                    "seconds" to (session.seconds ?: 0),
                    "pedometer" to (session.pedometer ?: 0),
                )
            )

        } catch (e: CancellationException) {
            // Cancellation is caught apart from other exceptions so that it can be thrown again
            // instead of being logged as a storage failure.
            logger.event(
                SdkEvent.BG_RECORDING_CANCELLED, TAG,
                extras = mapOf(
                    "uuid" to session.uuid,
                    "duration_seconds" to (session.seconds ?: 0),
                    "reason" to (e.message ?: "scope_cancelled"),
                )
            )
            wakeLockManager.release(wakeLock)
            _recorderState.value = BackgroundRecorderState.DONE
            throw e  // ← Re-throw to propagate cancellation

        } catch (e: Exception) {
            // Storage failure is logged but not propagated
            logger.event(
                SdkEvent.BG_SAMPLE_STORAGE_FAILED, TAG,
                level = Log.ERROR,
                throwable = e,
                extras = mapOf(
                    "uuid" to session.uuid,
                    "duration_seconds" to (session.seconds ?: 0),
                    "error_type" to e::class.java.simpleName,
                    "storage_success" to false,
                )
            )
        }

        // Release wake lock once storeSample() is done (or failed)
        wakeLockManager.release(wakeLock)

        _recorderState.emit(BackgroundRecorderState.DONE)
    }

    /**
     * Declared after init, but it is only used once innerStart() has run, so it is initialized by
     * then.
     */
    private val mListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Events still queued after the state leaves RECORDING are ignored.
            if (_recorderState.value != BackgroundRecorderState.RECORDING) return

            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> recordingData.appendAccelerometer(event)
                Sensor.TYPE_MAGNETIC_FIELD -> recordingData.appendMagneticField(event)
                Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_GAME_ROTATION_VECTOR -> recordingData.appendInertial(event)
                // Enhanced sensor mode - only when enabled
                Sensor.TYPE_LIGHT,
                Sensor.TYPE_PRESSURE,
                Sensor.TYPE_AMBIENT_TEMPERATURE,
                -> {
                    // Light, pressure and temperature events are kept only when the session
                    // enables enhanced mode; pressure goes into the altimeter data and the other
                    // two into the generic enhanced data.
                    if (session.sensorEnhancedMode) {
                        if (event.sensor.type == Sensor.TYPE_PRESSURE) {
                            recordingData.appendAltimeter(event)
                        } else {
                            recordingData.appendEnhancedSensor(event)
                        }
                    } else {
                        logger.d(
                            TAG,
                            "Received ${event.sensor.type} sensor event but sensorEnhancedMode is false"
                        )
                    }
                }
                Sensor.TYPE_STEP_COUNTER -> { recordingData.appendPedometer(event)
                    // The first step-counter event only sets the baseline and leaves the session's
                    // pedometer value as it was. Later events give steps since the start: with a
                    // baseline of 5000 and a reading of 5123, pedometer becomes 123.
                    initialPedometer?.also {initialSteps ->
                        session.pedometer = (event.values[0] - initialSteps).toInt()
                    } ?: run {
                        initialPedometer = event.values[0]
                    }
                }
            }
        }

        // Changes in accuracy are ignored; only sensor values are recorded.
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
}
