/*
 * Decides which background recording triggers to register with the system and starts a recording
 * when one of them fires. initTriggers checks the activity recognition permission, the
 * battery-optimization exemption and the SDK level. It then registers activity transitions, the
 * significant-motion sensor and a repeating alarm, and each of these starts
 * OneStepRecordingService with the trigger name in the TRIGGER_TYPE extra. blockingHandleTrigger
 * picks a duration and runs one recording through BgRecordingService while holding a mutex.
 * configure should come before initTriggers, because enhancedMode changes the alarm period and
 * whether the alarm is wanted at all; cancelTriggers undoes every registration.
 */
package co.quaneno.android.core.internal.monitoring

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.TriggerEvent
import android.hardware.TriggerEventListener
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.widget.Toast

import androidx.annotation.Keep

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.external.services.OneStepRecordingService
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.utils.getActivityTransitionRequest
import co.quaneno.android.core.internal.utils.unregisterActivityRecognition

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransitionRequest

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * OneStepBackgroundManager, manages activation and triggering of background recording
 */
class OneStepBackgroundManager(
    private val appContext: Context,
    private val backgroundRecordingService: BgRecordingService,
    private val logger: LogHandler,
    private val analytics: AnalyticsHandler
) : KoinComponent {
    private var enhancedMode = false // shorter periodic interval, longer recordings, periodic trigger always enabled
    /**
     * In this class dataSaver is only reported in the bg_triggers_initialized event.
     */
    private var dataSaver = false
    private var debugMode = false // show toasts for skipped triggers
    /**
     * Guards blockingHandleTrigger so that only one recording is started through this manager at a
     * time; a coroutine Mutex is not reentrant, and it is only taken with tryLock.
     */
    private val mutex = Mutex()
    /**
     * Triggers that registered successfully. Entries are added here and cleared by
     * cancelTriggers(), and isActivated() reports true as soon as one is present.
     */
    private val initializedTriggers = mutableSetOf<Trigger>()

    /**
     * Only stores the flags, which take effect on the next initTriggers call or trigger, so call
     * it first to get the matching alarm period.
     */
    fun configure(enhancedMode: Boolean = false, dataSaver: Boolean = false, debugMode: Boolean = false) {
        this.enhancedMode = enhancedMode
        this.dataSaver = dataSaver
        this.debugMode = debugMode
    }

    /**
     * Registers activity recognition first, because ftPeriodicTrigger then reads
     * initializedTriggers to decide whether the alarm is needed. The set is not cleared here, so
     * repeated calls keep earlier entries.
     */
    fun initTriggers() {
        val prmActivityRecognition = appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) ==  PackageManager.PERMISSION_GRANTED
        val prmIgnoreBatteryOptimization = (appContext.getSystemService(
            Context.POWER_SERVICE) as PowerManager
                ).isIgnoringBatteryOptimizations(appContext.packageName)
        // Example: on SDK 34 without ACTIVITY_RECOGNITION this is false, so neither the
        // significant-motion sensor nor the alarm is registered; below SDK 34 it is always true.
        val android14Safety = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                                prmActivityRecognition // on Android 14+ only with ACTIVITY_RECOGNITION permission


        if (prmActivityRecognition) {
            val success = registerTriggerActivityRecognition()
            if (success) {
                initializedTriggers.add(Trigger.ACTIVITY_RECOGNITION)
            }
        } else {
            val reason = "skipping trigger ${Trigger.ACTIVITY_RECOGNITION} - missing permission"
            if (debugMode) Toast.makeText(appContext, reason, Toast.LENGTH_LONG).show()
            logger.w(TAG, reason)
        }

        // Example: SDK 33 without the battery exemption gives true && (false || false), so the
        // sensor is skipped; SDK 30 registers it whether or not the exemption is granted.
        if (android14Safety && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || prmIgnoreBatteryOptimization)) {
            val success = registerTriggerSensorSigMotion()
            if (success) {
                initializedTriggers.add(Trigger.SENSOR_SIG_MOTION)
            }
        } else {
            val reason = "skipping trigger ${Trigger.SENSOR_SIG_MOTION} - android 12+ with battery restrictions"
            if (debugMode) Toast.makeText(appContext, reason, Toast.LENGTH_LONG).show()
            logger.w(TAG, reason)
        }

        // With enhancedMode off and activity recognition registered, ftPeriodicTrigger is false
        // and the else branch removes any alarm left from an earlier call.
        if (android14Safety && ftPeriodicTrigger()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !prmIgnoreBatteryOptimization) { // skip it Android12+ if battery is not ignored
                val reason = "skipping trigger ${Trigger.PERIODIC} - android 12+ with battery restrictions"
                if (debugMode) Toast.makeText(appContext, reason, Toast.LENGTH_LONG).show()
                logger.w(TAG, reason)
                // Cancels an alarm that an earlier call may have set while the exemption was still
                // granted.
                unRegisterTriggerPeriodic()
            } else { // below Android 12 or battery optimization ignored
                val success = registerTriggerPeriodic()
                if (success) {
                    initializedTriggers.add(Trigger.PERIODIC)
                }
            }
        } else {
            val reason = "skipping trigger ${Trigger.PERIODIC} - config disabled"
            if (debugMode) Toast.makeText(appContext, reason, Toast.LENGTH_LONG).show()
            logger.d(TAG, reason)
            unRegisterTriggerPeriodic()
        }

        // success counts every trigger in the set, including ones kept from an earlier
        // initTriggers call, and ftPeriodicTrigger is evaluated again here, after registration.
        val eventProperties = mutableMapOf<String, Any>(
            "prmActivityRecognition" to prmActivityRecognition,
            "prmIgnoreBatteryOptimization" to prmIgnoreBatteryOptimization,
            "android_sdk_int" to android.os.Build.VERSION.SDK_INT,
            "enhancedMode" to enhancedMode,
            "success" to initializedTriggers.isNotEmpty(),
            "initializedTriggers" to initializedTriggers.map { it.name },
            "ftPeriodicTrigger" to ftPeriodicTrigger(),
            "dataSaver" to dataSaver,
        )
        logger.i(TAG, "bg_triggers_initialized", eventProperties)
        analytics.trackEvent("bg_triggers_initialized", eventProperties)

    }

    fun isActivated(): Boolean {
        return initializedTriggers.isNotEmpty()
    }

    /**
     * Reads the current permissions, not the registered triggers. Example: SDK 29 with only the
     * battery exemption returns true, while SDK 34 with only the exemption returns false.
     */
    fun enoughPermissions(): Boolean {
        val prmActivityRecognition = appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) ==  PackageManager.PERMISSION_GRANTED
        val prmIgnoreBatteryOptimization = (appContext.getSystemService(
            Context.POWER_SERVICE) as PowerManager
                ).isIgnoringBatteryOptimizations(appContext.packageName)
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> { // from Android14 is recording possible only with ACTIVITY_RECOGNITION
                prmActivityRecognition
            }
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> { // before Android 10 works all the time
                true
            }
            else -> { // from Android 10 works only with prmActivityRecognition or prmIgnoreBatteryOptimization
                prmActivityRecognition || prmIgnoreBatteryOptimization
            }
        }
    }

    /**
     * Reads initializedTriggers, so before initTriggers runs, or after cancelTriggers, it returns
     * true in either mode.
     */
    private fun ftPeriodicTrigger(): Boolean { // enabled in enhanced mode or when activity recognition is not available
        return if (enhancedMode) true
               else if (!initializedTriggers.contains(Trigger.ACTIVITY_RECOGNITION)) true
               else false
    }

    /**
     * Suspends for the whole recording, because the lock is held until blockingRun returns.
     * activityType is only passed into the RecordingSession.
     */
    suspend fun blockingHandleTrigger(trigger: Trigger, activityType: String? = null) {
        val eventProperties = mutableMapOf<String, Any>(
            "trigger" to trigger.name,
        )
        logger.d(TAG, "bg_trigger", eventProperties)
        analytics.trackEvent("bg_trigger", eventProperties)

        // a periodic trigger may still fire after it was disabled
        if (trigger == Trigger.PERIODIC && !ftPeriodicTrigger()) {
            logger.w(TAG, "blockingHandleTrigger - abort - periodic is disabled")
            return
        }

        // Example: PERIODIC or SENSOR_SIG_MOTION in normal mode records 30000 ms (30 s), while
        // ACTIVITY_RECOGNITION in enhanced mode records 120000 ms (2 min).
        var duration = if (enhancedMode) 60000L else 30000L
        if (trigger == Trigger.ACTIVITY_RECOGNITION) {
            duration = if (enhancedMode) 120000L else 60000L // longer recording for activity transitions
        }

        // The state is read under the lock, so triggers that arrive together do not both start a
        // recording from an idle state. A trigger that finds the lock held aborts instead of waiting.
        if (!mutex.tryLock()) {
            logger.i(TAG, "blockingHandleTrigger - abort - recording is already running")
            return
        }
        try {
            when (backgroundRecordingService.recorderState.value) { // triggers arriving at the same time are handled one by one
                BgRecordingService.RecorderState.RECORDING,
                BgRecordingService.RecorderState.FINALIZING,
                -> {
                    logger.i(TAG, "blockingHandleTrigger - abort - recording is already running")
                }
                BgRecordingService.RecorderState.INITIALIZED,
                BgRecordingService.RecorderState.DONE,
                -> { // Idle and Done
                    logger.i(TAG, "blockingHandleTrigger - launch recording by trigger $trigger")
                    // The service is initialized again for every launch, also when it was left in
                    // DONE, before the new session runs.
                    backgroundRecordingService.initialize()
                    val session = RecordingSession(campaignName = trigger.name,
                        activityType = activityType,
                        triggerType = trigger.value)
                    backgroundRecordingService.blockingRun(session, duration)
                }
            }
        } finally {
            // Runs on normal return, on an exception from blockingRun and on coroutine
            // cancellation, so a failed recording does not make every later trigger abort.
            mutex.unlock()
        }
    }

    /**
     * Always returns true, since the alarm is set without checking an outcome. Example: enhanced
     * mode gives 5*60*1000 = 300000 ms and normal mode 480000 ms, with the first firing about 1000
     * ms from now.
     */
    private fun registerTriggerPeriodic(): Boolean {
        //get period based on the user mode
        val period = if (enhancedMode) {  5 * 60 * 1000L } else { 8 * 60 * 1000L }


        // set alarm to start periodic recording
        val alarmMonitoringIntent = Intent(appContext, OneStepRecordingService::class.java)
        // Intent matching ignores extras, so the bare Intents built in the unregister methods
        // still match this one when they use the same request code.
        alarmMonitoringIntent.putExtra(TRIGGER_TYPE, Trigger.PERIODIC.name)
        logger.i(TAG, "alarmMonitoringIntent - trigger ${alarmMonitoringIntent.extras?.getString(TRIGGER_TYPE)}")
        val alarmIntent = PendingIntent.getForegroundService(appContext, ACTIVITY_RECOGNITION_CODE, alarmMonitoringIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager =  appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device.
        // Inexact repeating lets the system batch firings, so the real intervals can drift from
        // period.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, period, alarmIntent)
        logger.i(TAG, "registerTriggerPeriodic")
        return true
    }

    private fun unRegisterTriggerPeriodic() {
        val alarmIntent = PendingIntent.getForegroundService(appContext, ACTIVITY_RECOGNITION_CODE,
            Intent(appContext, OneStepRecordingService::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager =  appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent)
        logger.i(TAG, "cancel alarmIntent unRegisterTriggerPeriodic")
    }

    /**
     * Returns false when the device has no significant-motion sensor or when the cancel call
     * throws; otherwise it requests the sensor and returns true.
     */
    private fun registerTriggerSensorSigMotion(): Boolean {
        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val significantMotionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)

        if (significantMotionSensor == null) {
            logger.w(TAG, "registerTriggerSensorSigMotion - Sensor.TYPE_SIGNIFICANT_MOTION is null")
            return false
        }

        // Cancelling first keeps a repeated initTriggers call from leaving a second request for
        // the same listener.
        try {
            // Cancel if previously requested
            sensorManager.cancelTriggerSensor(triggerEventListener, significantMotionSensor)
        } catch (e: IllegalArgumentException) {
            logger.e(TAG, "try cancelTriggerSensor fail", e)
            return false
        }

        // Request trigger sensor
        sensorManager.requestTriggerSensor(triggerEventListener, significantMotionSensor)
        return true
    }

    /**
     * Significant motion is a one-shot trigger sensor: after onTrigger fires it stays off until
     * registerTriggerSensorSigMotion requests it again. The check repeats the android14Safety
     * rule, because the permission can be revoked after registration.
     */
    private var triggerEventListener = object : TriggerEventListener() {
        override fun onTrigger(event: TriggerEvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // on Android 14+ only with ACTIVITY_RECOGNITION permission
                if (appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            val singleEvent = Intent(appContext, OneStepRecordingService::class.java)
            singleEvent.putExtra(TRIGGER_TYPE, Trigger.SENSOR_SIG_MOTION.name)
            logger.i(TAG, "singleEvent - trigger ${singleEvent.extras?.getString(TRIGGER_TYPE)}")
            appContext.startForegroundService(singleEvent)
        }
    }

    /**
     * The PendingIntent is mutable because Play services fills in the transition result when it
     * delivers it. The returned true only reflects the permission check, not whether the
     * asynchronous request later succeeds.
     */
    private fun registerTriggerActivityRecognition(): Boolean {
        val activityRecognitionIntent = Intent(appContext, OneStepRecordingService::class.java)
        logger.i(TAG, "Setting extra $TRIGGER_TYPE to ${Trigger.ACTIVITY_RECOGNITION}")
        activityRecognitionIntent.putExtra(TRIGGER_TYPE, Trigger.ACTIVITY_RECOGNITION.name)
        logger.i(TAG, "activityRecognitionIntent - trigger ${activityRecognitionIntent.extras?.getString(TRIGGER_TYPE)}")
        val activityRecognitionIntentPending = PendingIntent.getForegroundService(appContext, ACTIVITY_RECOGNITION_CODE,
            activityRecognitionIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val request: ActivityTransitionRequest = getActivityTransitionRequest()
        return if (appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
            == PackageManager.PERMISSION_GRANTED) {
            ActivityRecognition.getClient(appContext).requestActivityTransitionUpdates(request, activityRecognitionIntentPending)
            logger.i(TAG, "registerTriggerActivityRecognition - requestActivityTransitionUpdates")
            true
        } else {
            logger.w(TAG, "registerTriggerActivityRecognition - missing permission")
            false
        }
    }

    // Stop all types of triggers
     fun cancelTriggers() {
        // Clears all three registrations and the set but leaves the configure flags unchanged, so
        // isActivated reports false until initTriggers runs again.
        unregisterActivityRecognition(appContext, logger)
        unregisterSensorSigMotion()
        unregisterPeriodicTrigger()
        initializedTriggers.clear()
        logger.i(TAG, "All triggers have been canceled")
    }

    private fun unregisterSensorSigMotion() {
        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val significantMotionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)
        // Without the sensor nothing can have been registered, so there is nothing to cancel.
        significantMotionSensor?.let {
            sensorManager.cancelTriggerSensor(triggerEventListener, it)
            logger.i(TAG, "Significant Motion trigger has been unregistered")
        }
    }

    private fun unregisterPeriodicTrigger() {
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = PendingIntent.getForegroundService(appContext, ACTIVITY_RECOGNITION_CODE,
            Intent(appContext, OneStepRecordingService::class.java), PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.cancel(alarmIntent)
        // Cancelling the PendingIntent itself, not only the alarm, means it can no longer be sent.
        alarmIntent.cancel()
        logger.i(TAG, "Periodic Alarm trigger has been unregistered")
    }

    companion object {
        const val TAG = "OneStepBackgroundManager"
        const val TRIGGER_TYPE = "TRIGGER_TYPE"
        /**
         * Request code shared by every PendingIntent built in this class.
         */
        const val ACTIVITY_RECOGNITION_CODE = 3
        @Keep
        enum class Trigger(val value: Int) {
            DEFAULT(0),
            PERIODIC(1),
            SENSOR_SIG_MOTION(2),
            ACTIVITY_RECOGNITION(3),
            QA(4),
        }
    }
}
