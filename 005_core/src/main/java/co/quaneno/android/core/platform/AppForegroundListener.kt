package co.quaneno.android.core.platform

/**
 * onAppResumed has an empty default, so only onForegroundChanged must be implemented.
 */
interface AppForegroundListener {
    /** Called on foreground transitions (lifecycle ON_START / ON_STOP), not on every ON_RESUME. */
    fun onForegroundChanged(isInForeground: Boolean)

    /** Called when [androidx.lifecycle.Lifecycle.Event.ON_RESUME] is observed. */
    fun onAppResumed() {}
}
