package co.quaneno.android.uikit.features.permissions

/**
 * Defines the order and combination of permissions for a specific mode.
 */
data class PermissionSequence(
    val mode: OSTPermissionMode,
    val permissions: List<PermissionType>
) {
    companion object {
        /**
         * Factory method to create the correct permission sequence for a given mode.
         *
         * IN_APP: Activity Recognition → Post Notifications
         * BACKGROUND: Activity Recognition → Post Notifications → Battery Optimization
         */
        fun forMode(mode: OSTPermissionMode): PermissionSequence {
            // The when has no else branch, so every mode must map to a sequence here. List order
            // is the order permissions are requested.
            return when (mode) {
                OSTPermissionMode.IN_APP -> PermissionSequence(
                    mode = mode,
                    permissions = listOf(
                        PermissionType.ACTIVITY_RECOGNITION,
                        PermissionType.POST_NOTIFICATIONS
                    )
                )
                // BACKGROUND repeats the IN_APP order and adds battery optimization last, so both
                // modes share the same first two steps.
                OSTPermissionMode.BACKGROUND -> PermissionSequence(
                    mode = mode,
                    permissions = listOf(
                        PermissionType.ACTIVITY_RECOGNITION,
                        PermissionType.POST_NOTIFICATIONS,
                        PermissionType.BATTERY_OPTIMIZATION
                    )
                )
            }
        }
    }

    /**
     * Get permissions that need to be requested on the current Android version.
     * Filters out permissions that don't apply to the current SDK version.
     *
     * @param currentAndroidVersion Build.VERSION.SDK_INT
     * @return List of permissions that should be requested
     */
    fun getRequiredPermissions(currentAndroidVersion: Int): List<PermissionType> {
        // filter keeps sequence order. For example, BACKGROUND on SDK 30 gives
        // [ACTIVITY_RECOGNITION, BATTERY_OPTIMIZATION], and on SDK 28 only [BATTERY_OPTIMIZATION].
        return permissions.filter { permission ->
            when (permission) {
                // The thresholds 29 and 33 match the Q and TIRAMISU checks in isGranted.
                PermissionType.ACTIVITY_RECOGNITION ->
                    currentAndroidVersion >= 29 // Android 10+
                PermissionType.POST_NOTIFICATIONS ->
                    currentAndroidVersion >= 33 // Android 13+
                PermissionType.BATTERY_OPTIMIZATION ->
                    true // All versions
                // forMode never adds RECORD_AUDIO, but the when must still cover every
                // PermissionType.
                PermissionType.RECORD_AUDIO ->
                    true // All versions
            }
        }
    }
}
