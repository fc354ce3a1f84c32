/*
 * Runs one background sensor-recording session from start to finish. blockingRun starts the
 * session, suspends for the timeout, then stops and can upload the result. Starting takes a wake
 * lock and registers the shared listener, which files each sensor event into a RecordingData
 * buffer by sensor type while the state is RECORDING. Stopping unregisters the listener, computes
 * the duration, dumps the buffer to a file under the app's files directory, stores the sample,
 * releases the wake lock and ends in DONE. initialize() must run before each reuse, because
 * blockingRun rejects any state but INITIALIZED.
 */
package co.quaneno.android.core.monitoring.background

import android.content.Context
import android.hardware.Sensor
import android.hardware.Sensor.TYPE_ACCELEROMETER
import android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE
import android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR
import android.hardware.Sensor.TYPE_GYROSCOPE
import android.hardware.Sensor.TYPE_LIGHT
import android.hardware.Sensor.TYPE_LINEAR_ACCELERATION
import android.hardware.Sensor.TYPE_MAGNETIC_FIELD
import android.hardware.Sensor.TYPE_PRESSURE
import android.hardware.Sensor.TYPE_STEP_COUNTER
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.PowerManager
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.recorder.RecordingData
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.platform.analytics.AnalyticsService
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive

/**
 * Per-session values live in mutable fields (session, buffer, start time, step baseline, wake
 * lock), so an instance runs one session at a time.
 */
