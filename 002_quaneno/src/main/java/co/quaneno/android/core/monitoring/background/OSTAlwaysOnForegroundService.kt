package co.quaneno.android.core.monitoring.background

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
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
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.NonDiLogger
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.NotificationChannelHelper
import co.quaneno.android.core.common.utils.OSTLocaleProvider
import co.quaneno.android.core.common.utils.PendingIntentHelper
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.NotificationConfigType
import co.quaneno.android.core.monitoring.OSTCustomNotificationConfig
import co.quaneno.android.core.monitoring.OSTDefaultNotificationConfig
import co.quaneno.android.core.monitoring.OSTNotificationConfig
import co.quaneno.android.core.monitoring.background.notification.AlwaysOnNotificationBuilder
import co.quaneno.android.core.monitoring.background.notification.AlwaysOnNotificationDataProvider
import co.quaneno.android.core.monitoring.background.notification.NotificationIconResolver
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong

/**
 * OSTAlwaysOnForegroundService is an Android Foreground Service that keeps always-on
 * background monitoring alive with a persistent notification.
 *
 * ## Responsibilities
 * - Promotes itself to foreground as early as possible and re-initializes its dependencies
 *   when they are missing.
 * - Handles Activity Recognition transition intents with a short de-duplication window.
 * - Resolves its dependencies from the **Koin** root scope.
 * - Displays a **persistent notification** kept up to date with step data from [StepsObserver].
 *
 */
class OSTAlwaysOnForegroundService : Service(), OSTCoreKoinComponent {
    private lateinit var logger: OSTLogHandler // Initialized in onCreate before any usage

    /**
     * Observes {@link StepsObserver} for step count updates shown in the notification.
     */
    internal lateinit var stepsObserver: StepsObserver

    /**
     * Notification builder with observed step data.
     * Created in onCreate with WalkingBoutsRepository, BgRepository and Context dependencies.
     */
    private lateinit var notificationBuilder: AlwaysOnNotificationBuilder

    // Debouncing for rapid duplicate events
    private val lastTransitionTimeMs = AtomicLong(0L)
    /**
     * Checked and replaced under observerMutex. onDestroy and stopForegroundNotification cancel it
     * without the lock.
     */
    private var stepsObserverJob: Job? = null

    /**
     * Last sensor step count, used by [updateNotification] when no count is passed.
     */
    @Volatile
    internal var lastSensorSteps: Int? = null

    /** Last notification posted to NotificationManager, for diff-before-post dedup. */
    private var lastPostedNotification: Notification? = null

    /**
     * Uses [SupervisorJob] so a failure in one coroutine does not cancel others under this service's scope.
     */
    private val serviceJob = SupervisorJob()

    /** IO-dispatched scope backed by [serviceJob]. Cancelled in [onDestroy]. */
    internal val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    /** Mutex to prevent race condition when checking/starting observer in serviceScope. */
    private val observerMutex = Mutex()

    /** Mutex to prevent concurrent notification builds and notify() calls.
     *  Concurrent callers wait for the lock and run one after another. */
    private val notificationBuildMutex = Mutex()

    /**
     * Tracks whether [startForeground] was successfully called for this service instance.
     * Guards [ensureInForeground] to prevent duplicate calls across lifecycle methods.
     */
    @Volatile
    private var isForeground = false

    /**
     * True after this service instance has created the notification channel.
     */
    @Volatile
    private var channelInitialized = false

    /** Timestamp when onCreate started — used to measure initialization duration. */
    private var serviceCreatedAtMs: Long = 0L

