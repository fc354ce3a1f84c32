/*
 * Answers permission checks by asking Android, through the held context, whether this app
 * currently holds the named permission.
 */
package co.quaneno.android.core.internal.utils.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import org.koin.core.component.KoinComponent

internal class PermissionsManagerImpl(private val context: Context) : PermissionsManager, KoinComponent {

    override fun checkPermissions(permission: String): Boolean {
        // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, yields false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
