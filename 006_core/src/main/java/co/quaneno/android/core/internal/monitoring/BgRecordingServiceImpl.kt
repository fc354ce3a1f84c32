/*
 * Records a timed burst of motion, pressure and step-counter sensor data in the background, then
 * writes it to a file and stores the session through the repository. blockingRun checks that the
 * state is INITIALIZED, calls innerStart to register the listener, take a partial wake lock and
 * optionally start a foreground service, then suspends for the timeout and calls innerStop from a
 * finally block. The listener keeps events only while recorderState is RECORDING, so the state
 * transitions decide which data is captured. initialize must run between recordings, because
 * innerStop leaves the state at DONE or FINALIZING and blockingRun rejects both.
 */
package co.quaneno.android.core.internal.monitoring

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.external.services.OneStepForegroundService
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.recorder.RecordingData
import co.quaneno.android.core.internal.recorder.RecordingSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent

internal class BgRecordingServiceImpl(
    private val appContext: Context,
    private val bgRepo: BgRepository,
    private val logger: LogHandler,
    private val analytics: AnalyticsHandler
): BgRecordingService, KoinComponent {

    /**
     * State moves INITIALIZED, RECORDING, FINALIZING, DONE in that order; only initialize sets it
     * back to INITIALIZED.
     */
    private val _recorderState = MutableStateFlow(RecorderState.INITIALIZED)
    override val recorderState: StateFlow<RecorderState> = _recorderState

    private lateinit var session: RecordingSession
    private lateinit var recordingData: RecordingData

    /**
     * The step counter reports a running total, so the first reading of a run is kept as the
     * baseline and later readings are measured against it.
     */
    private var initialPedometer: Float? = null

    private var wakeLock: PowerManager.WakeLock? = null

    private val mListener = object : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent) {
            // Events that arrive after FINALIZING is emitted but before the listener is
            // unregistered are dropped, so recordingData is not changed while it is being dumped.
            if (_recorderState.value != RecorderState.RECORDING) {
                return
            }
            when (event.sensor.type) {
                Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_GAME_ROTATION_VECTOR ->
                    recordingData.appendInertial(event)

                Sensor.TYPE_PRESSURE ->
                    recordingData.appendAltimeter(event)

                Sensor.TYPE_STEP_COUNTER -> {
                    recordingData.appendPedometer(event)
                    val initPedo = initialPedometer
                    if (initPedo != null) {
                        // Example: a baseline of 1000 and an event value of 1042 give pedometer
                        // 42; the first event only sets the baseline and leaves session.pedometer
                        // unchanged.
                        session.pedometer = (event.values[0] - initPedo).toInt()
                    } else {
                        initialPedometer = event.values[0]
                    }
                }
            }
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    companion object {
        private const val TAG = "BgRecordingServiceImpl"
    }

    init {
        logger.d(TAG, "init")
    }

    override fun initialize() {
        // Clearing the baseline keeps the next run from counting steps against a reading from an
        // earlier run.
        initialPedometer = null
        _recorderState.value = RecorderState.INITIALIZED
    }

    override suspend fun blockingRun(recordingSession: RecordingSession, timeout: Long) {
        // Throws IllegalStateException on any other state, including DONE after a finished run.
        check(_recorderState.value == RecorderState.INITIALIZED) {
            "blockingRun() assume INITIALIZED state; state=${_recorderState.value}"
        }
        logger.d(TAG, "blockingRun")
        innerStart(recordingSession)

        // If the coroutine is cancelled during the delay, innerStop still runs, so sensors are
        // unregistered, the wake lock is released and the sample is stored.
        try {
            delay(timeout)
        } finally {
            innerStop()
        }
    }


    @SuppressLint("WakelockTimeout")
    private suspend fun innerStart(recordingSession: RecordingSession) {
        // session and recordingData are assigned before RECORDING is emitted, so the listener
        // never reads them uninitialized once it passes its state check.
        session = recordingSession
        session.timestamp = System.currentTimeMillis()
        recordingData = RecordingData()
        _recorderState.emit(RecorderState.RECORDING)

        if (session.launchForegroundService) {
            logger.i(TAG, "startForegroundService")
            val svcIntent = Intent(
                appContext,
                OneStepForegroundService::class.java
            ).apply {
                action = "ACTION_START_FOREGROUND_SERVICE"
            }
            appContext.startForegroundService(svcIntent)
        }

        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "onestep:${TAG}:${session.inapp}"
        ).apply {
            // 60*60*1000 = 3,600,000 ms, so the lock expires on its own after one hour even if
            // innerStop is never reached.
            acquire(60*60*1000L) // Maximum 60min
        }

        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Passed as the sampling period in microseconds: 10000 µs is 10 ms, about 100 samples per
        // second. The step counter uses SENSOR_DELAY_NORMAL instead.
        val maxLatency = 10000
        sensorManager.registerListener(mListener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), maxLatency)
        sensorManager.registerListener(mListener, sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), maxLatency)
        sensorManager.registerListener(mListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), maxLatency)
        sensorManager.registerListener(mListener, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), maxLatency)
        // Without this feature no step events arrive, and session.pedometer keeps whatever value
        // the caller gave it.
        if (appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            sensorManager.registerListener(mListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL)
        }

        analytics.trackEvent(
            eventName = "bg_recorder_start",
            params = mapOf(
                "sample_uuid" to session.uuid,
                "trigger" to session.activityName,
            )
        )
    }

    private suspend fun innerStop() {
        _recorderState.emit(RecorderState.FINALIZING)

        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.unregisterListener(mListener)

        val nowTs = System.currentTimeMillis()
        // Integer division truncates, so 95,400 ms elapsed gives 95 seconds.
        session.seconds = ((nowTs - session.timestamp) / 1000).toInt()

        val baseDir = appContext.filesDir.absolutePath
        try {
            session.dataPath = recordingData.dumpFile(baseDir, session.uuid)
            bgRepo.storeSample(session)

            analytics.trackEvent(
                eventName = "bg_recorder_stop",
                params = mapOf(
                    "sample_uuid" to session.uuid,
                    "trigger" to session.activityName,
                    "seconds" to (session.seconds ?: 0),
                    "pedometer" to (session.pedometer ?: 0)
                )
            )
        } finally {
            wakeLock?.apply {
                if (isHeld) {
                    release()
                }
            }

            if (session.launchForegroundService) {
                appContext.stopService(
                    Intent(
                        appContext,
                        OneStepForegroundService::class.java
                    )
                )
            }
        }

        // Reached only when the file dump and the repository store both succeeded.
        _recorderState.emit(RecorderState.DONE)
    }
}
