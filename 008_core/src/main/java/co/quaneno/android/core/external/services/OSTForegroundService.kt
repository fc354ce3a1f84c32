package co.quaneno.android.core.external.services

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
import co.quaneno.android.core.R
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import org.koin.core.component.inject

/**
 * A foreground service that keeps the app alive and shows notifications.
 *
 * Foreground services are like showing a badge that says "This app is doing important work".
 * Android needs this for long-running tasks like music playback or recording the sensor data.
 *
 * It also adapts its notification based on the current activity type being recorded,
 * providing context-aware user feedback, and dynamically declares appropriate service types
 * based on what work we're actually doing (health, microphone).
 */
class OSTForegroundService : Service(), OSTCoreKoinComponent {

    // Inject dependencies
    private lateinit var logger: OSTLogHandler

    // Companion object holds static stuff and configuration that doesn't change
    companion object {
        val TAG: String = OSTForegroundService::class.java.simpleName // Tag for logs
        private const val ANDROID_14 = 34 // API level of Android 14

        // Channel ID for notifications - devices group notifications by channel
        const val NOTIFICATION_CHANNEL_ID = "recorder_notification_channel"

        // Unique ID for the foreground notification - like a serial number for the notification
        const val NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP = 1234

        // Action to start the foreground service
        const val ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE"

        /**
         * Holds the exact name of an OSTActivityType constant and is read only for
         * ACTION_START_FOREGROUND_SERVICE.
         */
        const val EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE"

        // Sets up notification channel - required for Android 8+ before showing notifications
        // We're setting up notifications with low importance and basic settings
        fun initNotificationChannel(context: Context, channelId: String): NotificationManager {
            val name: CharSequence = "Recorder" // User-visible name
            val descriptionText = "Notifications regarding the recorder functionality" // User-visible description
            val importance = NotificationManager.IMPORTANCE_LOW // Low importance = no sound/vibration
            val channel = NotificationChannel(channelId, name, importance).apply {
                description = descriptionText
                enableLights(false) // No LED notifications
                enableVibration(false) // Silent notification
                vibrationPattern = longArrayOf(0) // No vibration pattern
                lightColor = Color.RED // Default light color (irrelevant since lights are off)
                setSound(null, null) // Silent notifications
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC // Show on lockscreen
                setShowBadge(false) // Don't show app badge
            }

            val notificationManager: NotificationManager =
                context.getSystemService(NotificationManager::class.java)
            // Creating a channel whose ID already exists does not reset importance or sound the
            // user may have changed, so edits here mostly affect new installs.
            notificationManager.createNotificationChannel(channel)

            return notificationManager
        }
    }

    // Android lifecycle method - we don't use binding so return null
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    // Handles commands sent to the service
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // The platform requires startForeground soon after startForegroundService, so the
        // notification comes before Koin setup. The logger is not injected yet, which is why this
        // step logs through android.util.Log.
        showForegroundNotificationImmediate()

        // Initialize Koin and dependencies
        KoinInstance.ensureKoinInitialized(applicationContext, TAG)

        // Without an injected logger the lateinit property would throw on first use. Stopping with
        // START_NOT_STICKY keeps the system from recreating a service that would fail again.
        if (!initializeDependencies()) {
            stopSelf()
            return START_NOT_STICKY
        }

        logServiceStart(intent)

        if (intent != null) {
            when (intent.action) {
                ACTION_START_FOREGROUND_SERVICE -> {
                    val activityType = extractActivityType(intent)
                    updateNotificationForActivityType(activityType)
                }

                else -> {
                    try {
                        // Every logger call is wrapped so that a failing logger falls back to Log
                        // and never aborts the command.
                        logger.w(TAG, "foreground_service_unsupported_intent", mapOf("action" to (intent.action ?: "null")))
                    } catch (e: Exception) {
                        Log.w(TAG, "Unsupported intent action: ${intent.action}, error: ${e.message}")
                    }
                }
            }
        } else {
            try {
                logger.w(TAG, "foreground_service_null_intent")
            } catch (e: Exception) {
                Log.w(TAG, "Service started with null intent, error: ${e.message}")
            }
        }

