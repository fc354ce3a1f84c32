/*
 * Checks a permission's current grant state through ContextCompat, for the Context this object was
 * built with.
 */
package co.quaneno.android.core.common.utils.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Never prompts the user. */
class PermissionsManagerImpl(private val context: Context) : PermissionsManager {

    /**
     * Any status other than PERMISSION_GRANTED gives false.
     */
    override fun checkPermissions(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