class BackgroundRecorderImpl(
    private val appContext: Context,
    private val bgRepo: BgRepository,
    private val logger: OSTLogHandler,
    private val analytics: AnalyticsService,
    private val sensorManager: SensorManager,
    private val wakeLockManager: WakeLockManager,
    private val fileProvider: FileHandler
) : BackgroundRecorder, OSTCoreKoinComponent {

    companion object {

        /**
         * Tag for this class
         */
        val TAG: String = BackgroundRecorderImpl::class.java.simpleName ?: "OneStepBackgroundRecorderImpl"
    }

    /**
     * State goes INITIALIZED, RECORDING, FINALIZING, DONE. The listener uses it as a gate, and
     * blockingRun uses it to decide whether a stop is needed.
     */
    private val _recorderState = MutableStateFlow(BackgroundRecorderState.INITIALIZED)
    override val recorderState: StateFlow<BackgroundRecorderState> = _recorderState

    /**
     * Set by innerStart. innerStop and the listener read it, so reaching them before a start
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var session: BgRecordingSession

    private lateinit var recordingData: RecordingData

    private var recordingStartTime: Long = 0

    /**
     * Holds the first step-counter reading of the session. It stays null until the first step
     * event arrives.
     */
    private var initialPedometer: Float? = null

    private var wakeLock: PowerManager.WakeLock? = null

    init {
        logger.d(TAG, "background_recorder_init")
    }

    /**
     * Resets the step baseline and the state so a finished recorder can run again. session and
     * recordingData are left as they are until the next start replaces them.
     */
    override fun initialize() {
        initialPedometer = null
        recordingStartTime = 0
        _recorderState.value = BackgroundRecorderState.INITIALIZED
    }

    override suspend fun blockingRun(recordingSession: BgRecordingSession, timeout: Long, immediateSync: Boolean) {
        // Calling this in RECORDING, FINALIZING or DONE without initialize() in between throws
        // IllegalStateException.
        check(_recorderState.value == BackgroundRecorderState.INITIALIZED) { "blockingRun() assume INITIALIZED state; state=${_recorderState.value}" }
        logger.d(TAG, "background_recorder_blocking_run")

        // try to collect data but watch for cancellation and make sure to "stop()" if needed
        try {
            innerStart(recordingSession)
            // If the coroutine is cancelled during this delay, a CancellationException is thrown
            // and the catch block below handles it.
            delay(timeout)
        } catch (throwable: Throwable) {
            // Cleanup runs only if innerStart got as far as emitting RECORDING. A failure before
            // that point just rethrows.
            if (_recorderState.value == BackgroundRecorderState.RECORDING) {
                // isActive is false when the throwable comes from cancellation rather than from an
                // ordinary error.
                if (!coroutineContext.isActive) {
                    logger.w(
                        TAG, "background_recorder_cleanup_on_cancellation",
                        mapOf("state" to _recorderState.value.name)
                    )
                }
                innerStop()
                if (immediateSync) {
                    bgRepo.uploadSample(recordingSession.uuid)
                }
            }
            // The throwable is rethrown after cleanup so the caller still sees the failure or
            // cancellation.
            throw throwable
        }

        // Normal path after the full timeout. It does the same stop and optional upload as the
        // catch block.
        if (_recorderState.value == BackgroundRecorderState.RECORDING) {
            if (!coroutineContext.isActive) {
                logger.w(
                    TAG, "background_recorder_cleanup_on_cancellation",
                    mapOf("state" to _recorderState.value.name)
                )
            }
            innerStop()
            if (immediateSync) {
                bgRepo.uploadSample(recordingSession.uuid)
            }
        }
    }

    private suspend fun innerStart(recordingSession: BgRecordingSession) {
        logger.i(TAG, "user_background_recording_started", mapOf("uuid" to recordingSession.uuid))
        this.session = recordingSession

        // Duration in innerStop is measured from session.timestamp. recordingStartTime takes its
        // own clock reading.
        session.timestamp = System.currentTimeMillis()

        recordingStartTime = System.currentTimeMillis()
        recordingData = RecordingData(fileProvider)
        // The buffer is created and the state emitted before the listener is registered, so events
        // that arrive right away pass the RECORDING gate and find a buffer.
        _recorderState.emit(BackgroundRecorderState.RECORDING)

        // The lock is kept in a field so innerStop can pass it to release.
        wakeLock = wakeLockManager.acquire(false)
        sensorManager.register(mListener, session.sensorEnhancedMode)
    }

    private suspend fun innerStop() {
        // Switching to FINALIZING first makes the listener drop any event still being delivered
        // while the buffer is dumped.
        _recorderState.emit(BackgroundRecorderState.FINALIZING)
        sensorManager.unregister(mListener)

        val now = System.currentTimeMillis()
        // Integer division truncates, so 59,999 ms gives 59 seconds.
        session.seconds = ((now - session.timestamp) / 1000).toInt()

        // Any exception from dump, store or analytics is logged and swallowed, so the wake lock is
        // still released and DONE is still emitted.
        try {
            // The file path is set on the session before storeSample, so the stored sample carries
            // its data location.
            session.dataPath = recordingData.dumpFile(appContext.filesDir.absolutePath, session.uuid)
            // The size is 0 when dumpFile returns null.
            val fileSize = session.dataPath?.let { File(it).length() } ?: 0L
            bgRepo.storeSample(session)
            
            // 샘플 저장 성공 로그
            logger.i(TAG, "bg_sample_stored", mapOf(
                "uuid" to session.uuid,
                "file_size_bytes" to fileSize,
                "duration_seconds" to (session.seconds ?: 0),
                "pedometer_steps" to (session.pedometer ?: 0),
                "storage_success" to true
            ))
            
            analytics.trackEvent("bg_recorder_stop", mapOf("uuid" to session.uuid, "seconds" to (session.seconds ?: 0), "pedometer" to (session.pedometer ?: 0)))
        } catch (ex: Exception) {
            // 샘플 저장 실패 로그
            logger.e(TAG, "bg_sample_storage_failed", ex, mapOf(
                "uuid" to session.uuid,
                "duration_seconds" to (session.seconds ?: 0),
                "error_type" to ex.javaClass.simpleName,
                "storage_success" to false
            ))
        }

        // release any temporary ownership of the power manager
        wakeLockManager.release(wakeLock)

        // DONE is emitted even when storing failed. The only record of the failure is the error
        // log.
        _recorderState.emit(BackgroundRecorderState.DONE)
    }

    private val mListener: SensorEventListener = object : SensorEventListener {

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent) {
            // Events outside RECORDING are dropped, including late deliveries after FINALIZING.
            if (_recorderState.value != BackgroundRecorderState.RECORDING)
                return

            when (event.sensor.type) {
                TYPE_ACCELEROMETER -> recordingData.appendAccelerometer(event)
                //> NOTE: gyroscope, linear acceleration and game rotation vector as inertial data
                TYPE_LINEAR_ACCELERATION,
                TYPE_GAME_ROTATION_VECTOR,
                TYPE_GYROSCOPE -> recordingData.appendInertial(event)
                TYPE_MAGNETIC_FIELD -> recordingData.appendMagneticField(event)
                // Pressure, light and ambient temperature are recorded only in enhanced mode, the
                // same flag passed to register. Otherwise each event is only logged at debug
                // level.
                TYPE_PRESSURE,
                TYPE_LIGHT,
                TYPE_AMBIENT_TEMPERATURE -> {
                    if (session.sensorEnhancedMode) {
                        if (event.sensor.type == TYPE_PRESSURE)
                            recordingData.appendAltimeter(event)
                        else  // TYPE_LIGHT / TYPE_AMBIENT_TEMPERATURE
                            recordingData.appendEnhancedSensor(event)
                    } else {
                        logger.d(TAG, "Received ${event.sensor.type} sensor event but sensorEnhancedMode is false")
                    }
                }
                // The step counter reports a running total, so the first event sets the baseline
                // and later events store the difference. For example, a first value of 1200 and a
                // later 1250 give session.pedometer = 50. The first event leaves pedometer
                // unchanged.
                TYPE_STEP_COUNTER -> {
                    recordingData.appendPedometer(event)
                    //> NOTE: workaround to keep the difference of pedometer value
                    initialPedometer?.let {
                        session.pedometer = (event.values[0] - it).toInt()
                    } ?: run {
                        initialPedometer = event.values[0]
                    }
                }
            }
        }
    }
}
