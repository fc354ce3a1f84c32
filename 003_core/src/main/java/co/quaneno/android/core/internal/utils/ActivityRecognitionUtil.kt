/*
 * Builds a request for ENTER and EXIT transitions of three activity types, registers it with the
 * Google Play services activity recognition client, and later removes it. Results are sent to
 * BackgroundOrchestratorService through a foreground-service PendingIntent. Register and
 * unregister each build their own PendingIntent with request code 3 and the same action string.
 * Removal therefore reaches the registered PendingIntent only when unregisterActivityRecognition
 * is given BackgroundOrchestratorService, because PendingIntent equality depends on the request
 * code and on the intent's action and component. Registration checks permission through
 * activityRecognitionPermissionGranted, while unregistration checks the ACTIVITY_RECOGNITION
 * permission directly.
 */
package co.quaneno.android.core.internal.utils

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.internal.background.BackgroundOrchestratorService
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

const val TAG = "ActivityRecognitionUtil"

/**
 * Returns a new list on each call, so a caller that changes it does not affect later requests.
 */
private fun getTransitions(): MutableList<ActivityTransition> {
    val transitions = mutableListOf<ActivityTransition>()
    // ENTER and EXIT transitions for IN_VEHICLE, WALKING and RUNNING
    transitions.add(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.IN_VEHICLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build()
    )
    transitions.add(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.IN_VEHICLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build()
    )
    transitions.add(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.WALKING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build()
    )
    transitions.add(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.WALKING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build()
    )
    transitions.add(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.RUNNING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build()
    )
    transitions.add(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.RUNNING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build()
    )
    return transitions
}

/**
 * Builds a new request from the six transitions on each call.
 */
fun getActivityTransitionRequest():ActivityTransitionRequest = ActivityTransitionRequest(getTransitions())

/**
 * Returns true only when the permission check passes and requestActivityTransitionUpdates returns
 * without throwing. The Task it returns is not awaited, so a failure reported later through that
 * Task still yields true here.
 */
fun registerTriggerActivityRecognition(appContext: Context, logger: OSTLogHandler) : Boolean {
    // The action string and target class must match those in unregisterActivityRecognition, or
    // removal will not find this PendingIntent.
    val activityRecognitionIntent = Intent(appContext, BackgroundOrchestratorService::class.java).apply {
        action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
    }
    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and an equal
    // intent instead of creating a second one. FLAG_MUTABLE lets the activity recognition client
    // add the transition result to the delivered intent.
    val pendingIntent = PendingIntent.getForegroundService(
        appContext,
        3,
        activityRecognitionIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )
    val request = getActivityTransitionRequest()
    // Uses activityRecognitionPermissionGranted, so devices before Android 10 count as granted.
    val permissionGranted = activityRecognitionPermissionGranted(appContext)
    return if (permissionGranted) {
        try {
            ActivityRecognition.getClient(appContext).requestActivityTransitionUpdates(request, pendingIntent)
            logger.i(TAG, "registerTriggerActivityRecognition - requestActivityTransitionUpdates")
            true
        } catch (e: Exception) {
            logger.e(
                TAG,
                "activity_recognition_register_failed",
                e,
                mapOf(
                    "trigger" to "ACTIVITY_RECOGNITION",
                    "permission_granted" to true,
                    "failure_reason" to "service_unavailable",
                    "error_type" to e.javaClass.simpleName
                )
            )
            false
        }
    } else {
        // This branch logs under BackgroundOrchestratorImpl.TAG, not this file's TAG.
        logger.w(
            BackgroundOrchestratorImpl.TAG,
            "activity_recognition_register_failed",
            mapOf(
                "trigger" to "ACTIVITY_RECOGNITION",
                "permission_granted" to false,
                "failure_reason" to "permission_denied"
            )
        )
        false
    }
}

/**
 * The intent here carries the given service class and the same action used at registration.
 */
fun <T> unregisterActivityRecognition(appContext: Context, logger: OSTLogHandler, service: Class<T>) {
    val activityRecognitionIntent = Intent(appContext, service).apply {
        action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
    }

    // Uses the same request code and flags as registration, so with the same service class this
    // yields a PendingIntent equal to the registered one.
    val pendingIntent = PendingIntent.getForegroundService(
        appContext,
        3,
        activityRecognitionIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )

    // Permission is a prerequisite before unregistering activity recognition
    val permissionGranted = ActivityCompat.checkSelfPermission(
        appContext,
        Manifest.permission.ACTIVITY_RECOGNITION
    ) == PackageManager.PERMISSION_GRANTED
    // Without the permission, nothing is removed, cancelled or logged.
    if (permissionGranted) {
        ActivityRecognition.getClient(
            appContext
        ).removeActivityTransitionUpdates(
            pendingIntent
        )

        // Cancelling after removal stops this PendingIntent from being sent again. A later
        // registration then gets a new PendingIntent from getForegroundService.
        pendingIntent.cancel()

        logger.i(TAG, "Activity Recognition trigger has been unregistered")
    }
}

/**
 * ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q, API 29). For example, SDK 28
 * returns true without a check, while SDK 30 returns the checkSelfPermission result.
 */
internal fun activityRecognitionPermissionGranted(context: Context): Boolean {
    return if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
        ActivityCompat.checkSelfPermission(context,
            Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
}
