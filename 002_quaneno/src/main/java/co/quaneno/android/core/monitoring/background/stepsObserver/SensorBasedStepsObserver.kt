/*
 * Registers one listener on the device's step counter sensor, or on the step detector when there
 * is no counter, and turns its events into a nullable walking state and a stream of today's step
 * total. start() restores the last raw counter from PreferenceManager and then registers. Each
 * counter event is compared with that value, rebases the stored midnight baseline when the date
 * changes or the counter drops, and then updates walking state and emits throttled totals. Each
 * step restarts a coroutine timer that sets walking to false after the inactivity timeout, and
 * stop() unregisters and cancels the scope's children. Missing ACTIVITY_RECOGNITION permission at
 * start, on any event or at timeout leaves walkingState null.
 */
package co.quaneno.android.core.monitoring.background.stepsObserver

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.SystemClock

import androidx.core.app.ActivityCompat

import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.component.inject

/**
 * Sensor-based implementation of StepsObserver.
 *
 * Uses TYPE_STEP_COUNTER (preferred) or TYPE_STEP_DETECTOR (fallback) sensors
 * to detect walking activity. Implements:
 * - Debouncing via inactivity timeout (default 30s) using elapsedRealtime
 * - Rate limiting to max one emission per second for cumulative steps
 * - Cumulative step delta computation with counter reset safety
 * - ACTIVITY_RECOGNITION permission checking
 * - Resource-safe listener management
 */
internal class SensorBasedStepsObserver(
    private val context: Context,
    private val inactivityTimeoutMs: Long = 30_000L,
    private val preferenceManager: PreferenceManager
) : StepsObserver, OSTCoreKoinComponent {

    private val logger: OSTLogHandler by inject()
    /**
     * Parent of every coroutine launched here. stop() cancels only its children, so the scope
     * stays usable for a later start().
     */
    private val scopeJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + scopeJob)
    
    private val sensorManager: SensorManager by lazy {
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    
    /**
     * Null means unknown or no permission; it stays null until the first accepted sensor event.
     * After stop() it is false rather than null.
     */
    private val _walkingState = MutableStateFlow<Boolean?>(null)
    override val walkingState: StateFlow<Boolean?> = _walkingState.asStateFlow()
    
    /**
     * With replay 1 a new collector receives the latest day total at once. With no extra buffer
     * and DROP_OLDEST, emit never suspends; the older value is replaced instead.
     */
    private val _stepCount = MutableSharedFlow<Int>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val stepCount: SharedFlow<Int> = _stepCount.asSharedFlow()
    
    // Use elapsedRealtime to avoid wall-clock jumps
    private var lastEmissionTimeElapsed: Long = 0L
    
    // Last raw counter value, persisted across process restarts via PreferenceManager
    private var previousCounterValue: Int = 0
    
    /**
     * Minimum gap between two step count emissions, measured on the elapsedRealtime clock.
     */
    private val emissionThrottleMs = 1000L
    
    // Lifecycle management fields
    private var isListenerAlive: Boolean = false
    /**
     * Atomic because sensor callbacks write it while inactivity coroutines on Dispatchers.Default
     * read it.
     */
    private val lastStepAtElapsed = AtomicLong(0L)
    private var inactivityJob: Job? = null
    
    /**
     * Both sensor types share this listener and are told apart by type, so the single
     * unregisterListener(stepListener) call in stop() removes whichever sensor was registered.
     */
    private val stepListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_STEP_COUNTER -> handleStepCounterEvent(event)
                Sensor.TYPE_STEP_DETECTOR -> handleStepDetectorEvent()
            }
        }
        
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            logger.d("SensorBasedStepsObserver.android", "Sensor accuracy changed: $accuracy")
        }
    }
    
/**
 * Returns success without registering again when already running. It returns SecurityException
 * when permission is missing and IllegalStateException when no step sensor exists or registration
 * fails. isListenerAlive is set only after a successful registration, so a failed start can be
 * retried.
 */
