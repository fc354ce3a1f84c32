/*
 * Sends SDK log events to a Datadog logger with app, device, user and process attributes attached,
 * and mirrors them to logcat. Each of d, i, w and e funnels into log, which appends extras to the
 * message. It then forwards the event remotely if allowSendLogs is set and the level meets a
 * threshold, and finally writes to logcat according to the level. The Datadog logger and the
 * attribute map are built lazily on the first remote send, so the preference values read at that
 * moment stay fixed for this object's life.
 */
package co.quaneno.android.core.internal.logging

import android.content.Context
import android.os.Build
import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.ConfigUtils
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import com.datadog.android.Datadog
import com.datadog.android.log.Logger
import java.util.Locale
import java.util.TimeZone

private const val TAG = "OneStepLogger"

internal class OSTLogger(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val runtimeContext: SdkRuntimeContext,
) : OSTLogHandler, OSTCoreKoinComponent {
    /**
     * Starts true and changes only through setAllowSendLogs. It gates only the remote path, never
     * logcat.
     */
    private var allowSendLogs = true

    // Common attributes added to all log events
    private val commonAttributes by lazy {
        mapOf(
            "appName" to preferenceManager.consumerPackageName,
            "appId" to preferenceManager.appId,
            "model" to Build.MODEL,
            "manufacturer" to Build.MANUFACTURER,
            "androidSdkVersion" to Build.VERSION.SDK_INT.toString(),
            "osVersion" to Build.VERSION.RELEASE,
            "locale" to Locale.getDefault().toString(),
            "timeZone" to TimeZone.getDefault().id,
            "sdkEnvironment" to "production",
            "sdkVersionCode" to "10700",
            "sdkVersionName" to "1.7.0-alpha04",
            "agent" to preferenceManager.deviceId,
            "patient" to preferenceManager.patientId,
            "workspace" to preferenceManager.workspaceId,
            "org" to preferenceManager.orgId,
            "processUuid" to runtimeContext.processUuid,
            "processStartTime" to runtimeContext.processStartTime.toString(),
            "processPid" to runtimeContext.processPid.toString(),
        )
    }

    /**
     * Lazily built DataDog logger.
     */
    private val logger by lazy {
        Log.i(TAG, "Enable logging: ${preferenceManager.enableLogging}")

        // dataDogInstance initializes the named Datadog SDK first if needed; Datadog's logcat echo
        // follows enableLogging as read at this moment.
        Logger.Builder(dataDogInstance(context))
            .setNetworkInfoEnabled(true) // Include network information
            .setRemoteSampleRate(100.0f) // Send all logs (no sampling)
            .setLogcatLogsEnabled(preferenceManager.enableLogging)
            .setBundleWithTraceEnabled(true) // Link logs to traces for correlation
            .setName("co.quaneno.android.core") // Set logger name from package
            .setService("co.quaneno.android.core")
            .setBundleWithRumEnabled(true) // Link logs to RUM events
            .build()
    }

    private fun log(
        tag: String,
        message: String,
        level: Int,
        throwable: Throwable? = null,
        extras: Map<String, Any>? = null,
    ) {
        val message = formatMessage(message, extras)
        // Debug mode lowers the remote threshold from INFO to DEBUG and enables logcat for DEBUG
        // and INFO; only an explicit true troubleshooting flag counts.
        val isDebugMode = ConfigUtils.isDebug() || preferenceManager.remoteTroubleshootingMode == true
        // Example: a DEBUG message outside debug mode fails 3 >= 4 and is not sent, while WARN (5)
        // and ERROR (6) pass whenever sending is allowed.
        if (allowSendLogs == true && level >= (if (isDebugMode) Log.DEBUG else Log.INFO)) {
            val attributes =
                commonAttributes.toMutableMap().apply {
                    put("tag", tag) // Add the tag parameter
                    extras?.forEach {
                        put(it.key, it.value.toString())
                    }
                }
            // Use DataDog logger for structured logging with essential attributes
            logger.log(
                level,
                message,
                throwable,
                attributes,
            )
        }

        // Also log to Android logcat for local debugging
        when (level) {
            // Logcat mirroring ignores allowSendLogs. WARN and ERROR always print, and DEBUG and
            // INFO print only in debug mode.
            Log.DEBUG -> {
                if (isDebugMode) Log.d(tag, message)
            }

            Log.INFO -> {
                if (isDebugMode) Log.i(tag, message)
            }

            Log.WARN -> {
                Log.w(tag, message)
            }

            Log.ERROR -> {
                Log.e(tag, message, throwable)
            }
        }
    }

    private fun formatMessage(
        message: String,
        extras: Map<String, Any>?,
    ): String = if (extras != null) "$message - Extras: $extras" else message

    override fun d(
        tag: String,
        message: String,
        extras: Map<String, Any>?,
    ) {
        log(tag, message, Log.DEBUG, extras = extras)
    }

    override fun i(
        tag: String,
        message: String,
        extras: Map<String, Any>?,
    ) {
        log(tag, message, Log.INFO, extras = extras)
    }

    override fun w(
        tag: String,
        message: String,
        extras: Map<String, Any>?,
    ) {
        log(tag, message, Log.WARN, extras = extras)
    }

    override fun e(
        tag: String,
        message: String,
        throwable: Throwable,
        extras: Map<String, Any>?,
    ) {
        log(tag, message, Log.ERROR, throwable = throwable, extras = extras)
    }

    override fun setAllowSendLogs(allow: Boolean) {
        Log.i(TAG, "setAllowSendLogs: $allow")
        allowSendLogs = allow
    }

    override fun addUserProperties(
        extraInfo: Map<String, String?>,
        context: Context,
    ) {
        // Targets the same named Datadog instance as the logger, initializing it if needed.
        Datadog.addUserProperties(
            extraInfo,
            dataDogInstance(context),
        )
    }
}
