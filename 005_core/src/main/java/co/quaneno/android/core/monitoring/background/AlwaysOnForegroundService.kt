/*
 * Keeps a sticky foreground service alive that shows one ongoing notification with step data. The
 * companion helpers send intents carrying action strings, and onStartCommand dispatches on them.
 * onCreate and onStartCommand first promote the service to the foreground with a plain
 * notification. Only then are dependencies resolved through Koin, and onStartCommand resolves them
 * again if any lateinit is still unset. startForegroundNotification posts the configured
 * notification and starts the StepsObserver plus a debounced collector that rebuilds the
 * notification through updateNotification. The flags isForeground and channelInitialized, the
 * collector job and the transition timestamp are shared between main-thread callbacks and IO
 * coroutines.
 */
package co.quaneno.android.core.monitoring.background

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import co.quaneno.android.core.R
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.NonDiLogger
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.NotificationChannelHelper
import co.quaneno.android.core.common.utils.PendingIntentHelper
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.NotificationConfigType
import co.quaneno.android.core.monitoring.OSTCustomNotificationConfig
import co.quaneno.android.core.monitoring.OSTDefaultNotificationConfig
import co.quaneno.android.core.monitoring.background.notification.AlwaysOnNotificationBuilder
import co.quaneno.android.core.monitoring.background.notification.AlwaysOnNotificationDataProvider
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The getKoin() calls in this class resolve through OSTCoreKoinComponent, and
 * KoinInstance.ensureKoinInitialized is always called before the first getKoin() on each init
 * path.
 */
internal class AlwaysOnForegroundService : Service(), OSTCoreKoinComponent {

