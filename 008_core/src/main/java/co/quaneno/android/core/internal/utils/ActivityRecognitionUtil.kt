/*
 * Registers and removes activity-transition updates from Google Play services, which start
 * BackgroundOrchestratorService through a PendingIntent. Each call builds a fresh request with
 * enter and exit transitions for four activity types. Registration checks the permission first,
 * and on devices below API 29 it counts as granted. Registration and removal build the
 * PendingIntent with the same action, request code and flags, so removal matches only when it is
 * given the same service class.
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

/**
 * Top-level constant, so code in this package that refers to TAG without qualifying it uses this
 * value.
 */
const val TAG = "ActivityRecognitionUtil"

/**
 * Builds eight transitions: an ENTER and an EXIT for each of IN_VEHICLE, WALKING, ON_FOOT and
 * RUNNING, so the service is triggered when any of these starts and when it ends.
 */
private fun getTransitions(): List<ActivityTransition> {
    val transitions: MutableList<ActivityTransition> = ArrayList()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.IN_VEHICLE)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.IN_VEHICLE)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.WALKING)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.WALKING)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.ON_FOOT)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.ON_FOOT)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.RUNNING)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
        .build()

    transitions += ActivityTransition.Builder()
        .setActivityType(DetectedActivity.RUNNING)
        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
        .build()

    return transitions
}

fun getActivityTransitionRequest(): ActivityTransitionRequest =
    ActivityTransitionRequest(getTransitions())

internal fun registerTriggerActivityRecognition(
    appContext: Context,
    logger: OSTLogHandler,
): Boolean {
    val activityRecognitionIntent = Intent(appContext, BackgroundOrchestratorService::class.java).apply {
        action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
    }
    // Android treats PendingIntents with the same component, action and request code as one token,
    // so these values must match unregisterActivityRecognition. FLAG_MUTABLE lets Play services
    // fill in the transition results, and FLAG_UPDATE_CURRENT reuses an existing token rather than
    // creating another.
    val pendingIntent = PendingIntent.getForegroundService(
        appContext,
        3,
        activityRecognitionIntent,
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val request = getActivityTransitionRequest()

    // Without the permission the client is never called; a warning is logged and false tells the
    // caller the trigger is not registered.
    return if (activityRecognitionPermissionGranted(appContext)) {
        // Any exception from getting the client or issuing the request is logged with the
        // exception's simple class name, and false is returned instead of rethrowing.
        try {
            ActivityRecognition.getClient(appContext)
                .requestActivityTransitionUpdates(request, pendingIntent)
            logger.i(TAG, "registerTriggerActivityRecognition - requestActivityTransitionUpdates")
            // True only means the request was handed over without throwing; the returned task's
            // outcome is not awaited.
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
 * Unregisters the activity transition updates from the activity recognition API.
 *
 *  @param appContext An instance of [Context].
 */
fun <T> unregisterActivityRecognition(appContext: Context, logger: OSTLogHandler , service: Class<T>) {
    // Removal finds the registration only if service is the class that was registered, because the
    // component is part of how the PendingIntent is matched.
    val activityRecognitionIntent = Intent(appContext, service).apply {
        action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
    }
    val pendingIntent =
        PendingIntent.getForegroundService(appContext,
            3,
            activityRecognitionIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    // When the permission is not held, the function returns without removing, cancelling or
    // logging anything.
    if(ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED){
        ActivityRecognition.getClient(appContext)
            .removeActivityTransitionUpdates(pendingIntent)
        // Cancelling invalidates the token, so a later registration creates a new one.
        pendingIntent.cancel()
        logger.i(tag = TAG, message = "Activity Recognition trigger has been unregistered")
    }
}

/*
 * ActivityRecognition permission is ignored for Build SDK lower than 29
 * */
fun activityRecognitionPermissionGranted(context: Context): Boolean =
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
    }else{
        true
    }
