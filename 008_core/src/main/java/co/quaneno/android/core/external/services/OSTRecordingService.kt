package co.quaneno.android.core.external.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import co.quaneno.android.core.external.OneStep
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.monitoring.OSTBackgroundManager
import co.quaneno.android.core.internal.monitoring.Trigger
import co.quaneno.android.core.internal.utils.toActivityString
import co.quaneno.android.core.internal.utils.toTransitionType
import com.google.android.gms.location.ActivityTransitionResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Foreground service that handles one background trigger for each start command: it posts its
 * notification, checks that the SDK and Koin are ready, and then queues the trigger on the
 * injected app scope. The mutex makes queued triggers run one at a time.
 */
class OSTRecordingService : Service(), OSTCoreKoinComponent {
    /**
     * Shared by every start command of this instance, so only one blockingHandleTrigger call runs
     * at a time and later triggers wait their turn.
     */
    private val mutex = Mutex()
    /**
     * The three lateinit fields are assigned only in verifyKoin; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logger: OSTLogHandler
    private lateinit var defaultScope: CoroutineScope
    private lateinit var backgroundManager: OSTBackgroundManager

    companion object {
        private val TAG = OSTRecordingService::class.java.simpleName ?: "OneStepRecordingService"
        private const val BG_NTF_CHANNEL_ID = "onestep_bg_notification_channel"
        private const val BG_NTF_ID = 4321
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        super.onStartCommand(intent, flags, startId)

        // This runs before the SDK and Koin checks, so the service enters the foreground even on
        // starts it aborts right after; Android expects startForeground soon after a foreground
        // start.
        showForegroundNotification()

        if (!OneStep.isInitialized()) {
            Log.e(TAG, "Service started but SDK is not initialized.")
            stopSelf(startId)
            return START_NOT_STICKY
        }

        // A non-null result means Koin failed and the service has already called stopSelf, so that
        // code is returned unchanged.
        verifyKoin()?.let { return it }

        val trigger = getTrigger(intent)
        // Taken before launching, so the age check below also counts the time spent waiting for
        // the mutex. For example, if an earlier trigger holds the lock for 7000 ms, this trigger
        // is 7000 ms old when it runs and is dropped.
        val triggerTime = System.currentTimeMillis()
        logger.i(TAG, "started onStartCommand - trigger=$trigger, trigger time=$triggerTime")

        logActivityTransition(intent)

        defaultScope.launch {
            mutex.withLock {
                // triggers handled 5 seconds or more after arrival are dropped
                if (System.currentTimeMillis() - triggerTime >= 5000L) {
                    logger.i(TAG, "trigger $trigger is out-dated; abort;")
                } else {
                    backgroundManager.blockingHandleTrigger(trigger, false)
                }
                // Runs on both branches. stopSelf(startId) stops the service only if startId is
                // the latest start, so starts still queued keep it alive.
                stopSelf(startId)
            }
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Returns null on success, or START_NOT_STICKY after stopSelf() on failure. Each value is a
     * lazy inject() delegate, and copying it into the field resolves it here, so a missing
     * definition throws inside this try and is caught.
     */
    private fun verifyKoin(): Int? {
        try {
            val logger: OSTLogHandler by inject()
            this.logger = logger
            val defaultScope: CoroutineScope by inject(named("appScope"))
            this.defaultScope = defaultScope
            val backgroundManager: OSTBackgroundManager by inject()
            this.backgroundManager = backgroundManager
            if (logger == null) {
                Log.e(TAG, "Koin is not initialized.")
                stopSelf()
                return START_NOT_STICKY
            }
        } catch (e: Exception) {
            Log.e(TAG, "Koin is not initialized: ${e.message}")
            stopSelf()
            return START_NOT_STICKY
        }
        return null
    }

    /**
     * Logs each activity transition in the intent and returns their activity types. The list is
     * empty for a null intent, an intent with no transition result, or a result that cannot be
     * extracted.
     */
    private fun logActivityTransition(intent: Intent?): List<Int> {
        if (intent == null) {
            return emptyList()
        }

        if (ActivityTransitionResult.hasResult(intent)) {
            val result = ActivityTransitionResult.extractResult(intent)
            if (result == null) {
                logger.w(TAG, "Cannot extract activity transition result")
                return emptyList()
            }

            for (event in result.transitionEvents) {
                val info =
                    "Transition: ${event.activityType.toActivityString()} " +
                        "(${event.transitionType.toTransitionType()})   " +
                        SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
                logger.i(TAG, info)
            }
            return result.transitionEvents.map { it.activityType }
        }
        return emptyList()
    }

    /**
     * A null intent or a missing TRIGGER_TYPE extra gives DEFAULT. valueOf matches names exactly,
     * so any other string, such as "foo", throws IllegalArgumentException, is logged, and gives
     * DEFAULT.
     */
    private fun getTrigger(intent: Intent?): Trigger {
        val stringTrigger =
            intent?.getStringExtra("TRIGGER_TYPE") ?: return Trigger.DEFAULT
        try {
            return Trigger.valueOf(stringTrigger)
        } catch (e: IllegalArgumentException) {
            logger.e(TAG, "Error parsing trigger type", e)
            return Trigger.DEFAULT
        }
    }

    private fun showForegroundNotification() {
        // Sets up the channel before building the notification for it; the returned object posts
        // the notification under BG_NTF_ID, the same id later passed to startForeground.
        val foregroundService =
            OSTForegroundService.initNotificationChannel(
                this,
                BG_NTF_CHANNEL_ID,
            )
        val builder = NotificationCompat.Builder(this, BG_NTF_CHANNEL_ID)
        val notification = buildNotification(builder).build()

        foregroundService.notify(BG_NTF_ID, notification)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On the first start, logger is not yet assigned because this runs before verifyKoin,
            // so the catch falls back to android.util.Log.
            try {
                logger.i(TAG, "startForeground service notification with health type")
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "startForeground service notification, but logger was not initialized",
                )
            }

            // On API 34 and above, the service type is given explicitly as health.
            startForeground(
                BG_NTF_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH,
            )
        } else {
            try {
                logger.i(TAG, "startForeground service notification, no type")
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "startForeground service notification, but logger was not initialized",
                )
            }

            startForeground(
                BG_NTF_ID,
                notification,
            )
        }
    }

    override fun onDestroy() {
        // Removes the foreground notification when the service is destroyed.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /**
     * The title and icon fall back to defaults when no background recording config is set, but the
     * content text may stay null.
     */
    private fun buildNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(
            System.currentTimeMillis(),
        )

        builder
            .setContentTitle(
                OSTNotificationSettings.backgroundRecordingNotificationConfig?.title
                    ?: "Monitoring your activity.",
            ).setContentText(OSTNotificationSettings.backgroundRecordingNotificationConfig?.text)

        // fall back to a built-in system drawable when no config is set
        builder.setSmallIcon(
            OSTNotificationSettings.backgroundRecordingNotificationConfig?.icon
                ?: 17301512,
        )

        // Notification.CATEGORY_WORKOUT is set only from API 31 (S) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCategory(Notification.CATEGORY_WORKOUT)
        }

        return builder
    }
}
