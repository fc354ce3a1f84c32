package co.quaneno.android.core.internal.logging

import android.os.Build
import android.util.Log

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.utils.PreferenceManager

import com.datadog.android.log.Logger

import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Default implementation of LogHandler that logs to both Android's standard logging system
 * and Datadog when debug logging is enabled. All logs are also emitted through a Flow.
 */
internal class OneStepLogger(
    private val preferenceManager: PreferenceManager
) : LogHandler {

    /**
     * Computed once on the first logged message. Later changes to the preference ids are not
     * picked up.
     */
    private val commonAttributes: Map<String, String> by lazy {
        mapOf(
            "sdkVersionCode" to "305",
            "sdkVersionName" to "0.3.5-core",
            "deviceModel" to Build.MODEL,
            "androidSdkVersion" to Build.VERSION.SDK_INT.toString(),
            "manufacturer" to Build.MANUFACTURER,
            "osVersion" to Build.VERSION.RELEASE,
            "locale" to Locale.getDefault().toString(),
            "timeZone" to TimeZone.getDefault().id,
            "userDistinctId" to preferenceManager.userUuid,
            "userCustomerId" to preferenceManager.customerUserId,
            "deviceId" to preferenceManager.deviceUuid
        )
    }

    private val logger: Logger by lazy {
        Logger.Builder()
            .setNetworkInfoEnabled(true)
            .setRemoteSampleRate(100.0f)
            .setBundleWithTraceEnabled(true)
            .setName("co.quaneno.android.core")
            .setService("co.quaneno.android.core")
            .build()
    }

    /**
     * Only the most recent entry is replayed, so a new collector receives only the latest log.
     */
    override val logFlow: MutableSharedFlow<LogHandler.LogData> = MutableSharedFlow(replay = 1)

    override val logs: SharedFlow<LogHandler.LogData> = logFlow.asSharedFlow()

    private var debugLogEnabled = false

    override fun setDebugLog(enabled: Boolean) {
        debugLogEnabled = enabled
    }

    /**
     * Maps string log levels to Datadog's integer representation.
     *
     * @param level The string log level (DEBUG, INFO, WARNING, ERROR)
     * @return Integer representation compatible with Datadog
     */
    private fun intLogLevel(level: String): Int {
        // Unknown levels are sent to Datadog as INFO. The logcat block in log() writes nothing for
        // them.
        return when (level) {
            "DEBUG" -> Log.DEBUG
            "INFO" -> Log.INFO
            "WARNING" -> Log.WARN
            "ERROR" -> Log.ERROR
            else -> Log.INFO
        }
    }

    /**
     * Internal unified logging implementation.
     *
     * @param tag The tag to identify the source of the log
     * @param message The message to log
     * @param level The log level (DEBUG, INFO, WARNING, ERROR)
     * @param throwable Optional throwable to include with the log
     * @param extras Optional map of additional metadata
     */
    private fun log(
        tag: String,
        message: String,
        level: String,
        throwable: Throwable? = null,
        extras: Map<String, Any>? = null
    ) {
        // While disabled, a message reaches neither logcat, Datadog nor the flow.
        if (!debugLogEnabled) return

        val formattedMessage = formatMessage(message, extras)

        // Log to the standard Android log
        when (level) {
            "DEBUG" -> Log.d(tag, formattedMessage)
            "INFO" -> Log.i(tag, formattedMessage)
            "WARNING" -> Log.w(tag, formattedMessage)
            "ERROR" -> Log.e(tag, formattedMessage, throwable)
        }

        // Prepare extras for Datadog
        val datadogExtras = commonAttributes.toMutableMap().apply {
            // Caller extras are applied after "tag" and the common attributes, so an extra with
            // the same key overrides them.
            this["tag"] = tag

            // Add any custom extras
            extras?.forEach { (key, value) ->
                this[key] = value.toString()
            }
        }

        // Log to Datadog
        logger.log(intLogLevel(level), formattedMessage, throwable, datadogExtras)

        // Uses the non-suspending emit, and its result is ignored. The raw extras are passed here
        // rather than the stringified Datadog copy.
        logFlow.tryEmit(LogHandler.LogData(tag, formattedMessage, level, throwable, extras))
    }

    /**
     * Format message with extras if provided
     */
    private fun formatMessage(message: String, extras: Map<String, Any>?): String {
        // For example, "Saved" with extras {id=3} becomes "Saved - Extras: {id=3}". An empty map
        // still adds " - Extras: {}".
        return if (extras != null) {
            "$message - Extras: $extras"
        } else {
            message
        }
    }

    override fun d(tag: String, message: String, extras: Map<String, Any>?) {
        log(tag, message, "DEBUG", null, extras)
    }

    override fun i(tag: String, message: String, extras: Map<String, Any>?) {
        log(tag, message, "INFO", null, extras)
    }

    override fun w(tag: String, message: String, extras: Map<String, Any>?) {
        log(tag, message, "WARNING", null, extras)
    }

    override fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any>?) {
        log(tag, message, "ERROR", throwable, extras)
    }
}
