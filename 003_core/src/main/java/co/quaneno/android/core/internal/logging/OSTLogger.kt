/*
 * Sends SDK log calls both to logcat and, through a Datadog Logger, to remote logging, tagging
 * each remote entry with app, device, user and process attributes. The four level methods all go
 * through one private log method. It formats the message, checks the send switch and a debug flag
 * to decide whether to forward remotely, and separately decides whether to write to logcat. The
 * attribute map and the Logger are both built lazily on first use, so preference values are read
 * once and later changes to them are not picked up.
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

internal class OSTLogger(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val runtimeContext: SdkRuntimeContext
): OSTLogHandler, OSTCoreKoinComponent {
    /**
     * Common attributes that will be included in every log entry
     */
    private val commonAttributes: Map<String, String?> by lazy {
        // Null preference values stay as null entries instead of being dropped.
        mapOf(
            "appName" to preferenceManager.consumerPackageName,
            "appId" to preferenceManager.appId,
            "appVersionCode" to preferenceManager.appVersionCode?.toString(),
            "appVersionName" to preferenceManager.appVersionName,
            "model" to Build.MODEL,
            "manufacturer" to Build.MANUFACTURER,
            "androidSdkVersion" to Build.VERSION.SDK_INT.toString(),
            "osVersion" to Build.VERSION.RELEASE,
            "locale" to Locale.getDefault().toString(),
            "timeZone" to TimeZone.getDefault().id,
            "sdkEnvironment" to "production",
            "sdkVersionCode" to "10705",
            "sdkVersionName" to "1.7.5",
            "agent" to preferenceManager.deviceId,
            "patient" to preferenceManager.patientId,
            "workspace" to preferenceManager.workspaceId,
            "org" to preferenceManager.orgId,
            "processUuid" to runtimeContext.processUuid,
            "processStartTime" to runtimeContext.processStartTime.toString(),
            "processPid" to runtimeContext.processPid.toString()
        )
    }

    /**
     * Controls only remote forwarding; logcat output follows the level rules below no matter how
     * this is set.
     */
    private var allowSendLogs = true

    private val logger: Logger by lazy {
        android.util.Log.i("OneStepLogger", "Enable logging: ${preferenceManager.enableLogging}")
        Logger.Builder(dataDogInstance(context))
            .setNetworkInfoEnabled(true)
            .setRemoteSampleRate(100f)
            .setLogcatLogsEnabled(preferenceManager.enableLogging)
            .setBundleWithTraceEnabled(true)
            .setName("co.quaneno.android.core")
            .setService("co.quaneno.android.core")
            .setBundleWithRumEnabled(true)
            .build()
    }
    
    /**
     * Internal log method that handles all logging operations
     */
    private fun log(tag: String, message: String, level: Int, throwable: Throwable? = null, extras: Map<String, Any>? = null) {
        val formattedMessage = formatMessage(message, extras)

        // A null troubleshooting preference counts as false. The threshold chosen here means DEBUG
        // (3) is sent remotely only in debug mode, since the normal minimum is INFO (4).
        val debugMode = ConfigUtils.isDebug || preferenceManager.remoteTroubleshootingMode == true

        // Debug mode also sends DEBUG logs remotely
        if (allowSendLogs && level >= (if (debugMode) Log.DEBUG else Log.INFO)) {
            // Works on a copy so the cached common map is never changed. Values in extras are
            // turned into strings, and an extras key that matches a common attribute or "tag"
            // replaces it.
            val allExtras = commonAttributes.toMutableMap().apply {
                put("tag", tag)
                extras?.forEach { (key, value) -> put(key, value.toString()) }
            }
            logger.log(level, formattedMessage, throwable, allExtras)
        }
        // DEBUG and INFO go to logcat only in debug mode
        // WARN and ERROR always go to logcat
        when (level) {
            // Only the four levels are handled, and these are the only levels that d, i, w and e
            // ever pass.
            Log.DEBUG -> if (debugMode) android.util.Log.d(tag, formattedMessage)
            Log.INFO -> if (debugMode) android.util.Log.i(tag, formattedMessage)
            // WARN and ERROR are written even outside debug mode.
            Log.WARN -> android.util.Log.w(tag, formattedMessage)
            Log.ERROR -> android.util.Log.e(tag, formattedMessage, throwable)
        }
    }
    
    /**
     * Appends the map's string form, for example "Saved - Extras: {count=2}".
     */
    private fun formatMessage(message: String, extras: Map<String, Any>?): String {
        return if (extras != null) {
            "$message - Extras: $extras"
        } else {
            message
        }
    }
    
    override fun d(tag: String, message: String, extras: Map<String, Any>?) {
        log(tag, message, Log.DEBUG, extras = extras)
    }
    
    override fun i(tag: String, message: String, extras: Map<String, Any>?) {
        log(tag, message, Log.INFO, extras = extras)
    }
    
    override fun w(tag: String, message: String, extras: Map<String, Any>?) {
        log(tag, message, Log.WARN, extras = extras)
    }
    
    override fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any>?) {
        log(tag, message, Log.ERROR, throwable, extras)
    }

    override fun setAllowSendLogs(allow: Boolean) {
        android.util.Log.i("OneStepLogger", "setAllowSendLogs: $allow")
        allowSendLogs = allow
    }

    /**
     * Uses the context passed to this call, not the one given to the constructor.
     */
    override fun addUserProperties(extraInfo: Map<String, String>, context: Context) {
        Datadog.addUserProperties(
            extraInfo,
            dataDogInstance(context)
        )
    }
}
