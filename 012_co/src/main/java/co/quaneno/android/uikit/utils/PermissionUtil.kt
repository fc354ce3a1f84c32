package co.quaneno.android.uikit.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.permissions.PermissionSequence
import co.quaneno.android.uikit.features.permissions.isGranted

/**
 * Checks if activity recognition permission is required but not granted.
 * @param context Application or activity context.
 * @return True on Android Q and above when the permission is not granted, false otherwise.
 */
fun requireActivityRecognitionPermission(context: Context): Boolean {
    // Activity recognition is a runtime permission only from Q; older versions never require
    // asking.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val perm = Manifest.permission.ACTIVITY_RECOGNITION
        val isGranted = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
        return !isGranted
    }
    return false
}

/**
 * Returns true when any permission in the mode's sequence is missing; an empty sequence gives
 * false.
 */
fun requiresPermissionsByMode(
    mode: OSTPermissionMode,
    activity: Activity
): Boolean {
    val seq = PermissionSequence.forMode(mode)
    return seq.permissions.any { perm -> !perm.isGranted(activity) }
}
