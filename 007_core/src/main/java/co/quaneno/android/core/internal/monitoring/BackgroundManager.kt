/*
 * Arms up to three wake-up sources (activity transition updates, the one-shot significant-motion
 * sensor and a repeating inexact alarm). Each one starts BackgroundProxyService with a
 * TRIGGER_TYPE extra that names its Trigger. configure sets the enhancedMode and dataSaver flags
 * that later calls read. initTriggers registers each source that its permission and SDK checks
 * allow, and records each success in initializedTriggers. blockingHandleTrigger turns a Trigger
 * into at most one recording run on BgRecordingService at a time, guarded by a mutex and by the
 * recorder's current state.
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

import androidx.annotation.Keep

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.external.services.BackgroundProxyService
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.utils.getActivityTransitionRequest

import com.google.android.gms.location.ActivityRecognition

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.core.component.KoinComponent

internal class BackgroundManager(
    private val appContext: Context,
    private val backgroundRecordingService: BgRecordingService,
    private val logger: LogHandler,
    private val analytics: AnalyticsHandler
) : KoinComponent {

    companion object {
        const val TAG = "BackgroundManager"

        @Keep
        enum class Trigger(val value: Int) {
            DEFAULT(0),
            PERIODIC(1),
            SENSOR_SIG_MOTION(2),
            ACTIVITY_RECOGNITION(3),
            QA(4)
        }

        /**
         * Extra key whose value is a Trigger name string in each intent this class builds to arm a
         * source.
         */
        const val TRIGGER_TYPE = "TRIGGER_TYPE"

        // request code shared by the periodic alarm and the activity recognition pending intents
        const val ACTIVITY_RECOGNITION_CODE = 3
    }

    /**
     * When true, PERIODIC is always wanted, the alarm interval drops from 8 to 5 minutes, and
     * recording timeouts double.
     */
    private var enhancedMode = false
    /**
     * Only reported in the analytics properties in this class.
     */
    private var dataSaver = false
    /**
     * Held across both the state check and blockingRun, so two triggers arriving together cannot
     * both see an idle recorder and start two runs.
     */
    private val mutex = Mutex()
    /**
     * Entries are only ever added, never removed, in this class; isActivated, ftPeriodicTrigger
     * and the analytics properties all read it.
     */
    private val initializedTriggers = mutableSetOf<Trigger>()

    // Trigger Event Listener definitions
    private var triggerEventListener: TriggerEventListener = object : TriggerEventListener() {
        // The significant-motion sensor is one-shot: after it fires, the request is dropped by the
        // system, so it fires again only after registerTriggerSensorSigMotion runs again. On
        // Android 14+ without the activity recognition permission the event is ignored.
        override fun onTrigger(event: TriggerEvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }

            val singleEvent = Intent(appContext, BackgroundProxyService::class.java)
            singleEvent.putExtra(TRIGGER_TYPE, Trigger.SENSOR_SIG_MOTION.name)
            logger.i(TAG, "singleEvent - trigger ${singleEvent.extras?.getString(TRIGGER_TYPE)}")
            // A service started this way must call startForeground soon after it starts, or the
            // system stops it.
            appContext.startForegroundService(singleEvent)
        }
    }

    // endregion Trigger Event Listener definitions

    // region Public functions
    fun configure(enhancedMode: Boolean = false, dataSaver: Boolean = false) {
        // Call before initTriggers, because enhancedMode decides whether PERIODIC is armed and how
        // often its alarm fires.
        this.enhancedMode = enhancedMode
        this.dataSaver = dataSaver
    }

    /**
     * Activity recognition is registered first because ftPeriodicTrigger checks
     * initializedTriggers for it. For example, with enhancedMode false and the permission granted,
     * ACTIVITY_RECOGNITION is added, ftPeriodicTrigger turns false, and the periodic alarm is
     * cancelled.
     */
    fun initTriggers() {
        val prmActivityRecognition =
            appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val prmIgnoreBatteryOptimization =
            powerManager.isIgnoringBatteryOptimizations(
                appContext.packageName
            )
        // True below API 34; on 34+ it equals prmActivityRecognition, so the activity recognition
        // branch reduces to just that permission.
        val android14Safety =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || prmActivityRecognition // android 14+ requires the activity recognition permission

        // register triggers

        // ActivityRecognition
        if (android14Safety && // android 14
            prmActivityRecognition
        ) {
            if (registerTriggerActivityRecognition()) {
                initializedTriggers.add(Trigger.ACTIVITY_RECOGNITION)
            }
        } else {
            logger.d(
                TAG,
                "skipping trigger ${Trigger.ACTIVITY_RECOGNITION} - missing permission"
            )
        }

        // SENSOR_SIG_MOTION
        if (android14Safety && // android 14
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    prmIgnoreBatteryOptimization)
        ) {
            // Reached when android14Safety holds and either the SDK is below 31 or the app is
            // exempt from battery optimization. For example, API 33 without the exemption skips
            // this source.
            if (registerTriggerSensorSigMotion()) {
                initializedTriggers.add(Trigger.SENSOR_SIG_MOTION)
            }
        } else {
            logger.d(
                TAG,
                "skipping trigger ${Trigger.SENSOR_SIG_MOTION} - android 12+ with battery restrictions"
            )
        }

        // PERIODIC
        if (android14Safety && // android 14
            ftPeriodicTrigger()
        ) {
            // On API 31+ without the battery exemption the alarm is cancelled instead of armed,
            // even though periodic is wanted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !prmIgnoreBatteryOptimization
            ) {
                logger.d(
                    TAG,
                    "skipping trigger ${Trigger.PERIODIC} - android 12+ with battery restrictions"
                )
                // Clears any alarm left armed by an earlier initTriggers call.
                unRegisterTriggerPeriodic()
            } else if (registerTriggerPeriodic()) {
                initializedTriggers.add(Trigger.PERIODIC)
            }
        } else {
            logger.d(TAG, "skipping trigger ${Trigger.PERIODIC} - config disabled")
            unRegisterTriggerPeriodic()
        }

        // analytics
        val props = mutableMapOf<String, Any>(
            "prmActivityRecognition" to prmActivityRecognition,
            "prmIgnoreBatteryOptimization" to prmIgnoreBatteryOptimization,
            "android_sdk_int" to Build.VERSION.SDK_INT,
            "enhancedMode" to enhancedMode,
            "success" to initializedTriggers.isNotEmpty(),
            "initializedTriggers" to initializedTriggers.map { it.name },
            "ftPeriodicTrigger" to ftPeriodicTrigger(),
            "dataSaver" to dataSaver
        )
        // success is true if any trigger is in the set, including ones added by earlier calls.
        // ftPeriodicTrigger is evaluated again here, after activity recognition may have been
        // added.
        logger.i(TAG, "bg_triggers_initialized", props)
        analytics.trackEvent("bg_triggers_initialized", props)
    }

    fun isActivated(): Boolean {
        // True once any source has been registered successfully in this instance.
        return initializedTriggers.isNotEmpty()
    }

    /**
     * Checks the current permissions only, not what initTriggers registered. For example, API 30
     * with only the battery exemption gives true, while API 34 with only the exemption gives
     * false.
     */
    fun enoughPermissions(): Boolean {
        val prmActivityRecognition =
            appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val prmIgnoreBatteryOptimization =
            powerManager.isIgnoringBatteryOptimizations(
                appContext.packageName
            )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return prmActivityRecognition || // either permission is enough
                prmIgnoreBatteryOptimization
        return prmActivityRecognition // android 14+ requires the activity recognition permission
    }

    /**
     * Returns true in enhanced mode or while ACTIVITY_RECOGNITION is absent from
     * initializedTriggers, so it reads true before initTriggers has added that source.
     */
    private fun ftPeriodicTrigger(): Boolean {
        if (enhancedMode) {
            return true // enhanced mode
        }

        if (!initializedTriggers.contains(Trigger.ACTIVITY_RECOGNITION)) {
            return true // activity-recognition is disabled, so enable periodic
        }
        return false
    }

    /**
     * Each call is logged and tracked, even if it is aborted later, and it suspends until any
     * recording it starts has finished.
     */
    suspend fun blockingHandleTrigger(trigger: Trigger, activityType: String? = null) {
        val props =
            mutableMapOf<String, Any>("trigger" to trigger.name)
        logger.d(TAG, "bg_trigger", props)
        analytics.trackEvent("bg_trigger", props)

        // Drops a periodic alarm that fires after PERIODIC stopped being wanted, for example once
        // activity recognition has been registered outside enhanced mode.
        if (trigger == Trigger.PERIODIC && !ftPeriodicTrigger()) {
            logger.w(TAG, "blockingHandleTrigger - abort - periodic is disabled")
            return
        }

        // Milliseconds: 30 s by default and 60 s in enhanced mode; ACTIVITY_RECOGNITION gets 60 s,
        // or 120 s in enhanced mode.
        val timeout = run {
            var base = if (enhancedMode) 1000L * 60 * 1L else 1000L * 30
            if (trigger == Trigger.ACTIVITY_RECOGNITION) {
                base = if (enhancedMode) 1000L * 60 * 2L else 1000L * 60
            }
            base
        }

        // A second caller waits here until the current run returns, then checks the recorder state
        // for itself.
        mutex.withLock {
            // An already running or finalizing recording is left alone, and this trigger is only
            // logged.
            when (backgroundRecordingService.recorderState.value) {
                BgRecordingService.RecorderState.RECORDING,
                BgRecordingService.RecorderState.FINALIZING -> {
                    logger.i(
                        TAG,
                        "blockingHandleTrigger - abort - recording is already running"
                    )
                }

                BgRecordingService.RecorderState.INITIALIZED,
                BgRecordingService.RecorderState.DONE -> {
                    logger.i(TAG, "blockingHandleTrigger - launch recording by trigger $trigger")
                    // initialize is called before each new session is run.
                    backgroundRecordingService.initialize()
                    val recordingSession = RecordingSession(
                        trigger = trigger.name,
                        triggerValue = trigger.value,
                        activityType = activityType
                    )

                    backgroundRecordingService.blockingRun(
                        timeout = timeout,
                        recordingSession = recordingSession
                    )
                }
            }
        }
    }
    // endregion Public functions

    // region Private functions --- Permission based trigger initialization
    private fun registerTriggerPeriodic(): Boolean {
        // 8 minutes, or 5 minutes in enhanced mode; setInexactRepeating lets the system batch and
        // shift these deliveries.
        val intervalMs = if (enhancedMode) 1000L * 60 * 5 else 1000L * 60 * 8

        val alarmMonitoringIntent = Intent(appContext, BackgroundProxyService::class.java)
        alarmMonitoringIntent.putExtra(TRIGGER_TYPE, Trigger.PERIODIC.name)
        logger.i(TAG, "alarmMonitoringIntent - trigger ${alarmMonitoringIntent.extras?.getString(TRIGGER_TYPE)}")
        // On API 31+ a PendingIntent must declare its mutability, so the alarm's intent is marked
        // immutable.
        val alarmIntent: PendingIntent = PendingIntent.getForegroundService(
            appContext,
            ACTIVITY_RECOGNITION_CODE,
            alarmMonitoringIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Wakes the device, with the first delivery about 1 s after registration, measured on the
        // elapsed-realtime clock.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + 1000,
            intervalMs,
            alarmIntent
        )

        logger.i(TAG, "registerTriggerPeriodic")
        return true
    }

    private fun unRegisterTriggerPeriodic() {
        // PendingIntent matching ignores extras, so this intent without TRIGGER_TYPE still matches
        // the alarm's intent, which has the same service and request code.
        val alarmIntent: PendingIntent = PendingIntent.getForegroundService(
            appContext,
            ACTIVITY_RECOGNITION_CODE,
            Intent(appContext, BackgroundProxyService::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent)
        logger.i(TAG, "cancel alarmIntent unRegisterTriggerPeriodic")
    }

    /**
     * Returns false when the device has no significant-motion sensor or when cancelling the old
     * request throws.
     */
    private fun registerTriggerSensorSigMotion(): Boolean {

        val sensorManager =
            appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)
        if (sensor == null) {
            logger.w(TAG, "registerTriggerSensorSigMotion - Sensor.TYPE_SIGNIFICANT_MOTION is null")
            return false
        }
        try {
            // cancel a previous registration before requesting again
            sensorManager.cancelTriggerSensor(triggerEventListener, sensor)
        } catch (e: IllegalArgumentException) {
            logger.e(TAG, "try cancelTriggerSensor fail", e)
            return false
        }
        // The boolean returned by requestTriggerSensor is not checked, so true below only means
        // the request was issued.
        sensorManager.requestTriggerSensor(triggerEventListener, sensor)
        return true
    }

    private fun registerTriggerActivityRecognition(): Boolean {
        val activityRecognitionIntent = Intent(appContext, BackgroundProxyService::class.java)
        logger.i(TAG, "Setting extra TRIGGER_TYPE to ACTIVITY_RECOGNITION")
        activityRecognitionIntent.putExtra(TRIGGER_TYPE, Trigger.ACTIVITY_RECOGNITION.name)
        logger.i(TAG, "activityRecognitionIntent - trigger ${activityRecognitionIntent.extras?.getString(TRIGGER_TYPE)}")
        // Mutable, because activity recognition writes the transition results into the delivered
        // intent.
        val pendingIntent: PendingIntent = PendingIntent.getForegroundService(
            appContext,
            ACTIVITY_RECOGNITION_CODE,
            activityRecognitionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val request = getActivityTransitionRequest()

        // request
        if (appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
            ActivityRecognition.getClient(appContext)
                .requestActivityTransitionUpdates(request, pendingIntent)
            logger.i(TAG, "registerTriggerActivityRecognition - requestActivityTransitionUpdates")
            return true
        } else {
            logger.w(TAG, "registerTriggerActivityRecognition - missing permission")
            return false
        }
    }
    // endregion Private functions --- Permission based trigger initialization
}
