/*
 * Runs a foreground service that keeps background step monitoring alive and shows a persistent
 * notification that reflects recording state, daily steps and walk score. onCreate pulls the
 * logger, orchestrator and steps observer from the Koin root scope. It then launches a coroutine
 * that asks the orchestrator to start recording when walking is seen and nothing is recording.
 * onStartCommand routes start, stop and activity-transition intents; every path except stop calls
 * startForegroundNotification, which restarts the recording-state observer and posts the
 * notification. The coroutines launched here run in serviceScope on Dispatchers.IO under one
 * SupervisorJob, which onDestroy cancels.
 */
package co.quaneno.android.core.internal.background

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import co.quaneno.android.core.R
import co.quaneno.android.core.external.OneStep
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.external.models.OSTParamName
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.logging.NonDiLogger
import co.quaneno.android.core.internal.utils.retryUntilTrue
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

internal class BackgroundOrchestratorService :
    Service(),
    OSTCoreKoinComponent {
    private lateinit var logger: OSTLogHandler
    private lateinit var orchestrator: BackgroundOrchestrator
    private lateinit var stepsObserver: StepsObserver

    /**
     * Collector of orchestrator.isRecording(); it is replaced on each startForegroundNotification
     * call and cleared on stop or destroy.
     */
    private var recordingJob: Job? = null
    private var activityJob: Job? = null
    private var stepsObserverJob: Job? = null
    /**
     * Last value seen from the recording flow. updateNotification reads it, so it must be written
     * before that call.
     */
    private var isCurrentlyRecording: Boolean = false
    /**
     * A SupervisorJob keeps a failing child coroutine from cancelling its siblings or the scope.
     * Cancelling it in onDestroy cancels every coroutine launched in serviceScope.
     */
    private val serviceJob: CompletableJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    companion object {
        internal val TAG: String = BackgroundOrchestratorService::class.java.simpleName ?: "BackgroundOrchestratorService"
        private const val NOTIFICATION_CHANNEL_ID = "background_orchestrator_channel"
        private const val NOTIFICATION_ID = 1235
        const val ACTION_START = "ACTION_START_BACKGROUND_ORCHESTRATOR"
        const val ACTION_STOP = "ACTION_STOP_BACKGROUND_ORCHESTRATOR"
        const val ACTION_ACTIVITY_RECOGNITION_TRANSITION = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"

        // Called on every foreground start. Creating a channel whose ID already exists does not
        // add a second channel, so repeated calls are harmless. The channel is silent: no lights,
        // vibration, sound or badge.
        private fun initNotificationChannel(
            context: Context,
            channelId: String,
        ): NotificationManager {
            val channelName = "Background Monitoring"
            val importance = NotificationManager.IMPORTANCE_LOW // Lower importance to minimize intrusion
            val channel =
                NotificationChannel(channelId, channelName, importance).apply {
                    description = "Persistent notification for background activity monitoring"
                    enableLights(false)
                    enableVibration(false)
                    vibrationPattern = longArrayOf(0L)
                    lightColor = Color.BLUE
                    setSound(null, null)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setShowBadge(false)
                }

            val notificationManager: NotificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)

            return notificationManager
        }

        // startForegroundService obliges the service to call startForeground soon after. The
        // ACTION_START branch of onStartCommand does this through startForegroundNotification.
        fun start(context: Context) {
            val intent =
                Intent(context, BackgroundOrchestratorService::class.java).apply {
                    action = ACTION_START
                }
            context.startForegroundService(intent)
        }

        // Uses plain startService because the stop path never calls startForeground.
        // onStartCommand removes the notification and calls stopSelf.
        fun stop(context: Context) {
            val intent =
                Intent(context, BackgroundOrchestratorService::class.java).apply {
                    action = ACTION_STOP
                }
            context.startService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * On any failure the logger falls back to NonDiLogger and the method returns before the
     * walking observer is launched. In that case stepsObserverJob stays null and orchestrator and
     * stepsObserver stay uninitialized.
     */
    override fun onCreate() {
        super.onCreate()
        
        // Service-level safety: Ensure dependencies are available
        try {
            KoinInstance.ensureKoinInitialized(applicationContext, TAG)
            logger = getKoin().scopeRegistry.rootScope.get<OSTLogHandler>()
            orchestrator = getKoin().scopeRegistry.rootScope.get<BackgroundOrchestrator>()
            stepsObserver = getKoin().scopeRegistry.rootScope.get<StepsObserver>()
            logger.i(TAG, "onCreate - dependencies injected successfully")
        } catch (e: Exception) {
            // If Koin initialization fails, we can't proceed safely
            // Use NonDiLogger as fallback and stop the service
            logger = NonDiLogger.get(applicationContext)
            logger.e(TAG, "Critical: Failed to initialize service dependencies: ${e.message}", e)
            stopSelf()
            return
        }

        startObservingWalkingState()
    }

    /**
     * Launched once per onCreate and kept until onDestroy. stopForegroundNotification does not
     * cancel it.
     */
    private fun startObservingWalkingState() {
        logger.d(TAG, "startObservingWalkingState")
        stepsObserverJob = serviceScope.launch {
            // combine emits only after both flows have emitted, then again on every emission of
            // either flow. isWalking is compared with == true, so null counts as not walking.
            // Example: walking true and recording false gives true, which triggers startRecording.
            // Once recording turns true, the combined value is false and nothing is called.
            combine(stepsObserver.getWalkingState(), orchestrator.isRecording()) { isWalking, isRecording ->
                logger.d(TAG, "isWalking $isWalking, is recording: $isRecording")
                (!isRecording && isWalking == true)
            }.collect {
                if (it) {
                    orchestrator.startRecording(Reason.StepsIdentified)
                }
            }
        }
    }

    /**
     * onStartCommand can arrive even after onCreate failed and called stopSelf, so the
     * dependencies are checked again. android.util.Log is used here because the lateinit logger
     * may be unset.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        super.onStartCommand(intent, flags, startId)

        // Service-level safety: Ensure dependencies are available
        if (!::logger.isInitialized || !::orchestrator.isInitialized || !::stepsObserver.isInitialized) {
            Log.e(TAG, "Service dependencies not initialized, attempting recovery")
            try {
                KoinInstance.ensureKoinInitialized(applicationContext, TAG)
                logger = getKoin().scopeRegistry.rootScope.get<OSTLogHandler>()
                orchestrator = getKoin().scopeRegistry.rootScope.get<BackgroundOrchestrator>()
                stepsObserver = getKoin().scopeRegistry.rootScope.get<StepsObserver>()
                Log.i(TAG, "Dependencies recovered successfully")
            } catch (e: Exception) {
                // If we can't initialize dependencies, fall back to NonDiLogger and stop
                logger = NonDiLogger.get(applicationContext)
                logger.e(TAG, "Fatal: Cannot initialize dependencies: ${e.message}", e)
                stopSelf()
                // START_NOT_STICKY tells the system not to recreate the service after this
                // failure.
                return START_NOT_STICKY
            }
        }

        // Handle null intent
        if (intent == null) {
            // With START_STICKY, the system recreates a killed service and calls onStartCommand
            // with a null intent. That case is treated as a start so startForeground is still
            // called.
            logger.w(TAG, "Null intent received, defaulting to start")
            startForegroundNotification()
            return START_STICKY
        }

        val action = intent.action ?: "null"
        logger.i(TAG, "onStartCommand: action=$action")
        
        // The branch uses intent.action itself, not the "null" placeholder, so an intent with no
        // action falls into the else branch.
        return when (intent.action) {
            ACTION_START -> {
            	startForegroundNotification()
            	START_STICKY
            }
            ACTION_STOP -> {
            	// Removes the notification and cancels the recording observer before the service
            	// stops.
            	stopForegroundNotification()
            	stopSelf()
            	START_STICKY
            }
            ACTION_ACTIVITY_RECOGNITION_TRANSITION -> {
                // Just ensure service is in foreground when ActivityRecognition detects activity
            	startForegroundNotification()
            	START_STICKY
            }
            else -> {
                // Unknown action - log warning but ensure service still runs
                logger.w(TAG, "Unsupported action: $action, defaulting to start")
                startForegroundNotification()
                START_STICKY
            }
        }
    }

    /**
     * The named jobs are cancelled first and then serviceJob. serviceJob also ends any
     * notification-update coroutine still running in serviceScope.
     */
    override fun onDestroy() {
        if (::logger.isInitialized.not())
            Log.i(TAG, "onDestroy (logger not initialized)")
        else
            logger.i(TAG, "onDestroy")
        recordingJob?.cancel()
        recordingJob = null
        activityJob?.cancel()
        activityJob = null
        stepsObserverJob?.cancel()
        stepsObserverJob = null
        serviceJob.cancel()
        super.onDestroy()
    }

    /**
     * Lint is suppressed because FOREGROUND_SERVICE_TYPE_HEALTH and the typed startForeground
     * overload need newer APIs. A non-zero type is produced only behind the UPSIDE_DOWN_CAKE
     * check.
     */
    @SuppressLint("NewApi")
    private fun startForegroundNotification() {
        // Restarting the recording observer here means every start, transition or unknown action
        // re-subscribes without stacking collectors.
        startObservingState()
        // Accessing an unset lateinit property throws, so this logging call is wrapped and falls
        // back to android.util.Log.
        try {
            logger.d(TAG, "Starting foreground notification")
        } catch (e: Exception) {
            Log.i(TAG, "logger uninitialized: ${e.message}")
        }

        try {
            // Create the appropriate foreground service type based on available permissions
            val foregroundServiceType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    hasHealthForegroundServicePermissions()
                ) {
                    // HEALTH is chosen only on API 34+ with FOREGROUND_SERVICE_HEALTH and
                    // ACTIVITY_RECOGNITION granted. Otherwise the type is 0 and the untyped
                    // startForeground overload is used.
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
                } else {
                    0 // No specific type
                }

            // Create initial notification
            initNotificationChannel(applicationContext, NOTIFICATION_CHANNEL_ID)
            // The first notification carries only a title and icon so that startForeground can run
            // without waiting. The detailed text needs suspend calls and is posted later.
            val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            val initialNotification = notificationBuilder.setContentTitle(OSTNotificationSettings.backgroundMonitoringNotificationConfig?.title?.invoke() ?: "Background Monitoring Active")
                .setSmallIcon(OSTNotificationSettings.backgroundMonitoringNotificationConfig?.icon ?: R.drawable.ic_activity)
                .setContentIntent(createAppLaunchPendingIntent())
                .setAutoCancel(false) // Persistent notification
                .setOngoing(true) // Persistent notification
                .setPriority(NotificationCompat.PRIORITY_LOW) // Lower priority for persistent notifications
                .build()

            // Start foreground immediately
            if (foregroundServiceType != 0) {
                startForeground(NOTIFICATION_ID, initialNotification, foregroundServiceType)
                logger.i(TAG, "Started foreground service with HEALTH type")
            } else {
                startForeground(NOTIFICATION_ID, initialNotification)
                logger.i(TAG, "Started foreground service without specific type")
            }

            // Update notification with more details asynchronously
            serviceScope.launch {
                try {
                    val updatedNotificationBuilder = NotificationCompat.Builder(this@BackgroundOrchestratorService, NOTIFICATION_CHANNEL_ID)
                    val finalNotification = buildBackgroundMonitoringNotification(updatedNotificationBuilder, false).build()
                    val notificationManager = getSystemService(NotificationManager::class.java)
                    notificationManager.notify(NOTIFICATION_ID, finalNotification)
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to update notification with details: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start foreground service: ${e.message}", e)
            // Stop the service if we can't start foreground
            stopSelf()
        }
    }

    private fun stopForegroundNotification() {
        try {
            logger.d(TAG, "Stopping foreground service notification")

            // Only the recording observer is cancelled here. The walking-state job keeps running
            // until onDestroy.
            recordingJob?.cancel()
            recordingJob = null

            activityJob?.cancel()
            activityJob = null

            // STOP_FOREGROUND_REMOVE also removes the notification from the shade.
            stopForeground(STOP_FOREGROUND_REMOVE)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop foreground notification: ${e.message}")
        }
    }

    private fun startObservingState() {
        // Cancel any existing observers
        recordingJob?.cancel()
        activityJob?.cancel()

        // Observe recording state
        recordingJob =
            serviceScope.launch {
                // Each emission stores the state and rebuilds the whole notification. The
                // collector runs until cancelled by a later start, by stop or by destroy.
                orchestrator.isRecording().collect { isRecording ->
                    isCurrentlyRecording = isRecording
                    updateNotification()
                }
            }
    }

    /**
     * Builds a fresh builder each time, so only what buildBackgroundMonitoringNotification sets
     * appears in the update. Failures are logged and swallowed, which keeps the observer coroutine
     * alive.
     */
    private suspend fun updateNotification() {
        try {
            val notificationManager = getSystemService(NotificationManager::class.java)
            val notificationBuilder = NotificationCompat.Builder(this@BackgroundOrchestratorService, NOTIFICATION_CHANNEL_ID)
            val updatedNotification = buildBackgroundMonitoringNotification(notificationBuilder, isCurrentlyRecording).build()
            notificationManager.notify(NOTIFICATION_ID, updatedNotification)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update notification: ${e.message}")
        }
    }

    /**
     * Creates a PendingIntent that will open the app when the notification is clicked.
     */
    private fun createAppLaunchPendingIntent(): PendingIntent? =
        try {
            // Returns null when the package has no launch activity. In that case the notification
            // gets a null content intent and tapping it opens nothing.
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            launchIntent?.apply {
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
                // reuses an existing instance of the launch activity on top of the task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }?.let { intent ->
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to create pending intent: ${e.message}", e)
            null
        }

    /**
     * Checks if the app has the required permissions for Health foreground service.
     * Specifically checks for ACTIVITY_RECOGNITION permission which is required
     * for using FOREGROUND_SERVICE_TYPE_HEALTH on Android 14+ (API level 34).
     */
    private fun hasHealthForegroundServicePermissions(): Boolean {
        // Only check on Android 14+ (API 34+) where these restrictions apply
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Below API 34 this returns true. The only caller checks the SDK level first, so this
            // branch is not reached from there.
            return true
        }

        val hasFgsHealth =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.FOREGROUND_SERVICE_HEALTH,
            ) == PackageManager.PERMISSION_GRANTED

        if (!hasFgsHealth) {
            return false
        }

        // Check if at least one of the Health-related permissions is granted
        val healthPermissions =
            listOf(
                Manifest.permission.ACTIVITY_RECOGNITION,
            )

        // With a single-entry list, this result equals whether ACTIVITY_RECOGNITION is granted.
        return healthPermissions.any { permission ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Builds a common notification builder with all shared properties.
     */
    private suspend fun buildBackgroundMonitoringNotification(
        builder: NotificationCompat.Builder,
        isRecording: Boolean,
    ): NotificationCompat.Builder {
        // A configured text provider takes precedence. The elvis operator runs the suspend default
        // builder only when the config or its text is null.
        val text: String = OSTNotificationSettings.backgroundMonitoringNotificationConfig?.text?.invoke() ?: buildDefaultNotification()
        builder.setContentIntent(createAppLaunchPendingIntent())
            .setAutoCancel(false) // Persistent notification
            .setOngoing(true) // Persistent notification
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentText(text)
            .setSmallIcon(OSTNotificationSettings.backgroundMonitoringNotificationConfig?.icon ?: R.drawable.ic_activity)
            .setPriority(NotificationCompat.PRIORITY_LOW) // Lower priority for persistent notifications

        return builder
    }

    private suspend fun buildDefaultNotification(): String {
        // Get step and score data from aggregation using coroutines-friendly approach
        val walkScore =
            if (retryUntilTrue { OneStep.isInitialized() }) {
                val request = AggregatedTimedDataRequest()
                val response = OneStep.aggregateBackgroundRecords(request)
                // Reads the walk score from the first aggregated record. It is null when the list
                // is empty or the parameter is absent.
                val latestScore = response.firstOrNull()?.params?.getOrDefault(OSTParamName.WALKING_WALK_SCORE, null) as Float?
                latestScore
            } else {
                null
            }
        // A failed Result becomes null steps, so the steps part is then left out.
        val stepsResult = stepsObserver.getAggregatedDailySteps()
        val steps = stepsResult.getOrNull()

        // Create notification text with aggregation data
        val stepsText = if (steps != null) "${getString(R.string.steps)} $steps" else ""
        // toInt truncates, so a score of 87.9 shows as 87.
        val scoreText = if (walkScore != null) "${getString(R.string.walk_score)}: ${walkScore.toInt()}" else ""

        // The fallback string is used only when both parts are empty. Otherwise the text is
        // scoreText plus " • " when a score exists, then a space, then stepsText. With steps only,
        // the text is a space followed by stepsText.
        val contentText =
            if (stepsText.isEmpty() && scoreText.isEmpty()) {
                getString(R.string.notification_default_text)
            } else {
                (if (scoreText.isNotEmpty()) "$scoreText • " else "") + " " + stepsText
            }

        return contentText
    }
}
