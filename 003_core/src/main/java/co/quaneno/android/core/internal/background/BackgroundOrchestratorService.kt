/*
 * Runs a foreground service that keeps a persistent notification showing daily steps while
 * activity recognition triggers and a step observer stay registered. The companion helpers send
 * start, stop and update intents, and onCreate builds the logger, step observer and notification
 * builder from the Koin root scope. onStartCommand repeats that setup if any of those fields is
 * still unset, then branches on the intent action. Start, transition, unknown and null-intent
 * paths register triggers, restart the step-count collector and call startForeground, while the
 * update path posts a refreshed notification from the IO scope. Two mutexes serialize collector
 * restarts and notification posts, and onDestroy cancels every job through the supervisor.
 */
package co.quaneno.android.core.internal.background

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import co.quaneno.android.core.R
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.external.models.sdkOut.OSTCustomNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTDefaultNotificationConfig
import co.quaneno.android.core.internal.background.notification.BackgroundNotificationBuilder
import co.quaneno.android.core.internal.background.notification.BackgroundNotificationDataProvider
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.logging.NonDiLogger
import co.quaneno.android.core.internal.utils.registerTriggerActivityRecognition
import co.quaneno.android.core.internal.utils.CorePreferences
import co.quaneno.android.core.internal.utils.NotificationChannelHelper
import co.quaneno.android.core.internal.utils.PendingIntentHelper
import co.quaneno.android.core.internal.utils.PreferenceManager

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BackgroundOrchestratorService : Service(), OSTCoreKoinComponent {
    private lateinit var logger: OSTLogHandler
    private var orchestrator: BackgroundOrchestrator? = null
    internal lateinit var stepsObserver: StepsObserver
    private lateinit var notificationBuilder: BackgroundNotificationBuilder

    /**
     * Wall-clock time of the last transition intent, dropped or not; 0 means none seen yet.
     * getAndSet also stores dropped arrivals, so transitions at 1000, 1400 and 1800 ms pass once
     * and then drop twice, each gap being 400 ms.
     */
    private val lastTransitionTimeMs = AtomicLong(0L)
    /**
     * A gap of exactly 500 ms is processed, because the check uses a strict less-than.
     */
    private val TRANSITION_DEDUPE_WINDOW_MS = 500L

    /**
     * Holds the debounced step-count collector started by startObservingState; activityJob is only
     * ever cancelled and nulled here.
     */
    private var recordingJob: Job? = null
    private var activityJob: Job? = null
    /**
     * Passed as the recording flag to buildNotification in updateNotification.
     */
    private var isCurrentlyRecording: Boolean = false

    /**
     * With a SupervisorJob, one failed coroutine does not cancel its siblings or the scope;
     * cancelling it in onDestroy stops every collector and pending post.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    /**
     * observerMutex keeps overlapping startObservingState calls from leaving two collectors;
     * notificationBuildMutex makes notify calls run one at a time so posts cannot interleave.
     */
    private val observerMutex = Mutex()
    private val notificationBuildMutex = Mutex()

    companion object {
        private val TAG = BackgroundOrchestratorService::class.java.simpleName ?: "BackgroundOrchestratorService"
        private const val NOTIFICATION_CHANNEL_ID = "background_orchestrator_channel"
        // Shared by startForeground and every notify call, so each update replaces the foreground
        // notification instead of adding a new one.
        private const val NOTIFICATION_ID = 1235

        const val ACTION_START = "ACTION_START_BACKGROUND_ORCHESTRATOR"
        const val ACTION_STOP = "ACTION_STOP_BACKGROUND_ORCHESTRATOR"
        const val ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION"
        const val ACTION_ACTIVITY_RECOGNITION_TRANSITION = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"

        // startForegroundService requires the service to call startForeground soon; an
        // IllegalStateException, thrown when the app may not start services from the background,
        // is logged rather than rethrown.
        fun start(context: Context) {
            val intent = Intent(context, BackgroundOrchestratorService::class.java).apply {
                action = ACTION_START
            }
            try {
                context.startForegroundService(intent)
                Log.i(TAG, "start() called successfully")
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Cannot start foreground service from background", e)
            } catch (e: Exception) {
                Log.e(TAG, "Unexpected exception starting service", e)
            }
        }

        // Stops by sending ACTION_STOP rather than calling stopService, so the service removes its
        // notification and cancels its jobs before stopSelf; if the service is not running,
        // startService creates it first.
        fun stop(context: Context) {
            val intent = Intent(context, BackgroundOrchestratorService::class.java).apply {
                action = ACTION_STOP
            }
            try {
                context.startService(intent)
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Cannot start service from background", e)
            } catch (e: Exception) {
                Log.e(TAG, "Unexpected exception stopping service", e)
            }
        }

        // Matches running services by this class name; any exception, including a missing
        // ActivityManager, yields false.
        fun isRunning(context: Context): Boolean {
            return try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                @Suppress("DEPRECATION")
                activityManager?.getRunningServices(Integer.MAX_VALUE)?.any {
                    it.service.className == BackgroundOrchestratorService::class.java.name
                } ?: false
            } catch (e: Exception) {
                false
            }
        }

        // Returns false without sending anything when the service is not running, so an update
        // never creates the service. True only means startService accepted the intent, not that
        // the notification changed.
        fun updateNotification(context: Context): Boolean {
            if (!isRunning(context)) return false
            return try {
                val intent = Intent(context, BackgroundOrchestratorService::class.java).apply {
                    action = ACTION_UPDATE_NOTIFICATION
                }
                context.startService(intent)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        try {
            // Koin must be initialized before the root scope is read; stepsObserver must be
            // assigned before the data provider that wraps it is built.
            KoinInstance.ensureKoinInitialized(applicationContext, TAG)
            val scope = getKoin().scopeRegistry.rootScope

            logger = scope.get<OSTLogHandler>()
            orchestrator = scope.get<BackgroundOrchestrator>()
            stepsObserver = scope.get<StepsObserver>()

            val preferenceManager = scope.get<PreferenceManager>()
            // The cast throws if the bound PreferenceManager is not a CorePreferences; the catch
            // below then stops the service.
            val notificationDataProvider = BackgroundNotificationDataProvider(
                stepsObserver,
                preferenceManager as CorePreferences
            )
            // Loads the persisted score before the builder is created, so the first build already
            // has it.
            notificationDataProvider.loadPersistedWalkScore()

            notificationBuilder = BackgroundNotificationBuilder(
                context = applicationContext,
                dataProvider = notificationDataProvider,
                channelId = NOTIFICATION_CHANNEL_ID,
                preferenceManager = preferenceManager
            )

            // OSTNotificationSettings is held in memory, so after a process restart the chosen
            // config is rebuilt from preferences.
            restoreNotificationConfig(preferenceManager)

            logger.i(TAG, "onCreate - dependencies injected successfully, serviceHashCode=${hashCode()}, lastTransitionTimeMs reset to 0")
        } catch (e: Exception) {
            // Fields left unset here are detected again in onStartCommand, which retries the
            // setup.
            logger = NonDiLogger.get(applicationContext)
            logger.e(TAG, "Critical: Failed to initialize service dependencies: ${e.message}", e)
            stopSelf()
        }
    }

    /**
     * Maps the persisted type string to a config. "default" needs an icon, and "custom" needs an
     * app name and icon, with a goal of 8000 when none is stored; for example, a custom type with
     * appName "Walk", an icon and no goal gives stepsGoal 8000. "native", unknown strings and
     * missing fields leave the in-memory setting unchanged.
     */
    private fun restoreNotificationConfig(prefs: PreferenceManager) {
        val configType = prefs.notificationConfigType

        if (configType != null) {
            when (configType) {
                "default" -> {
                    val iconResId = prefs.notificationIcon

                    if (iconResId != null) {
                        OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig = OSTDefaultNotificationConfig(
                            icon = iconResId
                        )
                        logger.d(TAG, "Restored default notification config")
                    }
                }
                "custom" -> {
                    val appName = prefs.notificationAppName
                    val stepsGoal = prefs.notificationStepsGoal ?: 8000
                    val iconResId = prefs.notificationIcon

                    if (appName != null && iconResId != null) {
                        OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig = OSTCustomNotificationConfig(
                            appName = appName,
                            stepsGoal = stepsGoal,
                            icon = iconResId
                        )
                        logger.d(TAG, "Restored custom notification config: appName=$appName, stepsGoal=$stepsGoal")
                    } else {
                        logger.w(TAG, "Custom config type persisted but missing required fields (appName or icon)")
                    }
                }
                "native" -> {
                    logger.w(TAG, "Native notification config cannot be restored after restart - falling back to default")
                }
            }
        } else {
            logger.d(TAG, "No persisted notification config found")
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // The recovery repeats onCreate's setup except restoreNotificationConfig; on failure it
        // returns START_NOT_STICKY so the system does not restart the service.
        if (!::logger.isInitialized || orchestrator == null || !::stepsObserver.isInitialized || !::notificationBuilder.isInitialized) {
            Log.e(TAG, "Service dependencies not initialized, attempting recovery")
            try {
                KoinInstance.ensureKoinInitialized(applicationContext, TAG)
                val scope = getKoin().scopeRegistry.rootScope
                logger = scope.get<OSTLogHandler>()
                orchestrator = scope.get<BackgroundOrchestrator>()
                stepsObserver = scope.get<StepsObserver>()

                val preferenceManager = scope.get<PreferenceManager>()
                val notificationDataProvider = BackgroundNotificationDataProvider(
                    stepsObserver,
                    preferenceManager as CorePreferences
                )
                notificationDataProvider.loadPersistedWalkScore()

                notificationBuilder = BackgroundNotificationBuilder(
                    context = applicationContext,
                    dataProvider = notificationDataProvider,
                    channelId = NOTIFICATION_CHANNEL_ID,
                    preferenceManager = preferenceManager
                )

                Log.i(TAG, "Dependencies recovered successfully")
            } catch (e: Exception) {
                logger = NonDiLogger.get(applicationContext)
                logger.e(TAG, "Fatal: Cannot initialize dependencies: ${e.message}", e)
                stopSelf()
                return START_NOT_STICKY
            }
        }

        intent?.let {
            val action = intent.action ?: "null"
            logger.i(TAG, "onStartCommand: action=$action, serviceHashCode=${hashCode()}, lastTransitionTimeMs=${lastTransitionTimeMs.get()}")

            when (intent.action) {
                ACTION_START -> {
                    logger.i(TAG, "Path 1: ACTION_START")
                    startForegroundNotification()
                }

                ACTION_ACTIVITY_RECOGNITION_TRANSITION -> {
                    logger.i(TAG, "Path 2: ACTION_ACTIVITY_RECOGNITION_TRANSITION - dedup check starting")
                    val now = System.currentTimeMillis()
                    // Atomically records this arrival and reads the previous one in a single step.
                    val lastMs = lastTransitionTimeMs.getAndSet(now)
                    val timeSinceLast = now - lastMs

                    // Drop transitions arriving within the dedupe window of the previous one
                    if (lastMs > 0L && timeSinceLast < TRANSITION_DEDUPE_WINDOW_MS) {
                        logger.w(TAG, "DEDUP: Ignoring duplicate transition (${timeSinceLast}ms since last)", mapOf("action" to action))
                        return START_STICKY
                    }

                    logger.i(TAG, "Path 2: Processing transition (${timeSinceLast}ms since last)")
                    // startForegroundNotification calls ensureTriggersRegistered again, so this
                    // path registers twice.
                    ensureTriggersRegistered()
                    startForegroundNotification()
                }

                ACTION_STOP -> {
                    // Removes the notification and cancels the jobs; stopSelf then leads to
                    // onDestroy, which cancels the scope.
                    stopForegroundNotification()
                    stopSelf()
                }

                ACTION_UPDATE_NOTIFICATION -> {
                    // Launched because updateNotification suspends on notificationBuildMutex;
                    // onStartCommand returns without waiting, and failures are only logged.
                    serviceScope.launch {
                        try {
                            logger.d(TAG, "ACTION_UPDATE_NOTIFICATION received, updating notification")
                            updateNotification()
                            ensureTriggersRegistered()
                            logger.d(TAG, "Notification updated successfully")
                        } catch (e: Exception) {
                            logger.e(TAG, "Failed to update notification: ${e.message}", e)
                        }
                    }
                }

                else -> {
                    logger.w(TAG, "Path 3: Unsupported action: $action, defaulting to start")
                    startForegroundNotification()
                }
            }
        } ?: run {
            // Under START_STICKY the system may restart the service with a null intent after the
            // process is killed; this path brings the foreground notification back.
            logger.w(TAG, "Path 4: Null intent received, defaulting to start")
            startForegroundNotification()
        }
        return START_STICKY
    }

    /**
     * Cancels both jobs and then the supervisor, so no coroutine posts a notification after the
     * service is gone.
     */
    override fun onDestroy() {
        if (::logger.isInitialized) {
            logger.i(TAG, "onDestroy")
        } else {
            Log.i(TAG, "onDestroy (logger not initialized)")
        }
        recordingJob?.cancel()
        recordingJob = null
        activityJob?.cancel()
        activityJob = null
        serviceJob.cancel()
        super.onDestroy()
    }

    @SuppressLint("NewApi")
    private fun startForegroundNotification() {
        // Triggers and the step collector are set up before startForeground; a failure in either
        // is logged inside those methods and does not block the notification.
        ensureTriggersRegistered()
        startObservingState()

        try {
            logger.d(TAG, "Starting foreground notification")
        } catch(e: Exception) {
            Log.i(TAG, "logger uninitialized: ${e.message}")
        }
        try {
            // On API 34 with FOREGROUND_SERVICE_HEALTH and ACTIVITY_RECOGNITION granted, the type
            // is HEALTH; on API 33 the && short-circuits and the type is 0, so the untyped
            // startForeground is used.
            val foregroundServiceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && hasHealthForegroundServicePermissions()) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
            } else {
                0
            }

            NotificationChannelHelper.initChannel(
                applicationContext,
                NOTIFICATION_CHANNEL_ID,
                "Background Monitoring",
                "Persistent notification for background activity monitoring"
            )

            val notificationConfig = OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig
            // The title comes from the default config's title lambda, or the custom app name, or
            // the string resource when neither yields a value.
            val appName = when (notificationConfig) {
                is OSTDefaultNotificationConfig -> notificationConfig.title?.invoke()
                is OSTCustomNotificationConfig -> notificationConfig.appName
                else -> null
            } ?: getString(R.string.notification_default_text)
            val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(appName)
                .setSmallIcon(notificationConfig?.icon ?: R.drawable.ic_ost_activity)
                .setContentIntent(
                    PendingIntentHelper.createAppLaunchIntent(this, logger)
                )
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()

            if (foregroundServiceType != 0) {
                startForeground(NOTIFICATION_ID, notification, foregroundServiceType)
                logger.i(TAG, "Started foreground service with HEALTH type")
            } else {
                startForeground(NOTIFICATION_ID, notification)
                logger.i(TAG, "Started foreground service without specific type")
            }
            // This post is always built with recording false. It is guarded by
            // notificationBuildMutex, so it cannot interleave with updateNotification.
            serviceScope.launch {
                notificationBuildMutex.withLock {
                    try {
                        // A failed step query shows 0 instead of skipping the post.
                        val dailySteps = stepsObserver.getAggregatedDailySteps().getOrDefault(0)
                        val updatedNotification = notificationBuilder.buildNotification(false, dailySteps)
                        val notificationManager = getSystemService(NotificationManager::class.java)
                        notificationManager.notify(NOTIFICATION_ID, updatedNotification)
                    } catch (e: Exception) {
                        logger.e(TAG, "Failed to update notification with details: ${e.message}", e)
                    }
                }
            }
        } catch (e: Exception) {
            // The stack trace is cut to 500 characters to keep the log entry bounded; the service
            // then stops itself.
            val errorDetails = mapOf(
                "exception_type" to e.javaClass.simpleName,
                "message" to (e.message ?: "null"),
                "stack_trace" to e.stackTraceToString().take(500),
                "android_version" to Build.VERSION.SDK_INT,
                "has_health_permission" to hasHealthForegroundServicePermissions(),
                "foreground_type" to getForegroundServiceType()
            )

            logger.e(TAG, "CRITICAL: Failed to start foreground service", e, errorDetails)

            stopSelf()
        }
    }

    /**
     * Registration failures are only logged; the next start, transition or update call retries.
     * Any exception is caught, so callers always continue to the foreground and notification
     * steps.
     */
    private fun ensureTriggersRegistered() {
        try {
            logger.i(TAG, "ensureTriggersRegistered() called - starting registration")

            val registered = registerTriggerActivityRecognition(
                appContext = applicationContext,
                logger = logger
            )
            logger.i(TAG, "ensureTriggersRegistered() - registration result: $registered")

            if (!registered) {
                logger.w(TAG, "Recovery: Activity recognition registration failed, will retry on next trigger")
            } else {
                logger.i(TAG, "Recovery: Activity recognition registered successfully")
            }

            logger.i(TAG, "ensureTriggersRegistered() - calling stepsObserver.start()")
            // start returns a Result, so its failure is reported through onFailure rather than
            // thrown.
            stepsObserver.start().onSuccess {
                logger.i(TAG, "Recovery: StepsObserver started")
            }.onFailure { error ->
                logger.w(TAG, "Recovery: Failed to start StepsObserver: ${error.message}")
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to ensure triggers registered: ${e.message}", e)
        }
    }

    /**
     * STOP_FOREGROUND_REMOVE also dismisses the notification. The jobs are cancelled here without
     * taking observerMutex.
     */
    private fun stopForegroundNotification() {
        try {
            logger.d(TAG, "Stopping foreground service notification")
            recordingJob?.cancel()
            recordingJob = null
            activityJob?.cancel()
            activityJob = null
            stopForeground(STOP_FOREGROUND_REMOVE)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop foreground notification: ${e.message}")
        }
    }

    /**
     * Cancel-then-relaunch under the mutex means repeated start intents leave a single collector.
     * The collector is a child of the outer coroutine, and the lock is released once it is
     * launched.
     */
    private fun startObservingState() {
        serviceScope.launch {
            observerMutex.withLock {
                recordingJob?.cancel()
                recordingJob = null
                activityJob?.cancel()
                activityJob = null

                recordingJob = launch {
                    stepsObserver.stepCount
                        .debounce(300)
                        .collect { dailySteps ->
                          Log.d(TAG, "Updating notification, dailySteps=$dailySteps")
                            updateNotification(dailySteps)
                        }
                }
                logger.d(TAG, "Observer jobs restarted - now observing step count flow")
            }
        }
    }

    /**
     * A step count from the flow skips the fetch; with null it queries the aggregated daily total
     * and falls back to 0 on failure.
     */
    private suspend fun updateNotification(cachedDailySteps: Int? = null) {
        notificationBuildMutex.withLock {
            try {
                val dailySteps = cachedDailySteps ?: stepsObserver.getAggregatedDailySteps().getOrDefault(0)
                val notificationManager = getSystemService(NotificationManager::class.java)
                val updatedNotification = notificationBuilder.buildNotification(isCurrentlyRecording, dailySteps)
                notificationManager.notify(NOTIFICATION_ID, updatedNotification)
            } catch (e: Exception) {
                logger.e(TAG, "Fail to update notification", e)
                Log.e(TAG, "Failed to update notification: ${e.message}")
            }
        }
    }

    private fun hasHealthForegroundServicePermissions(): Boolean {
        // Below API 34 this returns true, though startForegroundNotification only calls it with
        // that check on API 34 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true

        val hasGrantedFgsHealth = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.FOREGROUND_SERVICE_HEALTH
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasGrantedFgsHealth) return false

        val healthPermissions = mutableListOf<String>().apply {
            add(Manifest.permission.ACTIVITY_RECOGNITION)
        }

        // Grants HEALTH when at least one listed permission is held; the list has only
        // ACTIVITY_RECOGNITION.
        return healthPermissions.any {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
