/*
 * Answers two questions for the permission wizard. Is a permission granted now, checked through
 * ContextCompat against the given context? Was it asked for before, as CorePreferences records it?
 */
package co.quaneno.android.uikit.features.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import co.quaneno.android.core.common.utils.CorePreferences

interface PermissionsManager {
    fun checkPermissions(permission: String): Boolean

    /** Whether the kit has asked the user for [permission] before, as the core's preferences record it. */
    fun hasRequestedPermissionBefore(permission: String): Boolean
}

class PermissionsManagerImpl(private val activity: Context, private val corePreferences: CorePreferences) : PermissionsManager {
    /**
     * True only for PERMISSION_GRANTED; a denial gives false.
     */
    override fun checkPermissions(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    override fun hasRequestedPermissionBefore(permission: String): Boolean = corePreferences.hasPermissionRequestedBefore(permission)
}
