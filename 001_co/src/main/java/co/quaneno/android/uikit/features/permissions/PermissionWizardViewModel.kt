/*
 * Steps the user through a mode's required permissions one screen at a time and publishes each
 * step as StateFlows. init reads the grants and opens either the explanation or the first missing
 * permission. Permission results and returns from settings record new grants and call moveToNext,
 * which picks the first ungranted permission in sequence order. When none is left, the completion
 * callback runs if an activity is given, and shouldExit turns true. init must come first: until a
 * current permission is set, the result handlers return at once.
 */
package co.quaneno.android.uikit.features.permissions

import android.app.Activity
import android.os.Build
import androidx.lifecycle.ViewModel
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.uikit.features.permissions.analytics.PermissionAnalyticsTracker
import co.quaneno.android.uikit.features.permissions.destinations.ARRequestScreenDestination
import co.quaneno.android.uikit.features.permissions.destinations.ARSettingsRedirectDestination
import co.quaneno.android.uikit.features.permissions.destinations.BatteryOptimizationRequestScreenDestination
import co.quaneno.android.uikit.features.permissions.destinations.ExplanationScreenDestination
import co.quaneno.android.uikit.features.permissions.destinations.NotificationRequestScreenDestination
import co.quaneno.android.uikit.features.permissions.destinations.NotificationSettingsRedirectDestination
import co.quaneno.android.uikit.features.permissions.destinations.PermissionDestinations
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Called once the wizard ends, with whether every permission of the mode is granted. */
typealias permissionWizardCompletion = (activity: Activity, allGranted: Boolean) -> Unit

/**
 * checkPermissionsAfterSettings switches a state to OutOfFlow when the user comes back from
 * settings still without the grant.
 */
enum class RequestSource { InFlow, OutOfFlow }

data class PermissionState(val isGranted: Boolean, val requestSource: RequestSource = RequestSource.InFlow)

/**
 * Walks the permissions of [permissionMode] in [PermissionSequence] order: a granted one is
 * skipped, a first denial keeps its request screen, a repeated denial leads to its settings screen.
 */