override fun start(): Result<Unit> {
        // Check if already started
        if (isListenerAlive) {
            logger.d("SensorBasedStepsObserver.android", "Already started, skipping")
            return Result.success(Unit)
        }
        
        // Check permission
        if (!hasActivityRecognitionPermission()) {
            logger.w("SensorBasedStepsObserver.android", "No ACTIVITY_RECOGNITION permission -> walkingState=null")
            _walkingState.value = null  // Explicit reset for clarity
            return Result.failure(SecurityException("Missing ACTIVITY_RECOGNITION permission"))
        }
        
        // Restores the last persisted raw counter so the first event after a process restart gets
        // a real delta. For example, stored 5000 and first event 5010 give delta 10 and walking
        // true; starting from 0 would give delta 5010.
        previousCounterValue = preferenceManager.stepCounterPreviousValue
        logger.d("SensorBasedStepsObserver.android", "Initialized from preferences: previousCounterValue=$previousCounterValue")
        
        // Try TYPE_STEP_COUNTER first (preferred)
        val stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        
        if (stepCounterSensor != null) {
            logger.i("SensorBasedStepsObserver.android", "Using TYPE_STEP_COUNTER for step tracking")
            val registered = sensorManager.registerListener(
                stepListener,
                stepCounterSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
            
            if (!registered) {
                val error = IllegalStateException("Failed to register TYPE_STEP_COUNTER")
                // Logged at level 6 with failure extras; start returns before isListenerAlive is
                // set.
                logger.event(
                    SdkEvent.SENSOR_REGISTERED,
                    "SensorBasedStepsObserver.android",
                    6,
                    throwable = error,
                    extras = mapOf("sensor" to "step_counter", "outcome" to "failure")
                )
                return Result.failure(error)
            }
        } else {
            // Fallback to TYPE_STEP_DETECTOR
            logger.w("SensorBasedStepsObserver.android", "TYPE_STEP_COUNTER unavailable, falling back to TYPE_STEP_DETECTOR")
            // Step detector events carry no running total, so in this mode only walkingState
            // changes and stepCount never emits.
            val stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
            
            if (stepDetectorSensor == null) {
                val error = IllegalStateException("No step sensor available")
                logger.e("SensorBasedStepsObserver.android", "No step sensor available on device", error)
                return Result.failure(error)
            }
            
            val registered = sensorManager.registerListener(
                stepListener,
                stepDetectorSensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
            
            if (!registered) {
                val error = IllegalStateException("Failed to register sensor")
                logger.event(
                    SdkEvent.SENSOR_REGISTERED,
                    "SensorBasedStepsObserver.android",
                    6,
                    throwable = error,
                    extras = mapOf("sensor" to "step_detector", "outcome" to "failure")
                )
                return Result.failure(error)
            }
        }
        
        // Marked alive only after registration succeeded, which makes repeated start() calls
        // return early.
        isListenerAlive = true
        logger.event(
            event = SdkEvent.SENSOR_REGISTERED,
            tag = "SensorBasedStepsObserver.android"
        )
        return Result.success(Unit)
    }
    
    /**
     * Stops observing step data. Safe to call multiple times.
     */
    override fun stop() {
        try {
            // Guarded so that timer, state and scope cleanup still run if unregistering throws.
            sensorManager.unregisterListener(stepListener)
        } catch (e: Exception) {
            logger.w("SensorBasedStepsObserver.android", "Error unregistering sensor listener: ${e.message}")
        }
        
        cancelInactivityJob()
        // Clears the last step time together with the cancelled timer, so a fresh start has no
        // leftover step timestamp.
        lastStepAtElapsed.set(0L)
        _walkingState.value = false
        isListenerAlive = false
        // Only the scope's running coroutines are cancelled, so a later start() can launch new
        // ones.
        scopeJob.cancelChildren()
        
        logger.event(
            event = SdkEvent.SENSOR_UNREGISTERED,
            tag = "SensorBasedStepsObserver.android"
        )
    }
    
    /**
     * TYPE_STEP_COUNTER reports a cumulative count since boot as a float, truncated here to Int.
     * Each event both updates persisted baselines and drives walking state and emission.
     */
    private fun handleStepCounterEvent(event: SensorEvent) {
        val currentCounterValue = event.values[0].toInt()
        val nowElapsedMs = SystemClock.elapsedRealtime()
        
        // Compute step delta for walking detection
        val stepDelta = currentCounterValue - previousCounterValue
        // The delta uses previousCounterValue before the midnight or reboot logic below changes
        // it. For example, previous 5000 and current 5040 give delta 40, and walking is true even
        // on the event that triggers a day reset.
        val isPositiveDelta = stepDelta > 0
        
        // Now-first reset logic: check if we need to reset at midnight
        val currentDate = getCurrentDateString()
        val lastResetDate = preferenceManager.stepCounterLastResetDate
        // A new ISO date string makes the current counter today's baseline, so the day total
        // restarts at 0. For example, counter 12000 on the first event of a day sets baseline
        // 12000 and daySteps 0. Setting previousCounterValue also keeps the drop fallback below
        // from firing on this event.
        if (currentDate != lastResetDate) {
            preferenceManager.stepCounterMidnightBaseline = currentCounterValue
            preferenceManager.stepCounterLastResetDate = currentDate
            previousCounterValue = currentCounterValue
            logger.i("SensorBasedStepsObserver.android", "Midnight reset: baseline=$currentCounterValue, date=$currentDate")
        }
        
        // Reboot rebaseline logic
        if (preferenceManager.stepCounterPendingRebootRebaseline) {
            // When the persisted pending-reboot flag is set, steps already counted today are kept
            // by moving the baseline below the new counter. For example, old baseline 8000 and
            // previous 9500 give 1500 counted. A post-reboot counter of 200 gives baseline -1300,
            // so daySteps = 200 - (-1300) = 1500. The baseline may go negative, and min() never
            // lets it exceed the counter.
            val oldBaseline = preferenceManager.stepCounterMidnightBaseline
            val countedSinceMidnight = max(0, previousCounterValue - oldBaseline)
            val newBaseline = min(currentCounterValue - countedSinceMidnight, currentCounterValue)
            preferenceManager.stepCounterMidnightBaseline = newBaseline
            preferenceManager.stepCounterPendingRebootRebaseline = false
            logger.w("SensorBasedStepsObserver.android", "Reboot rebaseline: oldBaseline=$oldBaseline, stepsBeforeReboot=$countedSinceMidnight, newBaseline=$newBaseline")
        } else if (currentCounterValue < previousCounterValue && previousCounterValue > 0 && (previousCounterValue - currentCounterValue) > 100_000) {
            // Reboot fallback: large counter drop without pending flag
            val oldBaseline = preferenceManager.stepCounterMidnightBaseline
            // The same rebasing applies without the flag when the counter falls by more than
            // 100,000. For example, previous 150000 and current 30 qualify. Smaller drops skip
            // both branches and are handled by the clamp below.
            val countedSinceMidnight = max(0, previousCounterValue - oldBaseline)
            val newBaseline = min(currentCounterValue - countedSinceMidnight, currentCounterValue)
            preferenceManager.stepCounterMidnightBaseline = newBaseline
            logger.w("SensorBasedStepsObserver.android", "Sensor drop fallback: prev=$previousCounterValue, curr=$currentCounterValue, newBaseline=$newBaseline")
        }
        
        // Baseline sanity: clamp baseline to current counter
        val currentBaseline = preferenceManager.stepCounterMidnightBaseline
        // Catches baselines above the counter, such as after a small drop. For example, baseline
        // 9000 and counter 400 become baseline 400, so today's total restarts at 0 instead of
        // being lost to the max() below.
        if (currentBaseline > currentCounterValue) {
            logger.w("SensorBasedStepsObserver.android", "Baseline sanity clamp: baseline=$currentBaseline > currentCounter=$currentCounterValue")
            preferenceManager.stepCounterMidnightBaseline = currentCounterValue
        }
        
        // Persisted on every event so the next start() resumes from this raw value.
        previousCounterValue = currentCounterValue
        preferenceManager.stepCounterPreviousValue = currentCounterValue
        
        // Compute daily step count
        val midnightBaseline = preferenceManager.stepCounterMidnightBaseline
        // Floored at 0 so a baseline above the counter can never produce a negative total.
        val daySteps = max(0, currentCounterValue - midnightBaseline)
        
        // Permission check - fail-safe approach: always update state to reflect permission status
        if (!hasActivityRecognitionPermission()) {
            // Checked after the counter and baseline are persisted, so bookkeeping stays current
            // even while permission is missing and nothing is emitted.
            val prev = _walkingState.value
            if (prev != null) logger.w("SensorBasedStepsObserver.android", "Permission revoked while running -> walkingState=null")
            _walkingState.value = null
            return
        }
        
        // Update walking state based on step delta
        _walkingState.value = isPositiveDelta
        
        // Reset inactivity timer on positive step delta
        if (isPositiveDelta) {
            // The timer restarts only on a positive delta. A zero delta has already set walking to
            // false directly above.
            lastStepAtElapsed.set(nowElapsedMs)
            scheduleFlipToFalseAfterInactivity()
        }
        
        // Throttle emission to max one per second
        val timeSinceLastEmission = nowElapsedMs - lastEmissionTimeElapsed
        // Emits only on a positive delta at least 1000 ms after the previous emission. For
        // example, with an emission at 10000 ms, an event at 10600 is skipped and one at 11200
        // emits. A skipped total is not re-sent until a later qualifying event.
        val shouldEmit = isPositiveDelta && 
                        timeSinceLastEmission >= emissionThrottleMs &&
                        daySteps >= 0
        
        if (shouldEmit) {
            // The emission is launched on the scope, while the throttle timestamp below is updated
            // at once on the callback thread, so the next event sees the new time regardless of
            // when the coroutine runs.
            scope.launch {
                _stepCount.emit(daySteps)
                logger.d("SensorBasedStepsObserver.android", "Emitted step count: $daySteps (delta=$stepDelta)")
            }
            lastEmissionTimeElapsed = nowElapsedMs
        }
    }
    
    /**
     * Each detector event stands for one step: it records the time, sets walking to true and
     * restarts the inactivity timer.
     */
    private fun handleStepDetectorEvent() {
        // Permission check - fail-safe approach: always update state to reflect permission status
        if (!hasActivityRecognitionPermission()) {
            val prev = _walkingState.value
            if (prev != null) logger.w("SensorBasedStepsObserver.android", "Permission revoked while running -> walkingState=null")
            _walkingState.value = null
            // The pending timer is cancelled so it cannot later overwrite the null state with
            // false.
            cancelInactivityJob() // Stop timers quickly when no permission
            return
        }
        
        val nowElapsedMs = SystemClock.elapsedRealtime()
        
        // Update last step timestamp (thread-safe)
        lastStepAtElapsed.set(nowElapsedMs)
        
        // If not currently walking, set it to true
        val prevState = _walkingState.value
        if (prevState != true) {
            _walkingState.value = true
            logger.d("SensorBasedStepsObserver.android", "Walking state changed: $prevState -> true (step detected)")
        } else {
            logger.d("SensorBasedStepsObserver.android", "Step detected (walking already true)")
        }
        
        // Reset or create the inactivity timer
        scheduleFlipToFalseAfterInactivity()
    }

    /**
     * Schedules flipping walkingState to false after the inactivity timeout.
     * Uses the 'stale timer' pattern: captures timestamp and only flips state if it hasn't changed.
     */
    private fun scheduleFlipToFalseAfterInactivity() {
        // The previous timer is cancelled so at most one flip is pending at a time.
        inactivityJob?.cancel()
        inactivityJob = scope.launch {
            // The timestamp is read when the coroutine starts, and the flip happens only if no
            // newer step was recorded and the full timeout has passed since the latest one. For
            // example, with a 30000 ms timeout, a step at 1000 flips at or after 31000 unless
            // another step arrives first.
            val scheduledAtElapsedMs = lastStepAtElapsed.get()
            delay(inactivityTimeoutMs)
            
            val latestElapsedMs = lastStepAtElapsed.get()
            val sinceLastMs = SystemClock.elapsedRealtime() - latestElapsedMs
            
            // Flip to false if hasn't changed and enough time has passed
            val shouldFlip = (latestElapsedMs == scheduledAtElapsedMs) && (sinceLastMs >= inactivityTimeoutMs)
            
            // Permission check - fail-safe approach: always update state to reflect permission status
            if (!hasActivityRecognitionPermission()) {
                // After the delay, missing permission sets null whether or not a flip was due.
                _walkingState.value = null
                logger.w("SensorBasedStepsObserver.android", "Permission missing at timeout -> walkingState=null")
                return@launch
            }
            
            if (shouldFlip) {
                val oldValue = _walkingState.value
                // Writes only on a real change, so an already false state is not set again or
                // logged.
                if (oldValue != false) {
                    _walkingState.value = false
                    logger.d("SensorBasedStepsObserver.android", "Walking state changed: $oldValue -> false (inactive)")
                }
            }
        }
    }

    /**
     * Cancels the running inactivity job (if any).
     */
    private fun cancelInactivityJob() {
        inactivityJob?.cancel()
        inactivityJob = null
    }
    
    private fun hasActivityRecognitionPermission(): Boolean {
        // Below Android 10 (API 29) the permission does not exist and is reported as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // ACTIVITY_RECOGNITION not required before Android 10
            true
        }
    }
    
    /**
     * Gets the current date as a string for reset tracking.
     */
    private fun getCurrentDateString(): String {
        // LocalDate.now() uses the system default time zone, so a zone change can change this
        // string and trigger a day reset on the next counter event.
        return LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
    }
}
