package co.quaneno.android.core.monitoring.background.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi

/**
 * Validates native notification resources.
 *
 * If validation fails, the SDK falls back to using its default notification.
 */
object NotificationValidator {

    /**
     * Validation result for native notification resources.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()
        data class Invalid(val errors: List<String>) : ValidationResult()
    }

    /**
     * Validate a native notification resource.
     * 
     * Checks that the notification has:
     * - A small icon set that loads (checked on API 23+)
     * - A channel ID (required for Android O+)
     * - The notification channel exists
     * 
     * @param context Android context for accessing system services
     * @param notification The native notification to validate
     * @return ValidationResult indicating success or failure with error messages
     */
    fun validate(
        context: Context,
        notification: Notification
    ): ValidationResult {
        // Every check runs and appends here instead of returning early, so one call reports all
        // problems at once.
        val errors = mutableListOf<String>()

        // Check small icon (accessor available on Android 6.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Notification.smallIcon is only readable from API 23, so on older devices the icon is
            // not checked at all.
            val smallIcon = notification.smallIcon
            if (smallIcon == null) {
                errors.add("Notification must have a small icon set via setSmallIcon()")
            } else if (!isLoadable(smallIcon, context)) {
                // A small icon is set but does not resolve to a loadable drawable (e.g. its resource
                // was removed or re-numbered by an app update).
                errors.add(
                    "Notification small icon is set but does not load — its resource may have been " +
                        "removed or renumbered by an app update. Pass a drawable that exists in the " +
                        "current build."
                )
            }
        }

        // Check notification channel (required for Android O+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = notification.channelId
            // An empty ID is rejected the same as a missing one.
            if (channelId.isNullOrEmpty()) {
                errors.add("Notification must have a channel ID set for Android O+ (API 26+)")
            } else {
                // Verify the notification channel exists
                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                
                // This returns null when the app has not created this channel or has deleted it.
                val channel = notificationManager.getNotificationChannel(channelId)
                if (channel == null) {
                    errors.add(
                        "Notification channel '$channelId' does not exist. " +
                        "Create the channel before setting the notification."
                    )
                }
            }
        }

        // Invalid is only built with at least one error, and Valid carries none.
        return if (errors.isEmpty()) {
            ValidationResult.Valid
        } else {
            ValidationResult.Invalid(errors)
        }
    }

    /**
     * True when [icon] loads to a non-null drawable; any exception while loading counts as not loadable.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun isLoadable(icon: Icon, context: Context): Boolean {
        // Any exception from loadDrawable, such as a missing resource, yields false instead of
        // escaping validate().
        return try {
            icon.loadDrawable(context) != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Log validation errors with clear messaging.
     */
    fun logValidationErrors(errors: List<String>) {
        Log.e("NotificationValidator", "Native notification validation failed:")
        errors.forEach { error ->
            Log.e("NotificationValidator", "  - $error")
        }
        // Nothing here switches notifications; this line only reports the fallback.
        Log.e("NotificationValidator", "The SDK will fall back to a default notification.")
    }
}
