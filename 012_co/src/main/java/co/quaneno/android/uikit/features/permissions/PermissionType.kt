package co.quaneno.android.uikit.features.permissions

import android.Manifest

/**
 * Permission types required for the SDK.
 */
enum class PermissionType(val androidPermission: String?) {
    ACTIVITY_RECOGNITION(Manifest.permission.ACTIVITY_RECOGNITION),
    POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS),
    /**
     * Because this is null, fromAndroidPermission never returns BATTERY_OPTIMIZATION for any
     * string.
     */
    BATTERY_OPTIMIZATION(null),  // Not a standard permission, checked via PowerManager
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    companion object {
        /**
         * Convert an Android permission string to PermissionType.
         * Returns null if the permission is not recognized.
         */
        fun fromAndroidPermission(permission: String): PermissionType? {
            // Each non-null permission string appears once, so at most one entry can match.
            return entries.find { it.androidPermission == permission }
        }
    }
}
