/*
 * Reports the permission wizard's button clicks and grant results to the host's analytics handler,
 * naming permission and mode by their enum names.
 */
package co.quaneno.android.uikit.features.permissions.analytics

import co.quaneno.android.uikit.external.OSTUIKitAnalyticsHandler
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.permissions.PermissionType

class PermissionAnalyticsTracker(private val analytics: OSTUIKitAnalyticsHandler) {

    /**
     * For example, "allow" makes "permission_allow_clicked"; a null permission is sent as
     * "EXPLANATION".
     */
    fun trackButtonClick(button: String, permission: PermissionType?, mode: OSTPermissionMode) {
        analytics.trackEvent(
            "permission_${button}_clicked",
            mapOf("permission_type" to (permission?.name ?: "EXPLANATION"), "permission_mode" to mode.name)
        )
    }

    /**
     * Grants and denials carry the same properties and differ only in the event name.
     */
    fun trackPermissionResult(permission: PermissionType, mode: OSTPermissionMode, isGranted: Boolean) {
        analytics.trackEvent(
            if (isGranted) "permission_granted" else "permission_denied",
            mapOf("permission_type" to permission.name, "permission_mode" to mode.name)
        )
    }
}
