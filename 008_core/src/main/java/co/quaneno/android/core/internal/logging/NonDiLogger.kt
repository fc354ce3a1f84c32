/*
 * Supplies a process-wide OSTLogHandler without dependency injection, building an OSTLogger
 * directly from the app's shared preferences and a shared SdkRuntimeContext. The logger and the
 * runtime context are each cached in a volatile field and created under the object's lock with
 * double-checked locking, so concurrent first calls build one instance. If construction throws, a
 * logcat-only fallback is cached in its place and returned until clear resets both caches.
 */
package co.quaneno.android.core.internal.logging

import android.content.Context
import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext

/**
 * Non-DI Logger access that does not depend on Koin or Hilt.
 */
internal object NonDiLogger {
    private const val TAG = "NonDiLogger"
    private const val PREFS_NAME = "core_prefs"

    @Volatile
    private var logger: OSTLogHandler? = null

    @Volatile
    private var runtimeContext: SdkRuntimeContext? = null

    /**
     * The unlocked read skips the lock once the value is set, and the second read inside the lock
     * stops two threads from each creating a context. The lock is reentrant, so get can read this
     * property while already holding it.
     */
    private val processRuntimeContext: SdkRuntimeContext
        get() =
            runtimeContext ?: synchronized(this) {
                runtimeContext ?: SdkRuntimeContext().also { runtimeContext = it }
            }

    /**
     * Clears the cached logger instance and runtime context so that the next call to [get] recreates them.
     */
    fun clear() {
        synchronized(this) {
            logger = null
            runtimeContext = null
        }
    }

    /**
     * Only the application context is kept, because the cached logger outlives whichever component
     * called get.
     */
    fun get(context: Context): OSTLogHandler {
        val appContext = context.applicationContext
        return logger ?: synchronized(this) {
            logger ?: run {
                val instance =
                    try {
                        // Create a lightweight implementation that doesn't depend
                        // on
                        // Koin/Hilt
                        // This is the same OSTLogger implementation but
                        // instantiated
                        // directly
                        val preferenceManager = PreferenceManager(appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
                        // Reuses the cached runtime context, so loggers rebuilt after the logger
                        // alone is dropped keep the same process identity; clear drops both.
                        OSTLogger(appContext, preferenceManager, processRuntimeContext)
                    } catch (t: Throwable) {
                        // Fallback to a no-op logger if we can't create our
                        // normal
                        // logger
                        Log.e(TAG, "Failed to create OSTLogger: ${t.message}", t)
                        createFallbackLogger()
                    }
                // The logger is cached even when it is the fallback, so a failed build is not
                // retried until clear runs.
                logger = instance
                instance
            }
        }
    }

    private fun createFallbackLogger(): OSTLogHandler =
        object : OSTLogHandler {
            private val serviceName =
                try {
                    "co.quaneno.android.core"
                } catch (e: Exception) {
                    "co.quaneno.android.core"
                }

            // Appends the extras map's toString, e.g. message "x" with {a=1} becomes "x - Extras:
            // {a=1}".
            private fun formatMessage(
                message: String,
                extras: Map<String, Any>?,
            ): String = if (extras != null) "$message - Extras: $extras" else message

            override fun d(
                tag: String,
                message: String,
                extras: Map<String, Any>?,
            ) {
                Log.d(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun i(
                tag: String,
                message: String,
                extras: Map<String, Any>?,
            ) {
                Log.i(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun w(
                tag: String,
                message: String,
                extras: Map<String, Any>?,
            ) {
                Log.w(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun e(
                tag: String,
                message: String,
                throwable: Throwable,
                extras: Map<String, Any>?,
            ) {
                Log.e(tag, "[$serviceName] ${formatMessage(message, extras)}", throwable)
            }

            // The flag is ignored because this logger writes only to logcat and has no remote path
            // to turn off.
            override fun setAllowSendLogs(allow: Boolean) {
                Log.w(TAG, "[$serviceName] Fallback logger: setAllowSendLogs($allow) is no-op")
            }

            override fun addUserProperties(
                extraInfo: Map<String, String>,
                context: Context,
            ) {
                Log.w(TAG, "[$serviceName] Fallback logger: addUserProperties is no-op")
            }
        }
}
