/*
 * Records one background sensor session. blockingRun requires the INITIALIZED state, starts
 * recording, waits for the timeout, and then stops and stores the sample, whether the wait ends
 * normally or by an exception. A single listener writes sensor events into the per-run
 * RecordingData, and only while the state is RECORDING. The state moves INITIALIZED, RECORDING,
 * FINALIZING, DONE and is published through recorderState; initialize() must bring it back to
 * INITIALIZED before the next run. checkAndResetStuckState releases resources and resets the state
 * when a run has stayed active past the configured limit.
 */
package co.quaneno.android.core.internal.monitoring

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.PowerManager

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.recorder.RecordingData
import co.quaneno.android.core.internal.recorder.SensorManager
import co.quaneno.android.core.internal.recorder.WakeLockManager
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.ServiceManager
import co.quaneno.android.core.internal.utils.files.FileHandler

import java.io.File

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class OSTBackgroundRecorderImpl(
    private val appContext: Context,

    private val bgRepo: BgRepository,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,

    private val serviceManager: ServiceManager,
    private val sensorManager: SensorManager,
    private val wakeLockManager: WakeLockManager,
    private val fileProvider: FileHandler,

    private val prefs: PreferenceManager
) : OSTBackgroundRecorder, OSTCoreKoinComponent
{

    // The coroutine path writes this with emit, while initialize() and the stuck-state check
    // assign value directly.
    private val _recorderState = MutableStateFlow(OSTRecorderState.INITIALIZED)
    override val recorderState: StateFlow<OSTRecorderState> = _recorderState

    // Both are set by innerStart before RECORDING is emitted, so code that only runs in RECORDING
    // or FINALIZING can read them; reading them before the first start throws.
    private lateinit var session: OSTRecordingSession
    private lateinit var recordingData: RecordingData
    // Holds the baseline of the cumulative step counter; it is null until the first step event of
    // a run and is cleared by initialize().
    private var initialPedometer: Float? = null
    // Used only by the stuck-state check, which reads it just in RECORDING or FINALIZING, after
    // innerStart has set it.
    private var recordingStartTime: Long = 0L

    private var wakeLock: PowerManager.WakeLock? = null

    init
    {
        logger.d(TAG, "background_recorder_init")
    }

    // Resets only the per-run values and the state; session and recordingData keep the previous
    // run's objects until the next innerStart replaces them.
    override fun initialize()
    {
        initialPedometer = null
        recordingStartTime = 0L
        _recorderState.value = OSTRecorderState.INITIALIZED
    }

    // The timeout is in milliseconds, as passed to delay.
    override suspend fun blockingRun(recordingSession: OSTRecordingSession, timeout: Long)
    {
        // A run that ended in DONE, or is still active, is rejected here until initialize() is
        // called.
        if (_recorderState.value != OSTRecorderState.INITIALIZED)
        {
            throw IllegalStateException("blockingRun() assume INITIALIZED state; state=${_recorderState.value}")
        }

        logger.d(TAG, "background_recorder_blocking_run")

        // Cancellation during delay throws CancellationException, which reaches the catch below
        // together with any failure from innerStart.
        try
        {
            innerStart(recordingSession)
            delay(timeout)
        }
        catch (e: Throwable)
        {
            // innerStop runs only if RECORDING was reached; if innerStart failed before emitting
            // it, or a stuck reset already moved the state, stopping is skipped.
            if (_recorderState.value == OSTRecorderState.RECORDING)
            {
                // An inactive context means the coroutine was cancelled rather than failing, which
                // is what this warning records.
                if (!coroutineContext.isActive)
                {
                    logger.w(
                        tag = TAG,
                        message = "background_recorder_cleanup_on_cancellation",
                        extras = mapOf("state" to _recorderState.value.name)
                    )
                }

                innerStop()
            }
            // The exception is rethrown after cleanup so the caller still sees the cancellation or
            // error.
            throw e
        }

        // This is the normal path after the full timeout elapsed.
        if (_recorderState.value == OSTRecorderState.RECORDING)
        {
            if (!coroutineContext.isActive)
            {
                logger.w(
                    tag = TAG,
                    message = "background_recorder_cleanup_on_cancellation",
                    extras = mapOf("state" to _recorderState.value.name)
                )
            }

            innerStop()
        }
    }

    private suspend fun innerStart(recordingSession: OSTRecordingSession)
    {
        logger.i(
            tag = TAG,
            message = "user_background_recording_started",
            extras = mapOf(
                "session_uuid" to recordingSession.uuid,
                "trigger" to Trigger.fromInt(recordingSession.trigger)?.name.toString(),
                "foreground_service" to recordingSession.launchForegroundService
            )
        )

        analytics.trackEvent(
            "bg_recorder_start",
            mapOf(
                "sample_uuid" to recordingSession.uuid,
                "trigger" to Trigger.fromInt(recordingSession.trigger)?.name.toString()
            ),
            false
        )

        // The caller's session object is kept by reference; timestamp, seconds, dataPath and
        // pedometer are written onto it.
        session = recordingSession
        session.timestamp = System.currentTimeMillis()
        // This separate clock read only feeds the stuck-state check, while session.timestamp feeds
        // the stored duration.
        recordingStartTime = System.currentTimeMillis()
        // A fresh buffer is created per run so no samples carry over from the previous session.
        recordingData = RecordingData(fileProvider)

        // RECORDING is emitted after session and recordingData are set, and before sensors
        // register, so the listener never reads them uninitialized.
        _recorderState.emit(OSTRecorderState.RECORDING)
        if (session.launchForegroundService)
        {
            logger.i(TAG, "foreground_service_started")
            serviceManager.startService(session.activityType)
        }

        // The returned lock is kept so innerStop or the stuck reset can release it.
        wakeLock = wakeLockManager.acquire(session)
        sensorManager.register(mListener, session)
    }

    private suspend fun innerStop()
    {
        // FINALIZING is set first so the listener drops any events still delivered during
        // teardown.
        _recorderState.emit(OSTRecorderState.FINALIZING)

        sensorManager.unregister(mListener)

        val currentTimeMillis = System.currentTimeMillis()
        // Integer division truncates, for example 65,999 ms becomes 65 seconds.
        session.seconds = ((currentTimeMillis - session.timestamp) / 1000).toInt()

        try
        {
            // dumpFile may yield a null path, in which case the logged file size is 0.
            session.dataPath = recordingData.dumpFile(appContext.filesDir.absolutePath, session.uuid)

            val fileSize = if (session.dataPath != null) {
                File(session.dataPath!!).length()
            } else {
                0L
            }

            // A failure in dumping or storing is logged below and not rethrown, so the analytics
            // event, wake-lock release and service stop still run.
            bgRepo.storeSample(session)

            logger.i(TAG, "bg_sample_stored", mapOf(
                "session_uuid" to session.uuid,
                "file_size_bytes" to fileSize,
                "duration_seconds" to (session.seconds ?: 0),
                "pedometer_steps" to (session.pedometer ?: 0),
                "trigger" to Trigger.fromInt(session.trigger)?.name.toString(),
                "storage_success" to true
            ))
        }
        catch (e: Exception)
        {
            logger.e(TAG, "bg_sample_storage_failed", e, mapOf(
                "session_uuid" to session.uuid,
                "duration_seconds" to (session.seconds ?: 0),
                "trigger" to Trigger.fromInt(session.trigger)?.name.toString(),
                "error_type" to e::class.java.simpleName,
                "storage_success" to false
            ))
        }

        // This event is sent whether or not storage succeeded.
        analytics.trackEvent("bg_recorder_stop", mapOf(
            "sample_uuid" to session.uuid,
            "trigger" to Trigger.fromInt(session.trigger)?.name.toString(),
            "seconds" to (session.seconds ?: 0),
            "pedometer" to (session.pedometer ?: 0)
        ), false)

        wakeLockManager.release(wakeLock)
        if (session.launchForegroundService)
        {
            serviceManager.stopService()
        }

        // After DONE, blockingRun rejects further calls until initialize() resets the state.
        _recorderState.emit(OSTRecorderState.DONE)
    }

    // One listener instance is used so register and unregister refer to the same object.
    private val mListener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent)
        {
            // Events that arrive outside RECORDING, such as during FINALIZING, are ignored.
            if (_recorderState.value != OSTRecorderState.RECORDING)
            {
                return
            }

            when (event.sensor.type)
            {
                Sensor.TYPE_ACCELEROMETER -> recordingData.appendAccelerometer(event)
                Sensor.TYPE_MAGNETIC_FIELD -> recordingData.appendMagneticField(event)

                Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_GAME_ROTATION_VECTOR -> recordingData.appendInertial(event)

                Sensor.TYPE_LIGHT,
                Sensor.TYPE_PRESSURE,
                Sensor.TYPE_AMBIENT_TEMPERATURE -> {
                    // Light, pressure and ambient temperature are kept only when the session
                    // enables enhanced mode; pressure goes to the altimeter buffer, the others to
                    // the enhanced buffer.
                    if (session.sensorEnhancedMode)
                    {
                        when (event.sensor.type) {
                            Sensor.TYPE_PRESSURE -> recordingData.appendAltimeter(event)
                            else -> recordingData.appendEnhancedSensor(event)
                        }
                    }
                    else
                    {
                        logger.d(TAG, "Received ${event.sensor.type} sensor event but sensorEnhancedMode is false")
                    }
                }

                Sensor.TYPE_STEP_COUNTER -> {
                    recordingData.appendPedometer(event)
                    // The step counter is cumulative; the first reading is kept as the baseline.
                    if (initialPedometer != null)
                    {
                        // For example, a first reading of 1200 and a later one of 1235 give a
                        // pedometer value of 35; the first event itself leaves pedometer
                        // unchanged.
                        session.pedometer = (event.values[0] - initialPedometer!!).toInt()
                    }
                    else
                    {
                        initialPedometer = event.values[0]
                    }
                }
            }
        }

        // Accuracy changes are not recorded.
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int)
        {
        }
    }

    // This returns true only when it actually reset a run that had exceeded the limit.
    override fun checkAndResetStuckState(): Boolean
    {
        val currentState = _recorderState.value

        if (currentState != OSTRecorderState.RECORDING && currentState != OSTRecorderState.FINALIZING)
        {
            return false
        }

        val elapsedTime = System.currentTimeMillis() - recordingStartTime

        // For example, with a limit of 600,000 ms, an elapsed time of 600,001 ms triggers the
        // reset, while exactly 600,000 does not.
        if (elapsedTime > prefs.recorderLimitMs)
        {
            logger.w(
                tag = TAG,
                message = "recording_state_stuck_reset",
                extras = mapOf(
                    "stuck_state" to currentState.name,
                    "elapsed_time_ms" to elapsedTime,
                    "max_duration_ms" to prefs.recorderLimitMs,
                    "recording_start_time" to recordingStartTime
                )
            )

            if (currentState == OSTRecorderState.RECORDING)
            {
                // The run's own stop is skipped once the state leaves RECORDING, so the listener,
                // wake lock and foreground service are released here.
                sensorManager.unregister(mListener)
                wakeLockManager.release(wakeLock)
                wakeLock = null
                if (session.launchForegroundService)
                {
                    serviceManager.stopService()
                }
            }

            // This sets the state back to INITIALIZED, so a new blockingRun call is accepted.
            initialize()
            return true
        }

        return false
    }

    companion object
    {
        val TAG = OSTBackgroundRecorderImpl::class.java.simpleName ?: "OneStepBackgroundRecorderImpl"
    }
}