class PermissionWizardViewModel(
    private val corePreferences: CorePreferences,
    private val permissionsManager: PermissionsManager,
    private val permissionAnalyticsTracker: PermissionAnalyticsTracker,
    private val onWizardCompletion: permissionWizardCompletion,
    private val showIntroAndExplanations: Boolean,
    private val permissionMode: OSTPermissionMode,
) : ViewModel() {

    /**
     * Computed once, from the mode and the running SDK level; its order decides which permission
     * comes next.
     */
    private val sequence = PermissionSequence.forMode(permissionMode).getRequiredPermissions(Build.VERSION.SDK_INT)

    /**
     * Null before the first step and after the last; a button click tracked while it is null is
     * reported as the explanation.
     */
    private val _currentPermissionType = MutableStateFlow<PermissionType?>(null)
    val currentPermissionType: StateFlow<PermissionType?> = _currentPermissionType

    private val _permissionStates = MutableStateFlow<Map<PermissionType, PermissionState>>(emptyMap())
    val permissionStates: StateFlow<Map<PermissionType, PermissionState>> = _permissionStates

    private val _currentDestination = MutableStateFlow<PermissionDestinations?>(null)
    val currentDestination: StateFlow<PermissionDestinations?> = _currentDestination

    private val _returningFromSettings = MutableStateFlow(false)
    val returningFromSettings: StateFlow<Boolean> = _returningFromSettings

    /**
     * Never reset once true, so init stays a no-op afterwards.
     */
    private val _shouldExit = MutableStateFlow(false)
    val shouldExit: StateFlow<Boolean> = _shouldExit

    /** Reads the grant state of every permission; a recreated activity keeps the step it was on. */
    fun init(activity: Activity) {
        // Later calls return here, so grants recorded since the first call are not overwritten.
        if (_currentDestination.value != null || _shouldExit.value) return
        _permissionStates.value = sequence.associateWith { PermissionState(it.isGranted(activity)) }
        // The stored flag keeps the explanation to a single showing across wizards, and it never
        // shows when all are granted; moveToNext then completes at once.
        if (showIntroAndExplanations && !corePreferences.permissionExplanationScreenShown &&
            _permissionStates.value.values.any { !it.isGranted }
        ) {
            _currentDestination.value = ExplanationScreenDestination
        } else {
            moveToNext(activity)
        }
    }

    fun setExplanationShown() {
        corePreferences.permissionExplanationScreenShown = true
        // Without an activity, moveToNext skips the completion callback if nothing is left, and
        // only shouldExit turns true.
        moveToNext(null)
    }

    fun processPermissionResult(activity: Activity, isGranted: Boolean) {
        val type = _currentPermissionType.value ?: return
        permissionAnalyticsTracker.trackPermissionResult(type, permissionMode, isGranted)
        if (isGranted) {
            updateState(type) { it.copy(isGranted = true) }
            moveToNext(activity)
            return
        }
        val permission = type.androidPermission ?: return
        // For example, a first denial finds no earlier request and stays on the request screen. A
        // later denial that the system will no longer explain leads to settings.
        if (permissionsManager.hasRequestedPermissionBefore(permission) &&
            !activity.shouldShowRequestPermissionRationale(permission)
        ) {
            _currentDestination.value = settingsDestination(type)
        }
        // Written after the check, so the denial being handled doesn't count as its own earlier
        // request.
        corePreferences.setPermissionRequested(permission)
    }

    fun markGoingToSettings() {
        _returningFromSettings.value = true
    }

    fun checkPermissionsAfterSettings(activity: Activity) {
        // Cleared before the null check, so the flag clears even without a current permission.
        _returningFromSettings.value = false
        val type = _currentPermissionType.value ?: return
        // Re-read from the system; if the permission is still denied, the destination stays as it
        // is.
        if (type.isGranted(activity)) {
            updateState(type) { it.copy(isGranted = true) }
            moveToNext(activity)
        } else {
            updateState(type) { it.copy(requestSource = RequestSource.OutOfFlow) }
        }
    }

    fun trackAllowButtonClick() = trackButtonClick("allow")

    fun trackCloseButtonClick() = trackButtonClick("close")

    fun trackDataUsageInfoClick() = trackButtonClick("data_usage_info")

    fun trackGoToSettingsButtonClick() = trackButtonClick("go_to_settings")

    private fun trackButtonClick(button: String) =
        permissionAnalyticsTracker.trackButtonClick(button, _currentPermissionType.value, permissionMode)

    /**
     * Only existing entries change; assigning the new map is what makes the StateFlow emit.
     */
    private fun updateState(type: PermissionType, update: (PermissionState) -> PermissionState) {
        _permissionStates.value[type]?.let { _permissionStates.value += type to update(it) }
    }

    private fun moveToNext(activity: Activity?) {
        // For example, sequence [A, B, C] with only A granted gives B; types missing from the map
        // are skipped.
        val next = sequence.firstOrNull { _permissionStates.value[it]?.isGranted == false }
        _currentPermissionType.value = next
        if (next != null) {
            _currentDestination.value = requestDestination(next)
            return
        }
        // Reached only when no state is false, so allGranted is always true here.
        activity?.let { onWizardCompletion(it, true) }
        _shouldExit.value = true
    }

    /**
     * With no else branch, a new PermissionType must be mapped here before this compiles.
     */
    private fun requestDestination(type: PermissionType): PermissionDestinations = when (type) {
        PermissionType.ACTIVITY_RECOGNITION, PermissionType.RECORD_AUDIO -> ARRequestScreenDestination
        PermissionType.POST_NOTIFICATIONS -> NotificationRequestScreenDestination(permissionMode)
        PermissionType.BATTERY_OPTIMIZATION -> BatteryOptimizationRequestScreenDestination
    }

    /**
     * BATTERY_OPTIMIZATION falls to the same settings screen as ACTIVITY_RECOGNITION and
     * RECORD_AUDIO.
     */
    private fun settingsDestination(type: PermissionType): PermissionDestinations = when (type) {
        PermissionType.POST_NOTIFICATIONS -> NotificationSettingsRedirectDestination(permissionMode)
        else -> ARSettingsRedirectDestination
    }
}
