package co.quaneno.android.core.internal.background.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

private const val TAG = "NotificationValidator"

/**
 * Validates native Android notifications to ensure they are properly configured
 * before being used in foreground services:
 * 
 * - smallIcon must be set (required for notification display)
 * - Android O+ requires valid notification channel ID
 * 
 * Validation errors can be logged with [logValidationErrors].
 */
internal object NotificationValidator {

    /**
     * Validates a native notification and returns validation result.
     * 
     * @param context The application context
     * @param notification The notification to validate
     * @return ValidationResult containing success status and error details
     */
    fun validate(context: Context, notification: Notification): ValidationResult {
        // Every check runs and appends to this list instead of stopping at the first failure, so
        // one result reports all problems.
        val errors = mutableListOf<String>()

        // Validate smallIcon (required for notification display)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Notification.getSmallIcon exists only from API 23, so older versions skip the icon
            // check.
            if (notification.smallIcon == null) {
                errors.add("Notification must have a small icon set via setSmallIcon()")
            }
        }

        // Validate notification channel (required for Android O+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = notification.channelId
            if (channelId.isNullOrEmpty()) {
                errors.add("Notification must have a channel ID set for Android O+ (API 26+)")
            } else {
                // Additional check: verify the channel actually exists
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // getNotificationChannel returns null for a channel that was never created.
                // Posting to such a channel fails on API 26+.
                val channel = notificationManager.getNotificationChannel(channelId)
                if (channel == null) {
                    errors.add("Notification channel '$channelId' does not exist. Create the channel before setting the notification.")
                }
            }
        }

        // Below API 23 both checks are skipped, so the result there is always Valid.
        return if (errors.isEmpty()) {
            ValidationResult.Valid
        } else {
            ValidationResult.Invalid(errors)
        }
    }

    /**
     * Logs validation errors to Logcat with clear context about what failed.
     * 
     * @param errors List of validation error messages
     */
    fun logValidationErrors(errors: List<String>) {
        Log.e(TAG, "Native notification validation failed:")
        errors.forEach { error ->
            Log.e(TAG, "  - $error")
        }
        Log.e(TAG, "The SDK will fall back to a default notification.")
    }

    /**
     * Result of notification validation.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()
        /**
         * When built by validate, errors always holds at least one message.
         */
        data class Invalid(val errors: List<String>) : ValidationResult()
    }
}
