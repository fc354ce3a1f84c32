/*
 * Wraps a held Context so string resources, with optional format arguments, resolve through one
 * injectable object.
 */
package co.quaneno.android.uikit.utils

import android.content.Context
import androidx.annotation.StringRes

class ResourceProvider
    (val context: Context) {
    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }
}
