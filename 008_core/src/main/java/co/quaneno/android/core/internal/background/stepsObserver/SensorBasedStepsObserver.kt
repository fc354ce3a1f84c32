package co.quaneno.android.core.internal.background.stepsObserver

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.data.LocalField
import com.google.android.gms.fitness.request.LocalDataReadRequest
import java.util.Calendar
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.koin.core.component.inject

/**
 * Log tag used by the sensor-based observer; private to this file.
 */
private const val SENSOR_TAG = "SensorBasedStepsObserver.android"

/**
 * Android implementation of StepsObserver using event-driven step detection
 *
 * Uses TYPE_STEP_DETECTOR sensor for immediate step detection:
 * - Event-driven: reacts immediately when a step is detected
 * - Walking state set within milliseconds of detected steps
 * - No polling delay; lower latency compared to periodic sampling
 *
 * Walking state semantics:
 * - true: Steps detected recently (within inactivityTimeoutMs)
 * - false: No steps detected for inactivityTimeoutMs, or stopped
 * - null: Permission denied or no step seen yet
 *
 * Also provides getAggregatedDailySteps() for daily step count from the local Recording API.
 */
class SensorBasedStepsObserver(
    private val context: Context,
    /** Timeout after which walking state becomes false if no steps detected. Default 30 seconds. */
    private val inactivityTimeoutMs: Long = 30_000L
) : StepsObserver, OSTCoreKoinComponent {

    private val logger: OSTLogHandler by inject()

    // Supervisor scope for delayed reset tasks only (tied to observer lifespan)
    private val scopeJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + scopeJob)

    // Sensor manager (lazy)
    private val sensorManager by lazy {
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    // Public state
    private val _walkingState = MutableStateFlow<Boolean?>(null)
    override val walkingState: StateFlow<Boolean?> = _walkingState.asStateFlow()

    // Today's step total, re-read from the Recording API after each detected step
    private val _stepCount = MutableSharedFlow<Int>(replay = 1)
    override val stepCount: SharedFlow<Int> = _stepCount.asSharedFlow()

    // Timestamp of last detected step
    private val lastStepAtMs = AtomicLong(0L)

    private var isStarted = false
    private var isSubscribedToRecording = false

    // Job to reset walking state after inactivity
    private var inactivityJob: Job? = null

    // Event listener receives immediate callbacks when a step is detected
    private val stepListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Events from any other sensor type are ignored.
            if (event.sensor.type != Sensor.TYPE_STEP_DETECTOR) return

            // Permission revoked midway? Set null and stop reacting.
            if (!hasActivityRecognitionPermission()) {
                if (_walkingState.value != null) {
                    logger.w("SensorBasedStepsObserver.android", "Permission revoked while running -> walkingState=null")
                }
                // The listener stays registered here. Every later step repeats this check and
                // keeps the state null until permission returns.
                _walkingState.value = null
                cancelInactivityJob()
                return
            }

            onStepDetected()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            logger.d("SensorBasedStepsObserver.android", "Sensor accuracy changed: $accuracy")
        }
    }

    override fun start(): Result<Unit> {
        // Repeated calls are a no-op and still report success.
        if (isStarted) {
            logger.d("SensorBasedStepsObserver.android", "Already started, skipping")
            return Result.success(Unit)
        }

        if (!hasActivityRecognitionPermission()) {
            logger.w("SensorBasedStepsObserver.android", "No ACTIVITY_RECOGNITION permission -> walkingState=null")
            _walkingState.value = null
            // The state is set to null and the call returns before the sensor is looked up, so no
            // listener is registered without permission.
            return Result.failure(SecurityException("Missing ACTIVITY_RECOGNITION permission"))
        }

        val stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        if (stepSensor == null) {
            val err = IllegalStateException("TYPE_STEP_DETECTOR not available")
            logger.e("SensorBasedStepsObserver.android", "TYPE_STEP_DETECTOR sensor not available", err)
            return Result.failure(err)
        }

        // Subscribe to Recording API for aggregates
        if (!isSubscribedToRecording && ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACTIVITY_RECOGNITION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Subscribing completes asynchronously. The flag is set only in the success listener,
            // so a failed subscribe is attempted again on the next start after stop.
            try {
                val recordingClient = FitnessLocal.getLocalRecordingClient(context)
                val subscribeTask = recordingClient.subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
                subscribeTask
                    .addOnSuccessListener {
                        isSubscribedToRecording = true
                        logger.i("SensorBasedStepsObserver.android", "Successfully subscribed to Recording API")
                    }
                    .addOnFailureListener { e ->
                        logger.e("SensorBasedStepsObserver.android", "Failed to subscribe to Recording API", e)
                    }
            } catch (e: Exception) {
                logger.e("SensorBasedStepsObserver.android", "Exception subscribing to Recording API", e)
            }
        }

        // Registration happens after the subscribe call, so a registration failure here still
        // leaves the Recording API subscription requested.
        val registered = sensorManager.registerListener(
            stepListener,
            stepSensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )
        if (!registered) {
            val err = IllegalStateException("Failed to register sensor listener")
            logger.e("SensorBasedStepsObserver.android", "Failed to register sensor listener", err)
            return Result.failure(err)
        }

        // isStarted is set only after every check and the registration succeed. Any failure above
        // leaves it false, so start can be called again.
        isStarted = true
        logger.i("SensorBasedStepsObserver.android", "SensorBasedStepsObserver started (event-driven)")
        return Result.success(Unit)
    }

    override fun stop() {
        try {
            sensorManager.unregisterListener(stepListener)
        } catch (e: Exception) {
            logger.w("SensorBasedStepsObserver.android", "Error unregistering sensor listener: ${e.message}")
        }
        cancelInactivityJob()
        // Zero means no step has been seen since the last stop.
        lastStepAtMs.set(0L)
        // stop reports false rather than null. Null is kept for missing permission or no step seen
        // yet.
        _walkingState.value = false
        isStarted = false
        scopeJob.cancelChildren()
        logger.i("SensorBasedStepsObserver.android", "SensorBasedStepsObserver stopped")
    }

    /**
     * Get aggregated daily step count from the start of today.
     * Queries the local Recording API for step count deltas and sums them.
     * 
     * @return Result containing the total step count for today (midnight to now), or an error
     */
    override suspend fun getAggregatedDailySteps(): Result<Int> = withContext(Dispatchers.IO) {
        try {
            if (!hasActivityRecognitionPermission()) {
                val err = SecurityException("Missing ACTIVITY_RECOGNITION permission")
                logger.w("SensorBasedStepsObserver.android", "Cannot get daily steps - permission missing")
                return@withContext Result.failure(err)
            }

            // Calculate start of today (midnight)
            val calendar = Calendar.getInstance()
            // Calendar.getInstance uses the device's default time zone. For example, a call at
            // 14:30 local time reads from 00:00:00.000 local time today.
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val startTime = calendar.timeInMillis
            val endTime = System.currentTimeMillis()

            logger.d("SensorBasedStepsObserver.android", "Reading daily steps from ${calendar.time} to now")

            val readRequest = LocalDataReadRequest.Builder()
                .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, java.util.concurrent.TimeUnit.MILLISECONDS)
                .build()

            val recordingClient = FitnessLocal.getLocalRecordingClient(context)
            val readTask = recordingClient.readData(readRequest)

            // await suspends on the IO dispatcher. A task failure is thrown here and becomes
            // Result.failure in the catch below.
            val readResponse = readTask.await()
            val dataSet = readResponse.getDataSet(LocalDataType.TYPE_STEP_COUNT_DELTA)

            // An empty data set gives a total of 0.
            var totalSteps = 0
            for (dataPoint in dataSet.dataPoints) {
                val steps = dataPoint.getValue(LocalField.FIELD_STEPS).asInt()
                totalSteps += steps
            }

            logger.i("SensorBasedStepsObserver.android", "Successfully retrieved daily steps: $totalSteps")
            Result.success(totalSteps)
        } catch (e: Exception) {
            logger.e("SensorBasedStepsObserver.android", "Failed to get aggregated daily steps", e)
            Result.failure(e)
        }
    }

    // -------------------------
    // Internal helpers
    // -------------------------

    private fun onStepDetected() {
        val now = System.currentTimeMillis()
        lastStepAtMs.set(now)

        val previous = _walkingState.value
        // This covers both null and false, so the first step after start or after inactivity
        // switches the state to true.
        if (previous != true) {
            _walkingState.value = true
            logger.d("SensorBasedStepsObserver.android", "Walking state changed: $previous -> true (step detected)")
        } else {
            logger.d("SensorBasedStepsObserver.android", "Step detected (walking already true)")
        }

        // Reschedule auto-reset to false when steps stop coming
        scheduleFlipToFalseAfterInactivity()
        scope.launch { getAggregatedDailySteps().onSuccess { _stepCount.emit(it) } }
    }

    private fun scheduleFlipToFalseAfterInactivity() {
        // Each step replaces the pending reset, so at most one inactivity job is ever waiting.
        inactivityJob?.cancel()
        inactivityJob = scope.launch {
            // The anchor is read when the coroutine starts, just after the step time was stored.
            // If another step lands while the delay runs, lastStepAtMs changes and the anchor no
            // longer matches.
            val anchor = lastStepAtMs.get()
            delay(inactivityTimeoutMs)

            // If no newer step since we scheduled, flip to false (if permission exists)
            val latest = lastStepAtMs.get()
            val timeSince = System.currentTimeMillis() - latest
            // Both checks must hold. For example, with a step at 1000 ms and a 30000 ms timeout,
            // the job wakes near 31000. A step stored at 30990 changes latest, so the state stays
            // true.
            val noNewSteps = latest == anchor && timeSince >= inactivityTimeoutMs

            // A missing permission wins over the step check, so the state becomes null even if
            // steps arrived during the delay.
            if (!hasActivityRecognitionPermission()) {
                _walkingState.value = null
                logger.w("SensorBasedStepsObserver.android", "Permission missing at timeout -> walkingState=null")
                return@launch
            }

            if (noNewSteps) {
                val previous = _walkingState.value
                if (previous != false) {
                    _walkingState.value = false
                    logger.d("SensorBasedStepsObserver.android", "Walking state changed: $previous -> false (inactive)")
                }
            }
        }
    }

    private fun cancelInactivityJob() {
        inactivityJob?.cancel()
        inactivityJob = null
    }

    private fun hasActivityRecognitionPermission(): Boolean {
        // Below Android 10, ACTIVITY_RECOGNITION is not a runtime permission, so it counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        return ActivityCompat.checkSelfPermission(
            context, Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