        // START_STICKY lets the system restart the service after it is killed, and such restarts
        // can deliver a null intent, which the branch above handles.
        return START_STICKY
    }

    // Show a basic notification immediately and put the service in the foreground before anything else runs.
    private fun showForegroundNotificationImmediate() {
        try {
            val notificationManager = initNotificationChannel(this, NOTIFICATION_CHANNEL_ID)
            
            val basicNotification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()) // load time
                .setContentTitle("Monitoring your activity.")
                .setSmallIcon(17301659)
                .build()

            // The notification is posted under the same ID that startForeground uses below, so it
            // is replaced in place rather than shown twice.
            notificationManager.notify(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, basicNotification)
            
            // Start foreground immediately with basic service type
            if (Build.VERSION.SDK_INT >= ANDROID_14) {
                // For Android 14+, start with health type
                try{
                    // On Android 14+ the health type throws SecurityException when its permissions
                    // are not held; the retry starts the service with no type.
                    startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, basicNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
                } catch (e: SecurityException) {
                    Log.w(TAG, "Error starting foreground service: ${e.message}")
                    startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, basicNotification)
                }
            } else{
                startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, basicNotification)
            }
            
        } catch (e: Exception) {
            // Reached when channel setup or both startForeground attempts fail. The retry uses a
            // minimal notification; if that fails too the service stops, though onStartCommand
            // still continues afterwards.
            Log.e(TAG, "Failed to start foreground service: ${e.message}")
            
            // If foreground service fails, try a basic notification without service type
            try {
                val basicNotification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Recording")
                    .setSmallIcon(17301659)
                    .build()
                
                startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, basicNotification)
            } catch (e2: Exception) {
                Log.e(TAG, "Failed to start foreground service with basic notification: ${e2.message}")
                // As last resort, just stop the service
                stopSelf()
            }
        }
    }

    private fun initializeDependencies(): Boolean {
        return try {
            // inject is lazy, and assigning it to logger forces resolution here, so a Koin failure
            // is caught by this try rather than at the first log call.
            val log by inject<OSTLogHandler>()
            logger = log
            if (logger == null) {
                Log.e(TAG, "Logger injection failed - not initialized")
                return false
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize dependencies: ${e.message}", e)
            false
        }
    }

    private fun logServiceStart(intent: Intent?) {
        try {
            logger.i(TAG, "foreground_service_start_command", mapOf("action" to (intent?.action ?: "null")))
        } catch (e: Exception) {
            Log.i(TAG, "Service started with action: ${intent?.action}, error: ${e.message}")
        }
    }

    private fun extractActivityType(intent: Intent): OSTActivityType? {
        // A missing extra yields null with no log. A name that does not match a constant exactly,
        // case included, is logged and also yields null.
        return intent.getStringExtra(EXTRA_ACTIVITY_TYPE)?.let { 
            try { 
                OSTActivityType.valueOf(it) 
            } catch (e: IllegalArgumentException) { 
                try {
                    logger.w(TAG, "foreground_service_invalid_activity_type", mapOf("activity_type" to it, "error" to e.toString()))
                } catch (logError: Exception) {
                    Log.w(TAG, "Invalid activity type: $it, logError: ${logError.message}", e)
                }
                null 
            } 
        }
    }

    private fun updateNotificationForActivityType(activityType: OSTActivityType?) {
        try {
            logger.d(TAG, "foreground_service_start_notification")
        } catch (e: Exception) {
            Log.i(TAG, "Updating notification for activity type: $activityType, error: ${e.message}")
        }
        // With no app-supplied config the basic start notification stays up and the service type
        // is never changed from the one set at start.
        if (OSTNotificationSettings.inAppRecordingOSTNotificationConfig == null) return

        try {
            val notificationManager = getSystemService(NotificationManager::class.java)
            val notification =
                    buildRecordingNotification(
                                    NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            )
                            .build()

            // This uses the same ID as the foreground notification, so it updates the visible
            // notification instead of adding one.
            notificationManager.notify(
                NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                notification
            )
            
            // Dynamically declare service type based on activity type and permissions
            if (Build.VERSION.SDK_INT >= ANDROID_14) {
                // Calling startForeground again on a running foreground service replaces its
                // declared types with the ones passed.
                updateServiceTypeForActivity(activityType, notification)
            }
            
        } catch (e: Exception) {
            try {
                logger.w(TAG, "Failed to update notification", mapOf("error" to e.toString()))
            } catch (logError: Exception) {
                Log.w(TAG, "Failed to update notification: ${e.message}, logError: ${logError.message}")
            }
        }
    }

    /** Dynamically declare service type based on current activity and permissions */
    private fun updateServiceTypeForActivity(activityType: OSTActivityType?, notification: Notification) {
        if (Build.VERSION.SDK_INT < ANDROID_14) return
        
        try {
            val hasHealthPermissions = hasHealthForegroundServicePermissions()
            // Only DUAL_TASK_WALK_SUBTRACT asks for the microphone type, and microphone
            // permissions are checked only in that case.
            val needsMicrophone = activityType == OSTActivityType.DUAL_TASK_WALK_SUBTRACT
            val hasMicrophonePermissions = if (needsMicrophone) hasMicrophonePermissions() else false
            
            // There is no else branch. Without health permissions startForeground is not called
            // again, and the microphone type is never requested without health.
            when {
                // Activities needing the microphone, with both permissions
                hasHealthPermissions && needsMicrophone && hasMicrophonePermissions -> {
                    startForeground(
                        NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                }
                // Health permissions only
                hasHealthPermissions -> {
                    startForeground(
                        NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
                    )
                }
                // Fallback - maintain current service type
            }
        } catch (e: Exception) {
            try {
                logger.w(TAG, "Failed to update service type", mapOf("error" to e.toString()))
            } catch (logError: Exception) {
                Log.w(TAG, "Failed to update service type: ${e.message}, logError: ${logError.message}")
            }
        }
    }

    /** Check if health-focused foreground service permissions are granted (Android 14+) */
    private fun hasHealthForegroundServicePermissions(): Boolean {
        // Below Android 14 these type-specific permissions do not exist, so the check passes.
        if (Build.VERSION.SDK_INT < ANDROID_14) return true
        
        val hasFgsHealth = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_HEALTH) == PackageManager.PERMISSION_GRANTED
        if (!hasFgsHealth) return false
        
        // any() means a single granted entry is enough, so permissions added to this list become
        // alternatives, not requirements.
        val healthReadPermissions = listOf(Manifest.permission.ACTIVITY_RECOGNITION)
        return healthReadPermissions.any { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Check if microphone foreground service permissions are granted (Android 14+) */
    private fun hasMicrophonePermissions(): Boolean {
        if (Build.VERSION.SDK_INT < ANDROID_14) return true
        
        val hasFgsMicrophone = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MICROPHONE) == PackageManager.PERMISSION_GRANTED
        val hasRecordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        // Both the foreground-service microphone permission and RECORD_AUDIO must be granted.
        return hasFgsMicrophone && hasRecordAudio
    }

    /** Build the notification content. Customize this if you want a different look/feel for the notification */
    private fun buildRecordingNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        return builder.apply {
            setAutoCancel(true)
            setDefaults(Notification.DEFAULT_ALL)
            setWhen(System.currentTimeMillis()) // load time
            // The title falls back to the same text as the basic start notification, while the
            // content text may stay null.
            setContentTitle(OSTNotificationSettings.inAppRecordingOSTNotificationConfig?.title?.invoke()
                        ?: "Monitoring your activity."
            )
            setContentText(OSTNotificationSettings.inAppRecordingOSTNotificationConfig?.text?.invoke())
            setSmallIcon(
                    OSTNotificationSettings.inAppRecordingOSTNotificationConfig?.icon
                            ?: R.drawable.ic_activity
            )
        }
    }
}
