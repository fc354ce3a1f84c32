/*
 * Sends each d, i, w and e call through one private log method, which does nothing unless debug
 * logging has been switched on. When enabled, it formats the message, writes it to Logcat, sends
 * it to a Datadog Logger with device and user attributes, and emits it as LogData on a replaying
 * shared flow. The attribute map and the logger are both created lazily on the first enabled log
 * call.
 */
package co.quaneno.android.core.internal.logging

import android.os.Build
import android.util.Log
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.utils.PreferenceManager
import com.datadog.android.log.Logger
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class OneStepLogger(
    private val preferenceManager: PreferenceManager,
) : LogHandler {
    companion object {
        private const val LOG_TYPE_DEBUG = "DEBUG"
        private const val LOG_TYPE_INFO = "INFO"
        private const val LOG_TYPE_ERROR = "ERROR"
        private const val LOG_TYPE_WARNING = "WARNING"
    }

    /**
     * Built once, on the first enabled log call; the user, customer and device IDs are read from
     * preferenceManager at that moment and are never refreshed afterwards.
     */
    private val commonAttributes: Map<String, String> by lazy {
        mapOf(
            "sdkVersionCode" to "407",
            "sdkVersionName" to "0.4.7-core",
            "deviceModel" to android.os.Build.MODEL,
            "androidSdkVersion" to Build.VERSION.SDK_INT.toString(),
            "manufacturer" to android.os.Build.MANUFACTURER,
            "osVersion" to android.os.Build.VERSION.RELEASE,
            "locale" to Locale.getDefault().toString(),
            "timeZone" to java.util.TimeZone.getDefault().id,
            "userDistinctId" to preferenceManager.getUserUuid(),
            "userCustomerId" to preferenceManager.getCustomerUserId(),
            "deviceId" to preferenceManager.getDeviceUuid()
        )
    }

    /**
     * Starts as false, so nothing reaches Logcat, Datadog or logFlow until setDebugLog(true) is
     * called.
     */
    private var debugLogEnabled: Boolean = false

    /**
     * A replay of 1 means a collector that subscribes late receives only the most recent entry.
     */
    override val logFlow: MutableSharedFlow<LogHandler.LogData> = MutableSharedFlow(replay = 1)
    override val logs: SharedFlow<LogHandler.LogData> = logFlow.asSharedFlow()
    private val  logger: Logger by lazy { createDatadogLogger() }

    override fun setDebugLog(enabled: Boolean) {
        debugLogEnabled = enabled
    }
    /**
     * Turns a log type string into an android.util.Log priority for the remote logger; any other
     * string, such as "VERBOSE", falls back to Log.INFO.
     */
    private fun String.intLogLevel(): Int {
        return when (this) {
            LOG_TYPE_DEBUG -> Log.DEBUG
            LOG_TYPE_INFO -> Log.INFO
            LOG_TYPE_WARNING -> Log.WARN
            LOG_TYPE_ERROR -> Log.ERROR
            else -> Log.INFO
        }
    }

    private fun log(tag: String, message: String, logType: String, throwable: Throwable? = null, additionalExtras: Map<String, Any>? = null) {
        // Only log when debug logging is enabled

        if (debugLogEnabled) {
            // Format the message with additional extras
            val formattedMessage = formatMessage(message, additionalExtras)

            // Log to Logcat based on the log type
            when (logType) {
                // Only the error branch passes the throwable to Logcat, but the remote log and the
                // emitted LogData always carry it.
                LOG_TYPE_DEBUG -> Log.d(tag, formattedMessage)
                LOG_TYPE_INFO -> Log.i(tag, formattedMessage)
                LOG_TYPE_ERROR -> Log.e(tag, formattedMessage, throwable)
                LOG_TYPE_WARNING -> Log.w(tag, formattedMessage)
            }

            // Custom formatting for remote logging
            val remoteExtras = commonAttributes.toMutableMap().apply {
                // The copy is filled in order, so an extras key named "tag" or "deviceId"
                // overwrites the earlier value, because putAll runs last.
                put("tag", tag) // Adding the tag to the extras
                // Remote values are converted with toString, so 3 becomes "3", while LogData keeps
                // the original map.
                additionalExtras?.let { extras -> putAll(extras.mapValues { it.value.toString() }) }
            }

            // Log to remote systems (e.g., Datadog)
              logger.log(logType.intLogLevel(),formattedMessage,throwable,remoteExtras)

            // Emit log data
            logFlow.tryEmit(
                LogHandler.LogData(
                    tag = tag,
                    message = formattedMessage,
                    logType = logType,
                    throwable = throwable,
                    additionalExtras = additionalExtras
                )
            )
        }
    }


    /**
     * Any non-null map is appended, even an empty one: "Saved" with {count=2} becomes "Saved -
     * Extras: {count=2}", and with {} it becomes "Saved - Extras: {}".
     */
    private fun formatMessage(message: String, additionalExtras: Map<String, Any>?): String {
        return if (additionalExtras != null) {
            "$message - Extras: $additionalExtras"
        } else {
            message
        }
    }

    override fun d(tag: String, message: String, additionalExtras: Map<String, Any>?) {
        log(tag, message, LOG_TYPE_DEBUG, additionalExtras = additionalExtras)
    }

    override fun i(tag: String, message: String, additionalExtras: Map<String, Any>?) {
        log(tag, message, LOG_TYPE_INFO, additionalExtras = additionalExtras)
    }

    override fun w(tag: String, message: String, additionalExtras: Map<String, Any>?) {
        log(tag, message, LOG_TYPE_WARNING, additionalExtras = additionalExtras)
    }

    /**
     * Only this entry point takes a throwable, and it must be non-null.
     */
    override fun e(tag: String, message: String, throwable: Throwable, additionalExtras: Map<String, Any>?) {
        log(tag, message, LOG_TYPE_ERROR, throwable, additionalExtras)
    }


}
