/*
 * Runs SDK recording as a foreground service and keeps the ongoing recording notification posted
 * while it runs. Each start command first promotes the service with a plain notification. It then
 * makes sure Koin is ready, restores any persisted notification config and resolves the logger.
 * Only then does it read the intent to rebuild the notification and, on Android 14+, pick the
 * foreground service type for the requested activity. The notification config is read from the
 * shared OSTNotificationSettings holder, and the companion's running flag is visible to any caller
 * in the process.
 */
package co.quaneno.android.core.motionLab.recorder

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.R
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.OSTLocaleProvider
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.NotificationConfigType
import co.quaneno.android.core.monitoring.OSTCustomNotificationConfig
import co.quaneno.android.core.monitoring.OSTDefaultNotificationConfig
import co.quaneno.android.core.monitoring.OSTNativeNotificationConfig
import co.quaneno.android.core.monitoring.background.notification.NotificationIconResolver
import co.quaneno.android.core.monitoring.background.notification.NotificationValidator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.inject

/**
 * Foreground service for SDK recording operations.
 * On Android 14+ it is started with the health foreground service type.
 */
class OSTRecorderForegroundService : Service(), OSTCoreKoinComponent {

    companion object {
        /**
         * Process-wide flag shared by every instance. It is set true after each successful
         * startForeground and false in onDestroy; only this class writes it, through the private
         * mutable flow.
         */
        private val _isRunning = MutableStateFlow(false)

        /**
         * Read-only view of the running flag, so observers can collect it but never change it.
         */
        val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()
        val TAG: String = OSTRecorderForegroundService::class.java.simpleName

        /**
         * Compared against Build.VERSION.SDK_INT to gate the typed startForeground calls and
         * permission checks.
         */
        private const val ANDROID_14 = 34
        const val NOTIFICATION_CHANNEL_ID: String = "recorder_notification_channel"
        /**
         * One id is reused for every notify and startForeground call, so each later notification
         * replaces the earlier one instead of stacking.
         */
        const val NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP: Int = 1234
        
        /**
         * The only action onStartCommand handles fully; any other action is logged as unsupported
         * while the service keeps running.
         */
        const val ACTION_START_FOREGROUND_SERVICE: String = "ACTION_START_FOREGROUND_SERVICE"
        /**
         * Carries an OSTActivityType constant name as a string, which is parsed with valueOf.
         */
        const val EXTRA_ACTIVITY_TYPE: String = "EXTRA_ACTIVITY_TYPE"
        
        /**
         * Registers the low-importance recording channel and returns the NotificationManager, so
         * the caller can post on it without a second lookup. Both the name and the description are
         * read through a locale-wrapped context.
         */
        fun initNotificationChannel(context: Context, channelId: String): NotificationManager {
            val notificationChannel = NotificationChannel(
                channelId,
                OSTLocaleProvider.wrapLocaleContext(context).getString(R.string.notification_recording_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
            
            notificationChannel.apply {
                description = OSTLocaleProvider.wrapLocaleContext(context).getString(R.string.notification_recording_channel_description)
                // Lights, vibration, sound and badge are all turned off to keep a long-running
                // notification quiet; with IMPORTANCE_LOW it also does not pop up.
                enableLights(false)
                enableVibration(false)
                vibrationPattern = longArrayOf(0L)
                lightColor = Color.RED
                setSound(null, null)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                setShowBadge(false)
            }
            
            // Throws if the system service is missing; the caller's try block catches that and
            // falls back to the minimal notification.
            val notificationManager = context.getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(notificationChannel)
            
            return notificationManager
        }
    }
    
    /**
     * Set only by initializeDependencies; every logger use in this class is wrapped in try/catch
     * and falls back to android.util.Log.
     */
    private lateinit var logger: OSTLogHandler

    /**
     * Returns null, so clients cannot bind and the service is reachable only through
     * startService-style start commands.
     */
    override fun onBind(intent: Intent?): Nothing? = null
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotion to foreground happens before Koin or any preferences are touched, because the
        // system gives a started foreground service only a short window to call startForeground.
        // As a result, the first notification uses whatever config is in memory at that moment; a
        // config restored from preferences further down affects only the later update.
        super.onStartCommand(intent, flags, startId)
        
        // Start foreground immediately to meet Android's requirement
        showForegroundNotificationImmediate()
        
        // Ensure Koin is initialized
        KoinInstance.ensureKoinInitialized(applicationContext, TAG)

        // Re-apply the recording notification config persisted in preferences when no
        // config is currently set.
        runCatching {
            // Failure here is only logged, so the service still starts and falls back to the
            // default title and icon.
            restoreRecordingNotificationConfig(getKoin().get<PreferenceManager>())
        }.onFailure { exception ->
            Log.w(TAG, "Could not restore recording notification config: ${exception.message}")
        }
        
        // Initialize dependencies (event logging will work after this)
        if (!initializeDependencies()) {
            // Without a logger the service stops itself, and START_NOT_STICKY tells the system not
            // to recreate it.
            stopSelf()
            return START_NOT_STICKY
        }
        
        // Log service start command received
        logServiceStart(intent)
        
        // Both the unsupported-action branch and the null-intent branch fall through to the final
        // START_STICKY; neither stops the service.
        intent?.let { safeIntent ->
            when (safeIntent.action) {
                ACTION_START_FOREGROUND_SERVICE -> {
                    val activityType = extractActivityType(safeIntent)
                    updateNotificationForActivityType(activityType)
                    // START_STICKY lets the system recreate the service after it is killed, and
                    // that restart may deliver a null intent, which the branch below handles.
                    return START_STICKY
                }
                else -> {
                    // Handle unsupported or missing action
                    try {
                        logger.event(
                            SdkEvent.FOREGROUND_SERVICE_UNSUPPORTED_INTENT,
                            TAG,
                            Log.WARN,
                            extras = mapOf("action" to (safeIntent.action ?: "null"))
                        )
                    } catch (e: Exception) {
                        Log.w(TAG, "Unsupported intent action: ${safeIntent.action}, error: ${e.message}")
                    }
                }
            }
        } ?: run {
            // Handle null intent
            try {
                logger.event(SdkEvent.FOREGROUND_SERVICE_NULL_INTENT, TAG, Log.WARN)
            } catch (e: Exception) {
                Log.w(TAG, "Service started with null intent, error: ${e.message}")
            }
        }
        
        return START_STICKY
    }

    /**
     * Immediately show a notification to satisfy Android's requirement for foreground service.
     * This must be called quickly after service start to avoid ANR.
     */
    private fun showForegroundNotificationImmediate() {
        try {
            // The channel is created before building, because the builder targets
            // NOTIFICATION_CHANNEL_ID.
            val notificationManager = initNotificationChannel(this, NOTIFICATION_CHANNEL_ID)
            
            // Create a basic notification immediately
            val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(recordingNotificationTitle())
                .setSmallIcon(recordingNotificationIcon())
            
            val notification = builder.build()
            
            // Show the notification immediately
            notificationManager.notify(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification)
            
            // Start foreground service immediately
            if (Build.VERSION.SDK_INT >= ANDROID_14) {
                try {
                    // On Android 14+ the health type is requested first. A SecurityException, for
                    // example when FOREGROUND_SERVICE_HEALTH is not granted, drops to the untyped
                    // overload instead.
                    startForeground(
                        NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
                    )
                    _isRunning.value = true
                } catch (securityException: SecurityException) {
                    Log.w(TAG, "Error starting foreground service: ${securityException.message}")
                    startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification)
                    _isRunning.value = true
                }
            } else {
                startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification)
                _isRunning.value = true
            }
        } catch (e: Exception) {
            // Any failure above, including the channel setup, lands here. The retry skips notify
            // and the extra builder options and calls startForeground directly.
            Log.e(TAG, "Failed to start foreground service: ${e.message}")
            // Retry with a minimal notification; stop the service if that fails too
            try {
                val basicNotification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(recordingNotificationTitle())
                    .setSmallIcon(recordingNotificationIcon())
                    .build()
                startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, basicNotification)
                _isRunning.value = true
            } catch (innerException: Exception) {
                Log.e(TAG, "Failed to start foreground service with basic notification: ${innerException.message}")
                // If both attempts fail the service stops. _isRunning is not set by this path, so
                // it keeps its previous value.
                stopSelf()
            }
        }
    }
    
    /**
     * Initialize OSTLogHandler dependency using lazy delegation
     * @return true if all dependencies initialized successfully
     */
    private fun initializeDependencies(): Boolean {
        return try {
            // Use lazy delegation for automatic initialization
            val log: OSTLogHandler by inject()
            logger = log
            
            // Test logger initialization without logging directly
            if (!::logger.isInitialized) {
                Log.e(TAG, "Logger injection failed - not initialized")
                return false
            }
            
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize dependencies: ${e.message}", e)
            false
        }
    }
    
    /**
     * Log service start command with intent details
     */
    private fun logServiceStart(intent: Intent?) {
        try {
            // The action is sent as the string "null" when the intent or its action is missing, so
            // the event always carries the key.
            logger.event(
                SdkEvent.FOREGROUND_SERVICE_START_COMMAND,
                TAG,
                extras = mapOf("action" to (intent?.action ?: "null"))
            )
        } catch (e: Exception) {
            Log.i(TAG, "Service started with action: ${intent?.action}, error: ${e.message}")
        }
    }
    
    /**
     * Extract activity type from intent
     */
    private fun extractActivityType(intent: Intent): OSTActivityType? {
        // A missing extra yields null without logging. A present but unknown name is logged and
        // also yields null. valueOf is case-sensitive, so "dual_task_walk_subtract" fails while
        // "DUAL_TASK_WALK_SUBTRACT" parses.
        return intent.getStringExtra(EXTRA_ACTIVITY_TYPE)?.let { typeName ->
            try {
                OSTActivityType.valueOf(typeName)
            } catch (e: IllegalArgumentException) {
                try {
                    logger.event(
                        SdkEvent.FOREGROUND_SERVICE_INVALID_ACTIVITY_TYPE,
                        TAG,
                        Log.WARN,
                        extras = mapOf(
                            "activity_type" to typeName,
                            "error" to e.toString()
                        )
                    )
                } catch (logError: Exception) {
                    Log.w(TAG, "Invalid activity type: $typeName, logError: ${logError.message}", e)
                }
                null
            }
        }
    }
    
    /**
     * Update the foreground notification for the given activity type
     */
    private fun updateNotificationForActivityType(activityType: OSTActivityType?) {
        try {
            logger.event(SdkEvent.FOREGROUND_SERVICE_START_NOTIFICATION, TAG, Log.DEBUG)
        } catch (loggerError: Exception) {
            Log.i(TAG, "Updating notification for activity type: $activityType, error: ${loggerError.message}")
        }
        
        // Only proceed if a recording notification config is set
        if (OSTNotificationSettings.inAppRecordingOSTNotificationConfig != null) {
            try {
                val notificationManager = getSystemService(NotificationManager::class.java)!!
                // A host notification that passes validation is used as is. Otherwise the SDK
                // builds its own from the config on the same channel.
                val notification = hostSuppliedRecordingNotification() ?: run {
                    val notificationBuilder: NotificationCompat.Builder =
                        NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    val builder = notificationBuilder
                    buildRecordingNotification(builder).build()
                }
                notificationManager.notify(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification)
                
                // Update foreground service type if Android 14+
                if (Build.VERSION.SDK_INT >= ANDROID_14) {
                    // The notification is passed again because startForeground needs one with each
                    // type change; reusing the same id keeps it the same entry.
                    updateServiceTypeForActivity(activityType, notification)
                }
            } catch (e: Exception) {
                try {
                    logger.w(TAG, "Failed to update notification", mapOf("error" to e.toString()))
                } catch (loggerError: Exception) {
                    Log.w(TAG, "Failed to update notification: ${e.message}, logError: ${loggerError.message}")
                }
            }
        }
    }
    
    /**
     * Update foreground service type based on activity and available permissions (Android 14+)
     */
    private fun updateServiceTypeForActivity(activityType: OSTActivityType?, notification: Notification) {
        // This guard repeats the caller's check so the typed startForeground calls below also stay
        // safe when the method is called directly.
        if (Build.VERSION.SDK_INT < 34) {
            return
        }
        
        try {
            val hasHealthPermissions = hasHealthForegroundServicePermissions()
            val needsMicrophone = activityType == OSTActivityType.DUAL_TASK_WALK_SUBTRACT
            // The microphone permission check runs only for the dual-task activity, thanks to
            // short-circuit evaluation.
            val hasMicrophonePermissions = needsMicrophone && hasMicrophonePermissions()
            
            // Update service type based on requirements
            if (hasHealthPermissions && needsMicrophone && hasMicrophonePermissions) {
                startForeground(
                    NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                )
            } else if (hasHealthPermissions) {
                startForeground(
                    NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
                )
            }
            // If no permissions, keep existing service type
        } catch (e: Exception) {
            try {
                logger.w(TAG, "Failed to update service type", mapOf("error" to e.toString()))
            } catch (loggerError: Exception) {
                Log.w(TAG, "Failed to update service type: ${e.message}, logError: ${loggerError.message}")
            }
        }
    }
    
    /**
     * Check if app has permissions required for health foreground service type (Android 14+)
     */
    private fun hasHealthForegroundServicePermissions(): Boolean {
        // Below Android 14 no typed permission is needed, so this reports true.
        if (Build.VERSION.SDK_INT < 34) return true
        
        // Check for FOREGROUND_SERVICE_HEALTH permission
        val hasFgsHealth = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_HEALTH) == 
            PackageManager.PERMISSION_GRANTED
        
        if (!hasFgsHealth) return false
        
        // Check for at least one health-related permission
        val healthPermissions = listOf(
            Manifest.permission.ACTIVITY_RECOGNITION,
        )
        
        // Both FOREGROUND_SERVICE_HEALTH and at least one listed permission are required. Since
        // the list holds only ACTIVITY_RECOGNITION, both must be granted in practice.
        return healthPermissions.any { permission ->
            checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * Check if app has permissions required for microphone foreground service type (Android 14+)
     */
    private fun hasMicrophonePermissions(): Boolean {
        if (Build.VERSION.SDK_INT < 34) return true
        
        val hasFgsMicrophone = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MICROPHONE) == 
            PackageManager.PERMISSION_GRANTED
        
        val hasRecordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == 
            PackageManager.PERMISSION_GRANTED
        
        // Both the foreground-service microphone permission and RECORD_AUDIO must be granted;
        // either one alone returns false.
        return hasFgsMicrophone && hasRecordAudio
    }
    
    /**
     * Returns the host's own notification only for a native config whose notification is set and
     * passes validation. Every other case returns null, so the caller builds the SDK layout.
     */
    private fun hostSuppliedRecordingNotification(): Notification? {
        return when (val config = OSTNotificationSettings.inAppRecordingOSTNotificationConfig) {
            is OSTNativeNotificationConfig -> {
                val notification = config.notification ?: return null
                when (val result = NotificationValidator.validate(this, notification)) {
                    is NotificationValidator.ValidationResult.Valid -> notification
                    is NotificationValidator.ValidationResult.Invalid -> {
                        NotificationValidator.logValidationErrors(result.errors)
                        Log.w(TAG, "Host recording notification failed validation - using SDK layout")
                        null
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Rebuilds the in-memory config after a process restart, but never overwrites a config that is
     * already set. The icon lookup is lazy, so it runs only in the branches that create a config.
     */
    private fun restoreRecordingNotificationConfig(preferenceManager: PreferenceManager) {
        if (OSTNotificationSettings.inAppRecordingOSTNotificationConfig != null) {
            return
        }

        val fallbackIcon by lazy {
            NotificationIconResolver.resolvePersisted(
                applicationContext,
                preferenceManager.recordingNotificationIconName,
            )
        }

        when (preferenceManager.recordingNotificationConfigType) {
            // A native config holds a Notification object that is not in preferences, so it stays
            // unset and the SDK layout is used later.
            NotificationConfigType.NATIVE, null -> {
                // Native recording notifications cannot be rebuilt from persisted preferences.
                Unit
            }

            NotificationConfigType.DEFAULT -> {
                OSTNotificationSettings.inAppRecordingOSTNotificationConfig =
                    OSTDefaultNotificationConfig(icon = fallbackIcon)
            }

            NotificationConfigType.CUSTOM -> {
                // A custom config is restored only when an app name was persisted; with a null
                // name the config stays null and no update happens later.
                preferenceManager.recordingNotificationAppName?.let { appName ->
                    OSTNotificationSettings.inAppRecordingOSTNotificationConfig =
                        OSTCustomNotificationConfig(
                            appName = appName,
                            icon = fallbackIcon,
                        )
                }
            }
        }
    }

    /**
     * Used only for the immediate notification. It falls back to notification_recording_text,
     * while buildRecordingNotification falls back to notification_default_text.
     */
    private fun recordingNotificationTitle(): String =
        when (val config = OSTNotificationSettings.inAppRecordingOSTNotificationConfig) {
            is OSTDefaultNotificationConfig -> config.title?.invoke() ?: OSTLocaleProvider.wrapLocaleContext(this).getString(R.string.notification_recording_text)
            is OSTCustomNotificationConfig -> config.appName ?: OSTLocaleProvider.wrapLocaleContext(this).getString(R.string.notification_recording_text)
            else -> OSTLocaleProvider.wrapLocaleContext(this).getString(R.string.notification_recording_text)
        }

    /**
     * With no config, the null icon is passed to the resolver, which picks the icon in that case.
     */
    private fun recordingNotificationIcon(): Int =
        NotificationIconResolver.resolve(applicationContext, OSTNotificationSettings.inAppRecordingOSTNotificationConfig?.icon)

    /**
     * Fills the given builder from the current config. Only a default config supplies content
     * text; custom and other configs leave it null, so just the title shows.
     */
    private fun buildRecordingNotification(builderArg: NotificationCompat.Builder): NotificationCompat.Builder {
        var builder = builderArg
        val config = OSTNotificationSettings.inAppRecordingOSTNotificationConfig
        builder = builder
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(
                when (config) {
                    is OSTDefaultNotificationConfig -> config.title?.invoke() ?: OSTLocaleProvider.wrapLocaleContext(this).getString(R.string.notification_default_text)
                    is OSTCustomNotificationConfig -> config.appName ?: OSTLocaleProvider.wrapLocaleContext(this).getString(R.string.notification_default_text)
                    else -> OSTLocaleProvider.wrapLocaleContext(this).getString(R.string.notification_default_text)
                }
            )
            .setContentText(
                when (config) {
                    is OSTDefaultNotificationConfig -> config.text?.invoke()
                    else -> null
                }
            )
            .setSmallIcon(NotificationIconResolver.resolve(applicationContext, config?.icon))
        return builder
    }

    /**
     * The running flag is cleared before the superclass teardown, so observers see the service as
     * stopped as soon as it is destroyed.
     */
    override fun onDestroy() {
        _isRunning.value = false
        super.onDestroy()
    }
}
