/*
 * Reports whether each PermissionType is currently granted for an activity, using
 * checkSelfPermission for runtime permissions and PowerManager for battery optimization; on SDKs
 * older than a permission's introduction it counts as granted.
 */
@file:JvmName("PermissionTypeKt")

package co.quaneno.android.uikit.features.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager

/**
 * Checks if this permission is currently granted.
 * Handles special case for battery optimization which uses PowerManager.
 */
fun PermissionType.isGranted(activity: Activity): Boolean {
    // The when is exhaustive, so a new PermissionType entry needs its own branch here.
    return when (this) {
        PermissionType.BATTERY_OPTIMIZATION -> {
            // Having no manifest string, this counts as granted once the app is exempt from
            // battery optimizations.
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        }
        PermissionType.RECORD_AUDIO -> {
            activity.checkSelfPermission(
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        }
        PermissionType.ACTIVITY_RECOGNITION -> {
            // Same SDK 29 cutoff as getRequiredPermissions; on SDK 28 this returns true without
            // asking the system.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                true // Not required on Android 9 and below
            } else {
                activity.checkSelfPermission(
                    Manifest.permission.ACTIVITY_RECOGNITION
                ) == PackageManager.PERMISSION_GRANTED
            }
        }
        PermissionType.POST_NOTIFICATIONS -> {
            // Uses the SDK 33 cutoff that getRequiredPermissions applies.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                true // Not required on Android 12 and below
            } else {
                activity.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
