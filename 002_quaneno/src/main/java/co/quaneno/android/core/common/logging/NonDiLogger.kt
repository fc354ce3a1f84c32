/*
 * Hands out one shared OSTLogHandler to callers that only have a Context, building it lazily with
 * double-checked locking on this object. The first get builds an OSTLogger from the application
 * context, a PreferenceManager over private "core_prefs" preferences and a lazily made
 * SdkRuntimeContext. If that construction throws, a Log-backed fallback is cached instead. Both
 * cached fields are volatile, so unlocked reads see values written under the lock, and clear drops
 * them so the next get rebuilds.
 */
package co.quaneno.android.core.common.logging

import android.content.Context
import android.util.Log
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext

/**
 * Provides logging access outside of dependency injection.
 */
object NonDiLogger {
    private const val PREFS_NAME = "core_prefs"
    private const val TAG = "NonDiLogger"

    /**
     * Holds either the real OSTLogger or the fallback, and stays set until clear.
     */
    @Volatile
    private var logger: OSTLogHandler? = null

    @Volatile
    private var runtimeContext: SdkRuntimeContext? = null

    /**
     * get calls this while already holding the same monitor, which works because JVM monitors are
     * reentrant.
     */
    private fun getRuntimeContext(): SdkRuntimeContext {
        return runtimeContext ?: synchronized(this) {
            runtimeContext ?: SdkRuntimeContext().also { runtimeContext = it }
        }
    }

    /**
     * Clear cached logger and runtime context so next call to [get] reinitializes them.
     */
    fun clear() {
        // Uses the same lock as get, so a build already in progress finishes before both fields
        // are reset.
        synchronized(this) {
            logger = null
            runtimeContext = null
        }
    }

    fun get(context: Context): OSTLogHandler {
        // The cached logger then keeps the application context rather than an Activity or other
        // short-lived context.
        val appContext = context.applicationContext
        // Return cached instance if available
        logger?.let { return it }
        
        // Create new instance with synchronization to prevent race conditions
        return synchronized(this) {
            // Double-check pattern
            logger ?: run {
                // Errors are caught as well as exceptions. The fallback is cached like a real
                // logger, so OSTLogger is not retried until clear.
                val newLogger = try {
                    val sharedPrefs = appContext.getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE
                    )
                    val preferenceManager = PreferenceManager(sharedPrefs)
                    val runtimeContext = getRuntimeContext()

                    OSTLogger(
                        appContext,
                        preferenceManager,
                        runtimeContext
                    )
                } catch (e: Throwable) {
                    Log.e(TAG, "Failed to create OSTLogger: ${e.message}", e)
                    createFallbackLogger()
                }
                
                logger = newLogger
                newLogger
            }
        }
    }

    /**
     * Creates a standard Android Log fallback logger when OSTLogger creation fails
     */
    private fun createFallbackLogger(): OSTLogHandler {
        // Each level writes straight to android.util.Log, prefixed with the service name. The two
        // configuration methods only log a warning.
        return object : OSTLogHandler {
            private val serviceName = "co.quaneno.android.core"

            override fun d(tag: String, message: String, extras: Map<String, Any?>?) {
                Log.d(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun i(tag: String, message: String, extras: Map<String, Any?>?) {
                Log.i(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun w(tag: String, message: String, extras: Map<String, Any?>?) {
                Log.w(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any?>?) {
                Log.e(tag, "[$serviceName] ${formatMessage(message, extras)}", throwable)
            }

            override fun e(tag: String, message: String, extras: Map<String, Any?>?) {
                Log.e(tag, "[$serviceName] ${formatMessage(message, extras)}")
            }

            override fun setAllowSendLogs(allow: Boolean) {
                Log.w(
                    TAG,
                    "[$serviceName] Fallback logger: setAllowSendLogs($allow) is no-op"
                )
            }

            override fun addUserProperties(extraInfo: Map<String, String>, context: Context) {
                Log.w(
                    TAG,
                    "[$serviceName] Fallback logger: addUserProperties is no-op"
                )
            }

            /**
             * Extras are appended with the map's toString: "start" with {id=5} gives "start -
             * Extras: {id=5}". An empty map still appends " - Extras: {}".
             */
            private fun formatMessage(message: String, extras: Map<String, Any?>?): String {
                return if (extras != null) {
                    "$message - Extras: $extras"
                } else {
                    message
                }
            }
        }
    }
}
