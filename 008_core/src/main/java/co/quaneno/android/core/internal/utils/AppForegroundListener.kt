/*
 * Callback receiving true on entering foreground, false on leaving.
 */
package co.quaneno.android.core.internal.utils

interface AppForegroundListener {
    fun onForegroundChanged(isInForeground: Boolean)
}
