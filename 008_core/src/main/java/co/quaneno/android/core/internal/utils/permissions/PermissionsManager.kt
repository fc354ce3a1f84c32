/*
 * One-method abstraction returning a Boolean answer for a given permission string.
 */
package co.quaneno.android.core.internal.utils.permissions

internal interface PermissionsManager {
    fun checkPermissions(permission: String): Boolean
}
