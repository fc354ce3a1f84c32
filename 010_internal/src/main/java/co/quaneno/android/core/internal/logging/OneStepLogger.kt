/*
 * Sends each log entry both to a Datadog Logger and to a replaying SharedFlow, but only while
 * debug logging has been switched on through setDebugLog. The d, i, w and e methods all pass
 * through log(), which formats the message with its extras, adds common device and user attributes
 * for the remote copy, and emits a LogData for in-app collectors. Both the attribute map and the
 * Datadog logger are built lazily on the first enabled log call.
 */
package co.quaneno.android.core.internal.logging

import android.os.Build
import android.util.Log

import co.quaneno.android.core.internal.analytics.LogHandler
import co.quaneno.android.core.internal.utils.PreferenceManager

import com.datadog.android.log.Logger

import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Suppress("TooManyFunctions")
internal class OneStepLogger(private val preferenceManager: PreferenceManager) : LogHandler {
    /**
     * Starts false, so every call is dropped until setDebugLog(true) runs.
     */
    private var debugLogEnabled = false

    /**
     * Built once, so the user, customer and device ids are read from preferences on first use and
     * never refreshed afterwards.
     */
    private val commonAttributes: Map<String, String> by lazy {
        mapOf(
            "sdkVersionCode" to "408",
            "sdkVersionName" to "0.4.8-core",
            "deviceModel" to Build.MODEL,
            "androidSdkVersion" to Build.VERSION.SDK_INT.toString(),
            "manufacturer" to Build.MANUFACTURER,
            "osVersion" to Build.VERSION.RELEASE,
            "locale" to Locale.getDefault().toString(),
            "timeZone" to TimeZone.getDefault().id,
            "userDistinctId" to preferenceManager.getUserUuid(),
            "userCustomerId" to preferenceManager.getCustomerUserId(),
            "deviceId" to preferenceManager.getDeviceUuid(),
        )
    }

    /**
     * A remote sample rate of 100 sends every entry, and logcat output is enabled alongside it.
     */
    private val logger: Logger by lazy {
        Logger.Builder()
            .setNetworkInfoEnabled(true)
            .setRemoteSampleRate(100f)
            .setLogcatLogsEnabled(true)
            .setBundleWithTraceEnabled(true)
            .setName("co.quaneno.android.core")
            .setService("co.quaneno.android.core")
            .build()
    }

    /**
     * With replay = 1, a new collector first receives the most recent entry; tryEmit never
     * suspends, so with this single slot an entry can be lost if a collector has not yet taken the
     * previous one.
     */
    override val logFlow: MutableSharedFlow<LogHandler.LogData> = MutableSharedFlow(replay = 1)
    override val logs: SharedFlow<LogHandler.LogData> = logFlow.asSharedFlow()

    override fun setDebugLog(enabled: Boolean) {
        debugLogEnabled = enabled
    }

    private fun String.intLogLevel(): Int =
        when (this) {
            "DEBUG" -> Log.DEBUG
            "INFO" -> Log.INFO
            "WARNING" -> Log.WARN
            "ERROR" -> Log.ERROR
            else -> Log.INFO
        }

    private fun formatMessage(
        message: String,
        extras: Map<String, Any>?,
    ): String {
        // For example, "Saved" with extras {steps=12} becomes "Saved - Extras: {steps=12}".
        return if (extras != null) "$message - Extras: $extras" else message
    }

    private fun log(
        tag: String,
        message: String,
        level: Int,
        throwable: Throwable? = null,
        extras: Map<String, Any>? = null,
    ) {
        if (!debugLogEnabled) {
            return
        }

        val formattedMessage = formatMessage(message, extras)
        // Keys are written after the common attributes, so "tag" and any extra with the same key
        // replace the common value; extra values are stringified, e.g. 12 becomes "12".
        val remoteExtras =
            commonAttributes.toMutableMap().apply {
                put("tag", tag)
                extras?.forEach { (key, value) -> put(key, value.toString()) }
            }

        logger.log(level, formattedMessage, throwable, remoteExtras)
        // The flow gets the original extras map, not the stringified remote copy.
        logFlow.tryEmit(LogHandler.LogData(tag, formattedMessage, level, throwable, extras))
    }

    override fun d(
        tag: String,
        message: String,
        extras: Map<String, Any>?,
    ) = log(tag, message, Log.DEBUG, null, extras)

    override fun i(
        tag: String,
        message: String,
        extras: Map<String, Any>?,
    ) = log(tag, message, Log.INFO, null, extras)

    override fun w(
        tag: String,
        message: String,
        extras: Map<String, Any>?,
    ) = log(tag, message, Log.WARN, null, extras)

    /**
     * Unlike the other levels, an error always carries a non-null throwable.
     */
    override fun e(
        tag: String,
        message: String,
        throwable: Throwable,
        extras: Map<String, Any>?,
    ) = log(tag, message, Log.ERROR, throwable, extras)
}