    companion object {
        internal val TAG: String =
            OSTAlwaysOnForegroundService::class.java.simpleName ?: "AlwaysOnForegroundService"

        private const val TRANSITION_DEDUPE_WINDOW_MS = 500L

        // Channel and ID of the persistent "always-on" foreground service notification.
        private const val NOTIFICATION_CHANNEL_ID = "background_orchestrator_channel"
        /**
         * All startForeground and notify calls share this id, so each post replaces the single
         * persistent notification.
         */
        private const val NOTIFICATION_ID = 1235

        const val ACTION_START = "ACTION_START_ALWAYS_ON"
        const val ACTION_STOP = "ACTION_STOP_ALWAYS_ON"
        const val ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION"
        const val ACTION_ACTIVITY_RECOGNITION_TRANSITION = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"

        /**
         * Set when the user dismisses the foreground notification (swipe or close button).
         * Checked from [startForegroundNotification] and [updateNotification].
         * Cleared on the next successful [startForeground] call.
         */
        @Volatile
        private var userDismissedNotification = false

        /**
         * Starts the always-on foreground service.
         *
         * @return `true` if the service was started successfully, `false` if
         *         `startForegroundService` was rejected or failed unexpectedly.
         */
        fun start(context: Context): Boolean {
            val intent = Intent(context, OSTAlwaysOnForegroundService::class.java).apply {
                action = ACTION_START
            }
            return try {
                context.startForegroundService(intent)
                Log.i(TAG, "start() called successfully")
                true
            } catch (e: IllegalStateException) {
                // API 31+ blocks startForegroundService() from background
                NonDiLogger.get(context).w(
                    TAG,
                    "fgs_start_denied — startForegroundService rejected",
                    mapOf("exceptionType" to e.javaClass.simpleName)
                )
                // Only a start denial marks a pending retry. The marker is cleared on the next
                // successful startForeground in ensureInForeground.
                FgsStartRetryMarker.markPending(context)
                false
            } catch (e: Exception) {
                NonDiLogger.get(context).e(TAG, "fgs_start_failed — unexpected error", e)
                false
            }
        }

        /**
         * Starts the foreground service from a broadcast-receiver exempt context,
         * provided a patient is persisted, monitoring is not opted out, required
         * permissions are granted and the service is not already running.
         */
        fun startFromExemptContextIfEligible(
            context: Context,
            preferenceManager: PreferenceManager,
            orchestrator: BackgroundOrchestrator,
            logger: OSTLogHandler
        ) {
            when {
                preferenceManager.patientId == null -> {
                    logger.i(TAG, "exempt_fgs_start_skipped — no persisted patient")
                }
                preferenceManager.monitoringPreferenceV2 == "OPTED_OUT" -> {
                    logger.i(TAG, "exempt_fgs_start_skipped — monitoring opted out")
                }
                !orchestrator.enoughPermissions() -> {
                    logger.w(TAG, "exempt_fgs_start_skipped — missing permissions")
                }
                // The running check comes last, after the preference and permission checks.
                isRunning(context) -> {
                    logger.i(TAG, "exempt_fgs_start_skipped — service already running")
                }
                else -> {
                    logger.i(TAG, "exempt_fgs_start — starting always-on FGS from broadcast exempt window")
                    start(context)
                }
            }
        }

        /**
         * Re-registers Activity Recognition transitions without a foreground-service
         * start, provided a patient is persisted, monitoring is not opted out and
         * required permissions are granted.
         */
        fun reregisterActivityRecognitionIfEligible(
            preferenceManager: PreferenceManager,
            orchestrator: BackgroundOrchestrator,
            logger: OSTLogHandler
        ) {
            when {
                // Identity not resolved yet; register() arms AR once it lands.
                preferenceManager.patientId == null -> {
                    logger.event(
                        SdkEvent.BOOT_AR_REREGISTER_DEFERRED,
                        TAG,
                        message = "identity resolution in flight, register() arms AR when it lands"
                    )
                }
                preferenceManager.monitoringPreferenceV2 == "OPTED_OUT" -> {
                    logger.i(TAG, "boot_ar_reregister_skipped — monitoring opted out")
                }
                !orchestrator.enoughPermissions() -> {
                    logger.w(TAG, "boot_ar_reregister_skipped — missing permissions")
                }
                else -> {
                    logger.i(TAG, "boot_ar_reregister — re-registering activity recognition (no FGS start)")
                    orchestrator.registerActivityRecognitionOnly()
                }
            }
        }

        /**
         * Health foreground-service permissions required on Android 14+
         * (`FOREGROUND_SERVICE_HEALTH` and `ACTIVITY_RECOGNITION`).
         */
        internal fun hasHealthForegroundServicePermissions(context: Context): Boolean {
            // Below API 34 the Health type is not used, so this reports true. Callers that choose
            // the type check SDK_INT themselves.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true

            val hasForegroundServiceHealth = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.FOREGROUND_SERVICE_HEALTH
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasForegroundServiceHealth) return false

            // Any granted permission in this list makes the Health foreground-service type usable.
            val healthPermissions = listOf(
                Manifest.permission.ACTIVITY_RECOGNITION
            )
            // any() over a list means granting one of the listed permissions is enough. The list
            // currently holds only ACTIVITY_RECOGNITION.
            return healthPermissions.any { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Stops the always-on foreground service.
         */
        fun stop(context: Context) {
            val intent = Intent(context, OSTAlwaysOnForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            // Sent as ACTION_STOP so the service runs stopForegroundNotification() and then stopSelf().
            context.startService(intent)
        }

        /**
         * Returns true if the foreground service is currently running.
         */
        fun isRunning(context: Context): Boolean {
            return try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE)
                    // A missing ActivityManager, like any exception below, reports the service as
                    // not running.
                    as? ActivityManager ?: return false
                @Suppress("DEPRECATION")
                manager.getRunningServices(Integer.MAX_VALUE).any {
                    // The match is by class name among running services, so any instance of this
                    // service counts.
                    it.service.className == OSTAlwaysOnForegroundService::class.java.name
                }
            } catch (_: Exception) {
                false
            }
        }

        /**
         * Called when the user swipes or closes the notification.
         *
         * Updates the static flag synchronously so a following [updateNotification] call
         * does not re-post the notification.
         *
         * The FGS itself keeps running; only the visible notification is suppressed.
         */
        internal fun onUserDismissedNotification() {
            // The flag lives in the companion, so it is shared by all instances in the process and
            // is lost on process death.
            userDismissedNotification = true
        }

        /**
         * Called when the notification is legitimately re-posted (e.g. [startForegroundNotification]).
         * Resets the dismissed flag so future updates display again.
         */
        private fun onNotificationReposted() {
            // Called only after a successful startForeground or a non-suppressed repost.
            userDismissedNotification = false
        }

        /**
         * Requests an update of the always-on notification content.
         *
         * Gated by [isRunning] so callers can fire-and-forget without checking service state.
         * Uses [Context.startService] with [ACTION_UPDATE_NOTIFICATION] instead of [start].
         *
         * @return `true` if the update request was sent, `false` if the service is not running
         *         or the request failed.
         */
        fun updateNotification(context: Context): Boolean {
            // Gating on isRunning means an update request never creates the service through
            // startService.
            if (!isRunning(context)) return false
            return try {
                val intent = Intent(context, OSTAlwaysOnForegroundService::class.java).apply {
                    action = ACTION_UPDATE_NOTIFICATION
                }
                context.startService(intent)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        serviceCreatedAtMs = System.currentTimeMillis()
        ForegroundServiceDiagnostics.recordServiceOnCreate(applicationContext)
        // Promotion runs before any dependency lookup. A Koin failure below then cannot cause the
        // startForeground deadline after startForegroundService() to be missed.
        ensureInForeground()

        try {
            // Ensure Koin is initialized before injecting dependencies
            KoinInstance.ensureKoinInitialized(applicationContext, TAG)
            // Inject logger using root scope for singleton instance
            logger = getKoin().scopeRegistry.rootScope.get()

            // Get StepsObserver from DI container
            stepsObserver = getKoin().scopeRegistry.rootScope.get()

            // Build notification with observed data
            val prefs = getKoin().scopeRegistry.rootScope.get<PreferenceManager>()
            val walkingBoutsRepository: WalkingBoutsRepository =
                getKoin().scopeRegistry.rootScope.get()
            val bgRepository: BgRepository = getKoin().scopeRegistry.rootScope.get()
            val notificationDataProvider = AlwaysOnNotificationDataProvider(
                walkingBoutsRepository, bgRepository, applicationContext, prefs
            )
            // Seed the persisted walk score before the first notification is built.
            notificationDataProvider.loadPersistedWalkScore()

            notificationBuilder = AlwaysOnNotificationBuilder(
                applicationContext,
                notificationDataProvider,
                NOTIFICATION_CHANNEL_ID,
                prefs
            )
            restoreNotificationConfig(prefs)

            Log.d(
                TAG,
                "onCreate - dependencies injected, totalInitMs=${System.currentTimeMillis() - serviceCreatedAtMs}"
            )
        } catch (e: Exception) {
            // This replaces any logger injected before the failure. The onStartCommand check still
            // re-initializes, because stepsObserver or notificationBuilder will be missing.
            logger = NonDiLogger.get(applicationContext) // Create logger instance since injection failed
            logger.e(
                TAG,
                "Critical: Failed to initialize service dependencies: ${e.message}",
                e,
                mapOf("elapsedSinceCreateMs" to (System.currentTimeMillis() - serviceCreatedAtMs))
            )
            // The service may already be foreground at this point. stopSelf() ends it, and a later
            // onStartCommand on this instance goes through the recovery branch.
            stopSelf()
            return
        }
    }

    /**
     * Restores notification config from persisted preference after process death.
     * Looks up icon resource by name and rebuilds the appropriate config type.
     */
    private fun restoreNotificationConfig(preferenceManager: PreferenceManager) {
        // With no persisted type, OSTNotificationSettings keeps whatever config it currently
        // holds.
        val configType = preferenceManager.notificationConfigType ?: run {
            logger.i(TAG, "notification_config_restored type=none")
            return
        }

        // Icon resolution is only needed for restorable branches, so it is resolved lazily.
        val iconResId by lazy {
            // The lazy delegate resolves the icon at most once, and only in branches that build a
            // config.
            NotificationIconResolver.resolvePersisted(
                applicationContext,
                preferenceManager.notificationIconName
            )
        }

        when (configType) {
            NotificationConfigType.CUSTOM -> {
                val title = preferenceManager.notificationAppName
                // 8000 is used when no steps goal was persisted.
                val stepsGoal = preferenceManager.notificationStepsGoal ?: 8000
                if (title != null) {
                    OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig =
                        OSTCustomNotificationConfig(title, stepsGoal, iconResId)
                    logger.i(TAG, "notification_config_restored type=custom")
                } else {
                    logger.w(TAG, "Custom config type persisted but missing required field (appName)")
                }
            }
            // DEFAULT with neither an icon id nor an icon name persisted leaves the current config
            // unchanged.
            NotificationConfigType.DEFAULT -> {
                // Without persisted icon data the current config is left unchanged.
                if (preferenceManager.notificationIcon == null &&
                    preferenceManager.notificationIconName == null
                ) {
                    logger.i(TAG, "notification_config_restored type=default outcome=no_icon_persisted")
                } else {
                    OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig =
                        OSTDefaultNotificationConfig(icon = iconResId)
                    logger.i(TAG, "notification_config_restored type=default")
                }
            }
            NotificationConfigType.NATIVE -> {
                logger.w(TAG, "notification_config_restored type=native - cannot be restored after restart, posting neutral host-owned notification")
            }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Must call startForeground() within 5 seconds of startForegroundService().
        // Always attempt this before any dependency validation so a missing Koin singleton
        // cannot leave the service without the required foreground notification.
        ensureInForeground()

        // Record what triggered this service start for diagnostics
        ForegroundServiceDiagnostics.recordTriggerSource(applicationContext, intent)

        // Defensive check: dependencies may be missing if initialization in onCreate failed
        // (likely process death recovery)
        if (!::logger.isInitialized || !::stepsObserver.isInitialized || !::notificationBuilder.isInitialized) {
            // Any one of the three missing properties triggers re-resolution of all three. This
            // keeps logger, observer and builder from the same Koin graph.
            val backupLogger = NonDiLogger.get(applicationContext)
            backupLogger.e(
                TAG,
                "Service dependencies not initialized (likely process death recovery), attempting re-init",
                Exception("Process death recovery triggered"),
                mapOf("elapsedSinceCreateMs" to (System.currentTimeMillis() - serviceCreatedAtMs))
            )
            try {
                // Ensure Koin is initialized before injecting dependencies
                KoinInstance.ensureKoinInitialized(applicationContext, TAG)
                logger = getKoin().scopeRegistry.rootScope.get()
                stepsObserver = getKoin().scopeRegistry.rootScope.get()

                val prefs = getKoin().scopeRegistry.rootScope.get<PreferenceManager>()
                val walkingBoutsRepository: WalkingBoutsRepository =
                    getKoin().scopeRegistry.rootScope.get()
                val bgRepository: BgRepository = getKoin().scopeRegistry.rootScope.get()
                val notificationDataProvider = AlwaysOnNotificationDataProvider(
                    walkingBoutsRepository,
                    bgRepository,
                    applicationContext,
                    prefs
                )
                // Seed the persisted walk score so recovery doesn't render blank.
                notificationDataProvider.loadPersistedWalkScore()

                notificationBuilder = AlwaysOnNotificationBuilder(
                    applicationContext,
                    notificationDataProvider,
                    NOTIFICATION_CHANNEL_ID,
                    prefs
                )
                restoreNotificationConfig(prefs)

                Log.i(TAG, "Dependencies recovered successfully")
            } catch (e: Exception) {
                // If initialization fails, stop the service
                logger = NonDiLogger.get(applicationContext)
                logger.e(TAG, "Fatal: Cannot initialize dependencies: ${e.message}", e)
                stopSelf()
                // NOT_STICKY so the system does not keep restarting a service whose dependencies
                // cannot be resolved.
                return START_NOT_STICKY
            }
        }

        // With START_STICKY, a system restart after process death delivers a null intent. That
        // case is handled below as a start.
        intent?.let { safeIntent ->
            val action = safeIntent.action ?: "null"
            Log.d(TAG, "onStartCommand: action=$action, serviceHashCode=${hashCode()}")

            when (safeIntent.action) {
                ACTION_START -> {
                    Log.d(TAG, "Path 1: ACTION_START")
                    startForegroundNotification()
                }
                ACTION_ACTIVITY_RECOGNITION_TRANSITION -> {
                    Log.d(TAG, "Path 2: ACTION_ACTIVITY_RECOGNITION_TRANSITION - dedup check starting")
                    // Debouncing: prevent rapid duplicate events (within 500ms)
                    val now = System.currentTimeMillis()
                    // getAndSet stores the new time even for events that end up dropped. Each
                    // duplicate therefore extends the window. Example: events at 1000, 1300 and
                    // 1700 ms are 300 and 400 ms apart, so only the one at 1000 is processed.
                    val last = lastTransitionTimeMs.getAndSet(now)
                    val timeSinceLast = now - last

                    // last > 0 lets the very first transition through, because the stored value
                    // starts at 0 and now - 0 would never fall inside the window.
                    if (last > 0 && timeSinceLast < TRANSITION_DEDUPE_WINDOW_MS) {
                        logger.w(TAG, "DEDUP: Ignoring duplicate transition (${timeSinceLast}ms since last)")
                        // Returning early skips startForegroundNotification. Foreground state is
                        // still guaranteed, because ensureInForeground already ran above.
                        return START_STICKY
                    }

                    Log.d(TAG, "Path 2: Processing transition (${timeSinceLast}ms since last)")
                    // Re-promote to foreground on transition
                    startForegroundNotification()
                }
                ACTION_UPDATE_NOTIFICATION -> {
                    // Manual notification update trigger - reuse coroutine-based updateNotification()
                    serviceScope.launch {
                        try {
                            Log.d(TAG, "ACTION_UPDATE_NOTIFICATION received, updating notification")
                            updateNotification()
                        } catch (e: Exception) {
                            logger.e(TAG, "Failed to update notification: ${e.message}", e)
                        }
                    }
                }
                ACTION_STOP -> {
                    stopForegroundNotification()
                    stopSelf()
                }
                else -> {
                    // Unknown actions fall through to a normal start instead of being ignored, so
                    // the service still ends up with its notification and observer.
                    logger.w(TAG, "Path 3: Unsupported action: $action, defaulting to start")
                    startForegroundNotification()
                }
            }
        } ?: run {
            // Null intent: Android sometimes restarts services with null intent after process death
            logger.w(TAG, "Path 4: Null intent received, defaulting to start")
            startForegroundNotification()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // Cleared first so nothing running during teardown treats this instance as still
        // foreground.
        isForeground = false
        ForegroundServiceDiagnostics.recordServiceDestroyed(applicationContext)
        Log.d(TAG, "onDestroy")
        stepsObserverJob?.cancel()
        stepsObserverJob = null
        // After this, serviceScope accepts no new work for this instance. Coroutines launched
        // later are cancelled immediately.
        serviceJob.cancel() // Cancels serviceScope coroutines
        super.onDestroy()
    }

    /**
     * Ensures [startForeground] has been called for this service instance.
     *
     * Called from [onCreate] and again from [onStartCommand] as a safety net;
     * guarded by [isForeground] so it only promotes once.
     *
     * Uses a lightweight inline notification to minimize blocking in [onCreate].
     *
     * If both [startForeground] attempts throw, the service calls [stopSelf].
     */
    @SuppressLint("NewApi")
    private fun ensureInForeground() {
        // The guard is per instance, so onCreate and onStartCommand promote at most once between
        // them.
        if (isForeground) {
            Log.d(TAG, "ensureInForeground: already foreground, skipping")
            return
        }
        try {
            // Create the notification channel only once per service instance
            if (!channelInitialized) {
                // Channel creation happens before building the notification, because a channel id
                // that does not exist yet would make the post fail on API 26+.
                NotificationChannelHelper.initChannel(
                    applicationContext,
                    NOTIFICATION_CHANNEL_ID,
                    "Background Monitoring",
                    "Persistent notification for background activity monitoring"
                )
                channelInitialized = true
            }
            val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(
                    OSTLocaleProvider.wrapLocaleContext(this)
                        .getString(R.string.notification_default_text)
                )
                .setSmallIcon(R.drawable.ic_ost_activity)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()

            // This promotion uses no explicit service type. startForegroundNotification later
            // re-promotes with the Health type when eligible.
            startForeground(NOTIFICATION_ID, notification)
            isForeground = true
            // Reset dismissed flag on successful startForeground().
            onNotificationReposted()
            // Success clears the denial breaker and the pending-retry marker set by start().
            ForegroundServiceDiagnostics.recordStartForegroundSuccess(applicationContext)
            FgsStartDenialBreaker.recordStartSucceeded(applicationContext)
            FgsStartRetryMarker.clear(applicationContext)

            // Defer diagnostic report to a later pass of the main looper
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                // Posting to the main looper keeps report building out of the onCreate and
                // onStartCommand call path.
                val diagnosticReport = ForegroundServiceDiagnostics.buildReport(applicationContext)
                NonDiLogger.get(applicationContext).i(TAG, "FOREGROUND_SERVICE_DIAGNOSTIC", diagnosticReport)
            }
        } catch (e: Exception) {
            val logger = NonDiLogger.get(applicationContext)
            logger.e(
                TAG,
                "ensureInForeground: FAILED",
                e,
                mapOf(
                    "exceptionType" to e.javaClass.simpleName,
                    "elapsedSinceCreateMs" to (System.currentTimeMillis() - serviceCreatedAtMs)
                )
            )
            // Fallback: retry with builder-default notification before giving up entirely
            try {
                // The fallback uses only a small icon and the channel, which avoids the locale
                // lookup and compat builder that may have thrown above.
                val fallback = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_ost_activity)
                    .build()
                startForeground(NOTIFICATION_ID, fallback)
                isForeground = true
                ForegroundServiceDiagnostics.recordStartForegroundSuccess(applicationContext)
                FgsStartDenialBreaker.recordStartSucceeded(applicationContext)
                FgsStartRetryMarker.clear(applicationContext)
                logger.w(TAG, "ensureInForeground: fallback startForeground succeeded")
            } catch (e2: Exception) {
                // Count only actual start denials toward the breaker.
                val isStartDenial = e2 is IllegalStateException || e2 is SecurityException
                // Only IllegalStateException and SecurityException count toward the breaker. Other
                // failures record 0 and leave its count untouched.
                val denialsInWindow = if (isStartDenial) {
                    FgsStartDenialBreaker.recordDenial(applicationContext)
                } else {
                    0
                }
                logger.e(
                    TAG,
                    "ensureInForeground: FALLBACK ALSO FAILED - stopping service",
                    e2,
                    mapOf(
                        "fallbackExceptionType" to e2.javaClass.simpleName,
                        "countedAsDenial" to isStartDenial,
                        "denialsInWindow" to denialsInWindow
                    )
                )
                // Both attempts failed, so the service is not foreground and stops itself.
                stopSelf()
            }
        }
    }

    /**
     * Promotes the service to foreground with the monitoring notification and starts
     * the steps observer and monitoring resume.
     */
    @SuppressLint("NewApi")
    private fun startForegroundNotification() {
        Log.d(TAG, "Starting foreground notification")
        try {
            val startTag = "startForegroundNotification"

            // Use the Health foreground-service type on Android 14+ when its permissions are granted;
            // otherwise start without an explicit type
            val shouldUseHealthType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && hasHealthForegroundServicePermissions()
            // 0 selects the two-argument startForeground in startForegroundCompat, with no
            // explicit service type.
            val foregroundServiceType = if (shouldUseHealthType) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
            } else {
                0
            }

            // Create notification channel using helper
            if (!channelInitialized) {
                NotificationChannelHelper.initChannel(
                    applicationContext,
                    NOTIFICATION_CHANNEL_ID,
                    "Background Monitoring",
                    "Persistent notification for background activity monitoring"
                )
                channelInitialized = true
            }

            val notificationConfig =
                OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig

            // Prefer the host-owned notification. If none is available or building it
            // throws, post the stand-in derived from the SDK config instead.
            val hostNotification: Notification? =
                try {
                    notificationBuilder.buildHostOwnedNotificationOrNull()
                } catch (t: Throwable) {
                    Log.w(TAG, "Host-owned notification unavailable, using SDK stand-in: ${t.message}")
                    null
                }

            val initialNotification = hostNotification
                ?: buildSdkStandInNotification(notificationConfig)

            // User dismissal suppresses only reposts; the first promotion always posts.
            val suppressRepost = isForeground && userDismissedNotification
            // Suppression needs both flags. The first promotion of an instance (isForeground
            // false) always posts, even when the process-wide dismissed flag is still set from an
            // earlier instance.
            if (suppressRepost) {
                Log.d(TAG, "$startTag: repost suppressed, dismissed by user")
            }

            // If startForeground rejects the host-owned notification, retry with the
            // SDK stand-in instead of failing.
            try {
                if (!suppressRepost) {
                    // When the repost is suppressed, startForeground is skipped entirely. The
                    // service stays foreground with whatever notification the system still holds
                    // for NOTIFICATION_ID.
                    startForegroundCompat(initialNotification, foregroundServiceType)
                }
            } catch (t: Throwable) {
                if (hostNotification == null) throw t
                logger.w(
                    TAG,
                    "startForeground rejected the host notification, retrying with SDK stand-in",
                    mapOf("throwableType" to t.javaClass.simpleName)
                )
                // The builder's validation cache is invalidated after startForeground rejected the
                // host-owned notification.
                notificationBuilder.invalidateValidationCache()
                startForegroundCompat(
                    buildSdkStandInNotification(notificationConfig),
                    foregroundServiceType
                )
            }
            // This is safe to set even when suppressed, since suppression already requires
            // isForeground to be true.
            isForeground = true
            // Fresh startForeground resets the dismissed flag.
            if (!suppressRepost) onNotificationReposted()

            // The observer starts even when the repost is suppressed, so step tracking continues
            // while the notification stays hidden.
            startStepsNotificationObserver()

            // Resume monitoring independently of the notification post.
            serviceScope.launch {
                try {
                    // Monitoring resume runs on IO apart from the notification path. A failure
                    // here is logged and does not stop the service.
                    val orchestrator: BackgroundOrchestrator = getKoin().scopeRegistry.rootScope.get()
                    orchestrator.resumeMonitoringIfEligible()
                } catch (e: Exception) {
                    logger.e(TAG, "resumeMonitoringIfEligible failed: ${e.message}", e)
                }
            }

            // Update notification with actual monitoring details asynchronously.
            if (!suppressRepost) {
                // The detailed notification is built off the main thread and replaces the initial
                // one under the same NOTIFICATION_ID.
                serviceScope.launch {
                    try {
                        val updatedNotification = notificationBuilder.buildNotification()

                        val notificationManager =
                            getSystemService(NotificationManager::class.java)!!
                        // This post goes straight to NotificationManager. It does not take
                        // notificationBuildMutex and does not update lastPostedNotification, so
                        // the next updateNotification compares against the previously recorded
                        // instance.
                        notificationManager.notify(NOTIFICATION_ID, updatedNotification)
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        throw e // Don't catch coroutine cancellation
                    } catch (e: Exception) {
                        logger.e(TAG, "Failed to update notification with details: ${e.message}", e)
                    }
                }
            }

        } catch (e: Exception) {
            // The stack trace is capped at 500 characters to keep the logged map bounded.
            val errorDetails = mapOf(
                "exception_type" to e.javaClass.simpleName,
                "message" to (e.message ?: "null"),
                "stack_trace" to e.stackTraceToString().take(500),
                "android_version" to Build.VERSION.SDK_INT,
                "has_health_permission" to hasHealthForegroundServicePermissions()
            )

            logger.e(TAG, "CRITICAL: Failed to start foreground service", e, errorDetails)

            // Service start failure is critical, stop immediately
            stopSelf()
        }
    }

    /**
     * Removes the foreground notification and cancels the steps notification observer.
     */
    private fun stopForegroundNotification() {
        try {
            logger.d(TAG, "Stopping foreground service notification")

            // Stop notification observer
            stepsObserverJob?.cancel()
            stepsObserverJob = null

            // STOP_FOREGROUND_REMOVE removes the notification as well as the foreground state. The
            // observer job is cancelled first.
            stopForeground(STOP_FOREGROUND_REMOVE)
            isForeground = false
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop foreground notification: ${e.message}")
        }
    }


    /**
     * Starts the StepsObserver and launches the steps notification observer job.
     */
    private fun startStepsNotificationObserver() {
        try {
            // A failed start() is only logged. The notification observer job below is launched
            // regardless of the result.
            val startResult = stepsObserver.start()
            if (startResult.isSuccess) {
                Log.d(TAG, "StepsObserver started for notification")
            }

            startResult.exceptionOrNull()?.let { error ->
                logger.w(TAG, "Failed to start StepsObserver: ${error.message}")
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to start StepsObserver: ${e.message}", e)
        }
        // Use Mutex to prevent race condition: check isActive + start are atomic
        serviceScope.launch {
            // The isActive check and the launch happen under one lock. Two concurrent starts
            // therefore cannot both see no active job and each launch an observer.
            observerMutex.withLock {
                val existingJob = stepsObserverJob
                if (existingJob != null && existingJob.isActive) {
                    logger.d(TAG, "Steps notification observer already active, skipping restart")
                    return@launch
                }
                // At this point any existing job is already completed or cancelled, so cancel() is
                // a no-op that only clears the reference.
                stepsObserverJob?.cancel()
                stepsObserverJob = null
                // The observer is launched in serviceScope rather than inside the locking
                // coroutine. It outlives this block, and only onDestroy or
                // stopForegroundNotification cancel it.
                stepsObserverJob = serviceScope.launch {
                    observeStepsForNotification()
                }
                logger.d(TAG, "Steps notification observer started")
            }
        }
    }

    /**
     * Updates the always-on notification with the latest sensor data.
     *
     * Called on ACTION_UPDATE_NOTIFICATION intents and from the steps notification observer.
     * Guarded by [notificationBuildMutex]; concurrent calls wait and run one after another.
     *
     * No-op if the user has dismissed the notification ([userDismissedNotification]).
     *
     * @param sensorSteps Optional sensor step count override. If null, uses [lastSensorSteps].
     */
    internal suspend fun updateNotification(sensorSteps: Int? = null) {
        // The dismissed flag is read before the lock is taken. A call that is already waiting on
        // the mutex when the user dismisses will still post once it gets the lock.
        if (userDismissedNotification) {
            Log.d(TAG, "updateNotification: suppressed, notification dismissed by user")
            return
        }
        // Holding the lock across build, compare and notify keeps lastPostedNotification
        // consistent with what was actually posted last.
        notificationBuildMutex.withLock {
            try {
                val notificationManager =
                    getSystemService(NotificationManager::class.java)!!
                val notification = notificationBuilder.buildNotification(
                    sensorSteps ?: lastSensorSteps
                )
                // Dedup: only call notify() when the builder returned a different
                // instance than the one last posted.
                if (notification !== lastPostedNotification) {
                    lastPostedNotification = notification
                    notificationManager.notify(NOTIFICATION_ID, notification)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e // Don't catch coroutine cancellation
            } catch (e: Exception) {
                logger.e(TAG, "Fail to update notification", e)
                Log.e(TAG, "Failed to update notification: ${e.message}")
            }
        }
    }

    /** Stand-in built from the SDK notification config, used when no host-owned notification can be posted. */
    private fun buildSdkStandInNotification(config: OSTNotificationConfig?): Notification =
        NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(
                when (config) {
                    is OSTDefaultNotificationConfig -> config.title?.invoke()
                    is OSTCustomNotificationConfig -> config.appName
                    else -> null
                } ?: OSTLocaleProvider.wrapLocaleContext(this)
                    .getString(R.string.notification_default_text)
            )
            .setSmallIcon(NotificationIconResolver.resolve(applicationContext, config?.icon))
            .setContentIntent(PendingIntentHelper.createAppLaunchIntent(this, logger))
            .setAutoCancel(false)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

    @SuppressLint("NewApi")
    private fun startForegroundCompat(notification: Notification, foregroundServiceType: Int) {
        // The three-argument overload is only reached on API 34+, because a non-zero type is only
        // chosen there.
        if (foregroundServiceType != 0) {
            startForeground(NOTIFICATION_ID, notification, foregroundServiceType)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun hasHealthForegroundServicePermissions(): Boolean =
        hasHealthForegroundServicePermissions(this)

}
