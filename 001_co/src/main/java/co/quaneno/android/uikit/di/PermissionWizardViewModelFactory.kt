/*
 * Creates the permission wizard's view model from the flow's two options and the shared services
 * in UiKitServiceLocator. On completion it sets the activity's result.
 */
package co.quaneno.android.uikit.di

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.permissions.PermissionWizardViewModel
import co.quaneno.android.uikit.features.permissions.analytics.PermissionAnalyticsTracker

/**
 * modelClass is not checked: every call builds a PermissionWizardViewModel and casts it to T.
 */
class PermissionWizardViewModelFactory(
    private val showExplanationScreen: Boolean,
    private val mode: OSTPermissionMode,
) : ViewModelProvider.Factory {

    /**
     * UiKitServiceLocator.initialize must have run first, because permissionsManager and
     * analyticsHandler read its services. The activity result is RESULT_OK only when every
     * permission was granted; otherwise it is RESULT_CANCELED.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PermissionWizardViewModel(
        corePreferences = UiKitServiceLocator.corePreferences,
        permissionsManager = UiKitServiceLocator.permissionsManager,
        permissionAnalyticsTracker = PermissionAnalyticsTracker(UiKitServiceLocator.analyticsHandler),
        onWizardCompletion = { activity, allGranted ->
            activity.setResult(if (allGranted) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        },
        showIntroAndExplanations = showExplanationScreen,
        permissionMode = mode,
    ) as T
}
