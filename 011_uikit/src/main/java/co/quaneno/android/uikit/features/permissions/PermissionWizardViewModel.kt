/*
 * Keeps permission-wizard state in two StateFlows that start as false, one for whether the
 * permission is granted and one for whether the rationale is shown; callers write through
 * setPermissionResult and showRationale, while observers get read-only views.
 */
package co.quaneno.android.uikit.features.permissions

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PermissionWizardViewModel : ViewModel() {
    private val _isPermissionGranted = MutableStateFlow(false)
    private val isPermissionGranted: StateFlow<Boolean> = _isPermissionGranted

    /**
     * This is a function because the property with the same name is private.
     */
    fun isPermissionGranted(): StateFlow<Boolean> {
        return isPermissionGranted
    }

    private val _showRationale = MutableStateFlow(false)
    val showRationale: StateFlow<Boolean> = _showRationale

    fun setPermissionResult(isGranted: Boolean) {
        _isPermissionGranted.value = isGranted
    }

    fun showRationale(show: Boolean) {
        _showRationale.value = show
    }
}
