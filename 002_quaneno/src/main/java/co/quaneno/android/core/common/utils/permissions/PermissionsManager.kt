package co.quaneno.android.core.common.utils.permissions

/** Reads whether one Android permission, such as a Manifest.permission constant, is granted. */
interface PermissionsManager {
    fun checkPermissions(permission: String): Boolean
}
