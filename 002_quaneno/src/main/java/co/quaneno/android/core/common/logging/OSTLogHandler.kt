/*
 * Defines the logging contract, with one method per severity plus a switch for sending logs and a
 * way to attach user properties. The default event helper turns an SdkEvent into text via
 * toLogText. It then routes that text to the method matching an android.util.Log level constant.
 */
package co.quaneno.android.core.common.logging

import android.content.Context
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent

/**
 * Interface for OneStep unified logging abstraction.
 */
interface OSTLogHandler {
    fun d(tag: String, message: String, extras: Map<String, Any?>? = null)
    fun i(tag: String, message: String, extras: Map<String, Any?>? = null)
    fun w(tag: String, message: String, extras: Map<String, Any?>? = null)
    fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any?>? = null)

    fun e(tag: String, message: String, extras: Map<String, Any?>? = null)

    fun event(
        event: SdkEvent,
        tag: String,
        level: Int = Log.INFO,
        message: String? = null,
        throwable: Throwable? = null,
        extras: Map<String, Any?>? = null,
    ) {
        val content = event.toLogText(message)
        // Only DEBUG, WARN and ERROR are matched; VERBOSE, ASSERT, INFO or any other value goes to
        // i. An ERROR with a null throwable uses the e overload without one.
        when (level) {
            Log.DEBUG -> d(tag, content, extras)
            Log.WARN -> w(tag, content, extras)
            Log.ERROR -> if (throwable != null) e(tag, content, throwable, extras) else e(tag, content, extras)
            else -> i(tag, content, extras)
        }
    }

    /**
     * Controls whether logs should be sent.
     * @param allow Whether to allow log transmission
     */
    fun setAllowSendLogs(allow: Boolean)

    /**
     * Adds user-specific properties to the logger.
     */
    fun addUserProperties(extraInfo: Map<String, String>, context: Context)

    /**
     * Data class to encapsulate log information
     */
    data class LogData(
        val tag: String,
        val message: String,
        val level: Int,
        val throwable: Throwable? = null,
        val extras: Map<String, Any?>? = null
    )
}
