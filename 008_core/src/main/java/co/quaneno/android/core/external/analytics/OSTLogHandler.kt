package co.quaneno.android.core.external.analytics

import android.content.Context

/**
 * log handler interface
 */
interface OSTLogHandler {
    /**
     * Logs a debug message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun d(tag: String, message: String, extras: Map<String, Any>? = null)

    /**
     * Logs an info message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun i(tag: String, message: String, extras: Map<String, Any>? = null)

    /**
     * Logs a warning message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun w(tag: String, message: String, extras: Map<String, Any>? = null)

    /**
     * Logs an error message.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param throwable  An exception to log
     */
    fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any>? = null)

    /**
     * Sets whether logs may be sent.
     * @param allow true to allow sending logs
     */
    fun setAllowSendLogs(allow: Boolean)

    /**
     * Adds user properties. Their values are strings only, unlike the per-call extras, which take
     * Any. A Context is passed with them.
     */
    fun addUserProperties(extraInfo: Map<String, String>, context: Context)

    /**
     * One log entry held as a value. Only e() supplies a throwable, so it defaults to null, and
     * extras defaults to null to match the optional extras on each log call.
     */
    data class LogData(
        val tag: String,
        val message: String,
        val level: Int,
        val throwable: Throwable? = null,
        val extras: Map<String, Any>? = null
    )
}