    companion object {
        /**
         * simpleName is nullable in Kotlin reflection, so the literal keeps TAG non-null in every
         * case.
         */
        private val TAG =
            (AlwaysOnForegroundService::class.simpleName ?: "AlwaysOnForegroundService")
        /**
         * A transition that arrives less than this many milliseconds after the previous one is
         * dropped. For example, transitions at 1000 and 1300 ms are 300 ms apart, so the second is
         * ignored.
         */
        private const val TRANSITION_DEDUPE_WINDOW_MS = 500L

        // Notification
        private const val NOTIFICATION_CHANNEL_ID = "background_orchestrator_channel"
        /**
         * Every startForeground and notify call uses this ID, so each update replaces the single
         * notification instead of adding another.
         */
        private const val NOTIFICATION_ID = 1235 // Unique ID for foreground notification

        // Intent actions
        const val ACTION_START = "ACTION_START_ALWAYS_ON"
        const val ACTION_STOP = "ACTION_STOP_ALWAYS_ON"
        const val ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION"
        const val ACTION_ACTIVITY_RECOGNITION_TRANSITION =
            "ACTION_ACTIVITY_RECOGNITION_TRANSITION"

        /**
         * startForegroundService requires the service to call startForeground soon after starting,
         * which is why onCreate calls ensureInForeground before anything else. Exceptions are only
         * logged, so the caller gets no signal of failure.
         */
        fun start(context: Context) {
            val intent = Intent(context, AlwaysOnForegroundService::class.java).apply {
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

        /**
         * Unlike start, this has no try/catch, so an exception from startService reaches the
         * caller. If the service is not running, this call creates it, and onCreate promotes it to
         * the foreground before ACTION_STOP tears it down.
         */
        fun stop(context: Context) {
            val intent =
                Intent(context, AlwaysOnForegroundService::class.java).apply {
                    action = ACTION_STOP
                }
            context.startService(intent)
        }

        /**
         * Checks if the foreground service is currently running by looking it up
         * in ActivityManager.getRunningServices.
         */
        @Suppress("DEPRECATION")
        fun isRunning(context: Context): Boolean {
            // Only this service's own class name is compared. A missing ActivityManager or any
            // exception yields false.
            return try {
                val manager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                manager?.getRunningServices(Int.MAX_VALUE)?.any {
                    it.service.className == AlwaysOnForegroundService::class.java.name
                } ?: false
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Triggers a notification update without restarting the service.
         * Use this instead of stop/restart when you only need to update the notification display.
         *
         * @param context The application context
         * @return true if the update request was sent, false if service is not running
         */
        fun updateNotification(context: Context): Boolean {
            // Checking first means this helper never creates the service just to refresh its
            // notification.
            if (!isRunning(context)) {
                return false
            }

            // true only means the intent was handed to startService; the rebuild itself runs later
            // on serviceScope.
            return try {
                val intent = Intent(context, AlwaysOnForegroundService::class.java).apply {
                    action = ACTION_UPDATE_NOTIFICATION
                }
                context.startService(intent)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    // Dependencies
    private lateinit var logger: OSTLogHandler
    /**
     * Set in onCreate, or in onStartCommand's recovery branch if onCreate failed to resolve it.
     */
    internal lateinit var stepsObserver: StepsObserver
    private lateinit var notificationBuilder: AlwaysOnNotificationBuilder

    // State tracking
    private val lastTransitionTimeMs = AtomicLong(0L)
    /**
     * Holds at most one running collector. It is replaced under observerMutex and cancelled on
     * stop and on destroy.
     */
    private var stepsObserverJob: Job? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. onDestroy cancels
     * it, and with it every coroutine launched on serviceScope.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)
    /**
     * Serializes the cancel-and-replace of stepsObserverJob when startStepsNotificationObserver is
     * called repeatedly.
     */
    private val observerMutex = Mutex()

    // Serializes notification builds: the steps observer and explicit update
    // requests can both call updateNotification concurrently.
    private val notificationBuildMutex = Mutex()

    /**
     * Volatile because it is written on the main thread and read from IO coroutines, such as the
     * check after the detailed build.
     */
    @Volatile
    private var isForeground: Boolean = false

    /**
     * Lets the channel be created once, whichever of ensureInForeground or
     * startForegroundNotification runs first.
     */
    @Volatile
    private var channelInitialized: Boolean = false

    /**
     * Only used to compute elapsed-time fields in log entries.
     */
    private var serviceCreatedAtMs: Long = 0L

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * ensureInForeground runs before dependency resolution, so startForeground is reached even if
     * Koin setup is slow or throws.
     */
    override fun onCreate() {
        super.onCreate()
        serviceCreatedAtMs = System.currentTimeMillis()

        ForegroundServiceDiagnostics.recordServiceOnCreate(applicationContext)

        ensureInForeground()

        try {
            KoinInstance.ensureKoinInitialized(applicationContext, TAG)
            logger = getKoin().get<OSTLogHandler>()
            stepsObserver = getKoin().get<StepsObserver>()

            val preferenceManager = getKoin().get<PreferenceManager>()
            val walkingBoutsRepository = getKoin().get<WalkingBoutsRepository>()

            val serviceNotificationDataProvider = AlwaysOnNotificationDataProvider(
                walkingBoutsRepository = walkingBoutsRepository,
                context = applicationContext,
                preferenceManager = preferenceManager
            )

            // Load the persisted walk score before initializing the builder.
            serviceNotificationDataProvider.loadPersistedWalkScore()

            notificationBuilder = AlwaysOnNotificationBuilder(
                context = applicationContext,
                notificationDataProvider = serviceNotificationDataProvider,
                channelId = NOTIFICATION_CHANNEL_ID,
                preferenceManager = preferenceManager
            )

            // Restore notification config from persistence (survives process death)
            restoreNotificationConfig(preferenceManager)

            Log.d(
                TAG,
                "onCreate - dependencies injected, totalInitMs=${System.currentTimeMillis() - serviceCreatedAtMs}"
            )
        } catch (e: Exception) {
            // The logger is replaced with NonDiLogger so later calls to logger don't hit an unset
            // lateinit. stepsObserver or notificationBuilder may still be unset, and
            // onStartCommand checks for that.
            logger = NonDiLogger.get(applicationContext)
            logger.e(
                TAG, "Critical: Failed to initialize service dependencies: ${e.message}", e,
                mapOf("elapsedSinceCreateMs" to (System.currentTimeMillis() - serviceCreatedAtMs))
            )
            stopSelf()
        }
    }

    /**
     * Restores notification configuration from persistent storage.
     * This is called when the service dependencies are initialized, to support process death recovery.
     */
    private fun restoreNotificationConfig(preferenceManager: PreferenceManager) {
        // This writes the global OSTNotificationSettings config that startForegroundNotification
        // later reads for the title and icon. onCreate therefore runs it before any start command
        // is handled.
        val configType = preferenceManager.getNotificationConfigType()

        when (configType) {
            NotificationConfigType.DEFAULT -> {
                // The default config is rebuilt only when an icon was stored; otherwise the global
                // config is left unchanged.
                val iconRes = preferenceManager.getNotificationIcon()
                if (iconRes != null) {
                    OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig =
                        OSTDefaultNotificationConfig(
                            iconRes = iconRes
                        )
                    logger.d(TAG, "Restored default notification config")
                }
            }

            NotificationConfigType.NATIVE -> {
                // Native config cannot be restored from persistence
                // Default notification will be used instead
                logger.w(TAG, "Native notification config cannot be restored after restart - falling back to default")
            }

            NotificationConfigType.CUSTOM -> {
                val appName = preferenceManager.getNotificationAppName()
                // The goal falls back to 8000 when none is stored, so only the app name and the
                // icon can block restoring.
                val stepsGoal = preferenceManager.getNotificationStepsGoal() ?: 8000
                val icon = preferenceManager.getNotificationIcon()
                if (appName != null && icon != null) {
                    OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig =
                        OSTCustomNotificationConfig(
                            appName = appName,
                            stepsGoal = stepsGoal,
                            iconRes = icon
                        )
                    logger.d(TAG, "Restored custom notification config: appName=$appName, stepsGoal=$stepsGoal")
                } else {
                    logger.w(TAG, "Custom config type persisted but missing required fields (appName or icon)")
                }
            }

            // With nothing persisted, the global config is left unchanged and
            // startForegroundNotification falls back to the default title and bundled icon.
            null -> {
                // No persisted config, use default behavior
                logger.d(TAG, "No persisted notification config found")
            }
        }
    }

    /**
     * Only logs; no service state changes when the task is removed.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved")
    }

    /**
     * Every path returns START_STICKY except a failed dependency recovery, which returns
     * START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Runs on every command so the startForeground obligation is met even when onCreate's
        // attempt failed.
        ensureInForeground()

        ForegroundServiceDiagnostics.recordTriggerSource(applicationContext, intent)

        // Validate that dependencies are initialized (detect process death scenarios)
        if (!this::logger.isInitialized || !this::stepsObserver.isInitialized || !this::notificationBuilder.isInitialized) {
            // A separate logger is used because logger itself may be the field that is unset.
            val fallbackLogger = NonDiLogger.get(applicationContext)
            fallbackLogger.e(
                TAG,
                "Service dependencies not initialized (likely process death recovery), attempting re-init",
                Exception("Process death recovery triggered"),
                mapOf("elapsedSinceCreateMs" to (System.currentTimeMillis() - serviceCreatedAtMs))
            )

            try {
                KoinInstance.ensureKoinInitialized(applicationContext, TAG)
                logger = getKoin().get<OSTLogHandler>()
                stepsObserver = getKoin().get<StepsObserver>()

                val preferenceManager = getKoin().get<PreferenceManager>()
                val walkingBoutsRepository = getKoin().get<WalkingBoutsRepository>()

                val serviceNotificationDataProvider = AlwaysOnNotificationDataProvider(
                    walkingBoutsRepository = walkingBoutsRepository,
                    context = applicationContext,
                    preferenceManager = preferenceManager
                )
                serviceNotificationDataProvider.loadPersistedWalkScore()

                notificationBuilder = AlwaysOnNotificationBuilder(
                    context = applicationContext,
                    notificationDataProvider = serviceNotificationDataProvider,
                    channelId = NOTIFICATION_CHANNEL_ID,
                    preferenceManager = preferenceManager
                )
                restoreNotificationConfig(preferenceManager)

                Log.i(TAG, "Dependencies recovered successfully")
            } catch (e: Exception) {
                // Falls back to NonDiLogger because the failure may have happened before logger
                // was assigned.
                logger = NonDiLogger.get(applicationContext)
                logger.e(
                    TAG,
                    "Fatal: Cannot initialize dependencies: ${e.message}",
                    e
                )
                stopSelf()
                // NOT_STICKY asks the system not to recreate a service that cannot initialize.
                return Service.START_NOT_STICKY
            }
        }

        intent?.let {
            Log.d(
                TAG,
                "onStartCommand: action=${intent.action ?: "null"}, serviceHashCode=${hashCode()}"
            )
            when (intent.action) {
                ACTION_START -> {
                    Log.d(
                        TAG,
                        "Path 1: ACTION_START"
                    )
                    startForegroundNotification()
                    return Service.START_STICKY
                }

                ACTION_ACTIVITY_RECOGNITION_TRANSITION -> {
                    Log.d(
                        TAG,
                        "Path 2: ACTION_ACTIVITY_RECOGNITION_TRANSITION - dedup check starting"
                    )
                    // The timestamp is updated even for dropped transitions. For example,
                    // transitions at 1000, 1400 and 1800 ms: the first is processed, and the next
                    // two are dropped because each is 400 ms after the one before.
                    val now = System.currentTimeMillis()
                    val lastTransition = lastTransitionTimeMs.getAndSet(now)
                    val timeSinceLastTransition = now - lastTransition

                    if (lastTransition > 0 && timeSinceLastTransition < TRANSITION_DEDUPE_WINDOW_MS) {
                        logger.w(
                            TAG,
                            "DEDUP: Ignoring duplicate transition (${timeSinceLastTransition}ms since last)"
                        )
                        return Service.START_STICKY
                    }
                    Log.d(
                        TAG,
                        "Path 2: Processing transition (${timeSinceLastTransition}ms since last)"
                    )

                    // A transition that passes the dedupe check rebuilds the foreground
                    // notification and restarts the steps collector.
                    startForegroundNotification()
                    return Service.START_STICKY
                }

                ACTION_UPDATE_NOTIFICATION -> {
                    // Update notification without restarting foreground service
                    serviceScope.launch {
                        try {
                            Log.d(TAG, "ACTION_UPDATE_NOTIFICATION received, updating notification")
                            updateNotification()
                        } catch (e: Exception) {
                            logger.e(TAG, "Failed to update notification: ${e.message}", e)
                        }
                    }
                    return Service.START_STICKY
                }

                ACTION_STOP -> {
                    // The collector is cancelled and the notification removed before stopSelf ends
                    // the service.
                    stopForegroundNotification()
                    stopSelf()
                    return Service.START_STICKY
                }

                else -> {
                    // An unknown action is handled like ACTION_START rather than rejected.
                    logger.w(
                        TAG,
                        "Path 3: Unsupported action: ${intent.action ?: "null"}, defaulting to start"
                    )
                    startForegroundNotification()
                    return Service.START_STICKY
                }
            }
        } ?: run {
            // A system restart of a START_STICKY service delivers a null intent, so this path
            // restores the notification and collector.
            logger.w(TAG, "Path 4: Null intent received, defaulting to start")
            startForegroundNotification()
            return Service.START_STICKY
        }
    }

    override fun onDestroy() {
        // Clearing this first makes an in-flight detailed build skip its notify call.
        isForeground = false

        ForegroundServiceDiagnostics.recordServiceDestroyed(applicationContext)
        Log.d(TAG, "onDestroy")

        // serviceJob.cancel would also stop this job, since it runs under serviceScope; clearing
        // the reference leaves no stale handle.
        stepsObserverJob?.cancel()
        stepsObserverJob = null
        serviceJob.cancel()
        super.onDestroy()
    }

    @SuppressLint("NewApi")
    private fun ensureInForeground() {
        // Idempotent: once in the foreground, later calls do nothing.
        if (isForeground) {
            Log.d(TAG, "ensureInForeground: already foreground, skipping")
            return
        }

        try {
            if (!channelInitialized) {
                NotificationChannelHelper.initChannel(
                    context = applicationContext,
                    channelId = NOTIFICATION_CHANNEL_ID,
                    channelName = "Background Monitoring",
                    channelDescription = "Persistent notification for background activity monitoring"
                )
                channelInitialized = true
            }

            // Uses only a bundled string and icon, so it works before any dependency is resolved.
            val fallbackNotification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_default_text))
                .setSmallIcon(R.drawable.ic_ost_activity)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()

            // Called without a service type; startForegroundNotification later re-issues it with
            // the HEALTH type when allowed.
            startForeground(NOTIFICATION_ID, fallbackNotification)
            isForeground = true

            ForegroundServiceDiagnostics.recordStartForegroundSuccess(applicationContext)

            // The diagnostic report is built in a posted task on the main looper, after the
            // current callback returns.
            Handler(Looper.getMainLooper()).post {
                val report = ForegroundServiceDiagnostics.buildReport(applicationContext)
                NonDiLogger.get(applicationContext)
                    .i(TAG, "FOREGROUND_SERVICE_DIAGNOSTIC", report)
            }
        } catch (e: Exception) {
            val errorLogger = NonDiLogger.get(applicationContext)
            errorLogger.e(
                TAG,
                "ensureInForeground: FAILED",
                e,
                mapOf(
                    "exceptionType" to e.javaClass.simpleName,
                    "elapsedSinceCreateMs" to (System.currentTimeMillis() - serviceCreatedAtMs),
                )
            )

            // Fallback: try minimal native notification before giving up
            try {
                // Second attempt with the platform Notification.Builder(Context, String)
                // constructor, which needs API 26; the NewApi suppression on this method covers
                // it.
                @Suppress("DEPRECATION")
                val fallbackNotification = android.app.Notification.Builder(
                    this,
                    NOTIFICATION_CHANNEL_ID
                )
                    .setSmallIcon(R.drawable.ic_ost_activity)
                    .build()
                startForeground(NOTIFICATION_ID, fallbackNotification)
                isForeground = true
                ForegroundServiceDiagnostics.recordStartForegroundSuccess(applicationContext)
                errorLogger.w(TAG, "ensureInForeground: fallback startForeground succeeded")
            } catch (fallbackError: Exception) {
                errorLogger.e(
                    TAG,
                    "ensureInForeground: FALLBACK ALSO FAILED - stopping service",
                    fallbackError,
                    mapOf("fallbackExceptionType" to fallbackError.javaClass.simpleName)
                )
                // Both attempts failed, so the service stops rather than run outside the
                // foreground.
                stopSelf()
            }
        }
    }

    @SuppressLint("NewApi")
    private fun startForegroundNotification() {
        Log.d(TAG, "Starting foreground notification")

        try {
            // The HEALTH type is used only on API 34 and above with the permissions granted;
            // otherwise 0 selects the two-argument startForeground.
            val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                hasHealthForegroundServicePermissions()
            ) {
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
            } else {
                0
            }

            if (!channelInitialized) {
                NotificationChannelHelper.initChannel(
                    context = applicationContext,
                    channelId = NOTIFICATION_CHANNEL_ID,
                    channelName = "Background Monitoring",
                    channelDescription = "Persistent notification for background activity monitoring"
                )
                channelInitialized = true
            }

            // May be null, which falls through to the default title and ic_ost_activity.
            val config = OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig

            // A default config supplies an optional title lambda that may return null; a custom
            // config uses appName, e.g. appName "Walker" becomes the title. Anything else falls
            // back to the default string resource.
            val title = when (config) {
                is OSTDefaultNotificationConfig -> config.title?.invoke()
                is OSTCustomNotificationConfig -> config.appName
                else -> null
            }
                ?: getString(R.string.notification_default_text)

            val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(config?.icon ?: R.drawable.ic_ost_activity)
                .setContentIntent(PendingIntentHelper.createAppLaunchIntent(this, logger))
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)

            val notification = builder.build()

            // serviceType is only non-zero on API 34 and above; the repeated SDK check keeps the
            // three-argument call inside an API-guarded branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && serviceType != 0) {
                startForeground(
                    NOTIFICATION_ID,
                    notification,
                    serviceType
                )
                Log.d(TAG, "Updated foreground service with HEALTH type")
            } else {
                startForeground(NOTIFICATION_ID, notification)
                Log.d(TAG, "Updated foreground service notification")
            }

            isForeground = true

            // Called on every start or transition; each call replaces the previous collector
            // instead of adding one.
            startStepsNotificationObserver()

            // The detailed notification is built off the main thread and replaces the quick one
            // above once ready.
            serviceScope.launch {
                try {
                    val updatedNotification = notificationBuilder.buildNotification()
                    // The service may have left the foreground while the build ran.
                    if (!isForeground) return@launch
                    val notificationManager =
                        getSystemService(android.app.NotificationManager::class.java)
                    notificationManager.notify(
                        NOTIFICATION_ID,
                        updatedNotification
                    )
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to update notification with details: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            // The stack trace is cut to 500 characters to keep the log entry bounded.
            val errorDetails = mapOf(
                "exception_type" to e.javaClass.simpleName,
                "message" to (e.message ?: "null"),
                "stack_trace" to e.stackTraceToString().take(500), // Limit size
                "android_version" to android.os.Build.VERSION.SDK_INT,
                "has_health_permission" to hasHealthForegroundServicePermissions()
            )

            logger.e(
                TAG,
                "CRITICAL: Failed to start foreground service",
                e,
                errorDetails
            )

            // Any failure here stops the service rather than leaving it half started.
            stopSelf()
        }
    }

    /**
     * The collector is cancelled before the notification is removed, so its updates stop together
     * with the foreground state.
     */
    private fun stopForegroundNotification() {
        try {
            logger.d(TAG, "Stopping foreground service notification")
            // Cancel steps observer before stopping
            stepsObserverJob?.cancel()
            stepsObserverJob = null
            stopForeground(STOP_FOREGROUND_REMOVE)
            isForeground = false
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop foreground notification: ${e.message}")
        }
    }

    private fun startStepsNotificationObserver() {
        // Start the StepsObserver
        try {
            // start() returns a Result; a failure is only logged, and the collector below is still
            // launched.
            val startResult = stepsObserver.start()
            if (startResult.isSuccess) {
                Log.d(TAG, "StepsObserver started for notification")
            }
            startResult.exceptionOrNull()?.let { e ->
                logger.w(TAG, "Failed to start StepsObserver: ${e.message}")
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to start StepsObserver: ${e.message}", e)
        }

        // Runs inside the lock so two overlapping calls cannot both launch a collector.
        serviceScope.launch {
            observerMutex.withLock {
                stepsObserverJob?.cancel()
                stepsObserverJob = null

                // This launch uses the outer coroutine's scope, so the collector is a child of
                // that coroutine and, through it, of serviceJob.
                stepsObserverJob = launch {
                    // debounce delivers a value only after 300 ms with no newer one. For example,
                    // counts emitted at 0, 100 and 200 ms yield one update with the 200 ms value
                    // at about 500 ms.
                    stepsObserver.stepCount
                        .debounce(300)
                        .collect { dailySteps ->
                            Log.d(TAG, "Updating notification, dailySteps=$dailySteps")
                            updateNotification(dailySteps)
                        }
                }
                logger.d(TAG, "Steps notification observer started")
            }
        }
    }

    /**
     * Updates the foreground notification with the current step count.
     * Uses AlwaysOnNotificationBuilder to build the content.
     *
     * @param dailySteps Step count from observer
     */
    private suspend fun updateNotification(dailySteps: Int? = null) {
        // The whole build + notify block runs under one mutex hold so
        // concurrent callers never interleave between building and publishing.
        notificationBuildMutex.withLock {
            // dailySteps is null for ACTION_UPDATE_NOTIFICATION and the latest count when called
            // from the collector. Failures are logged and swallowed, so a caller never sees an
            // exception.
            try {
                val notificationManager =
                    getSystemService(android.app.NotificationManager::class.java)
                val notification = notificationBuilder.buildNotification(dailySteps)
                // Using the same ID updates the foreground notification in place.
                notificationManager.notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                logger.e(TAG, "Fail to update notification", e)
                Log.e(TAG, "Failed to update notification: ${e.message}")
            }
        }
    }

    private fun hasHealthForegroundServicePermissions(): Boolean {
        // Below API 34 this returns true; startForegroundNotification only calls it on 34 and
        // above, so that value only appears in the error details.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true
        }
        val hasFgsHealth = ContextCompat.checkSelfPermission(
            this,
            "android.permission.FOREGROUND_SERVICE_HEALTH"
        ) == PackageManager.PERMISSION_GRANTED

        // FOREGROUND_SERVICE_HEALTH is required first; after that, at least one permission from
        // the list must be granted.
        if (!hasFgsHealth) return false

        val healthPermissions = listOf(
            "android.permission.ACTIVITY_RECOGNITION"
        )

        // With ACTIVITY_RECOGNITION as the only list entry, any() reduces to that single
        // permission check.
        return healthPermissions.any {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
