/*
 * Sends each log call to up to three outputs: a Datadog remote logger, Logcat, and an optional
 * ingest pipeline, each with its own level and tag rules. The remote logger needs allowSendLogs
 * and a level at or above a minimum, which is DEBUG in debug or troubleshooting mode and INFO
 * otherwise. Logcat always gets WARN and ERROR, but gets DEBUG and INFO only in that mode. The
 * ingest pipeline takes any level unless sending is off or the tag is in INGEST_INTERNAL_TAGS. The
 * Datadog logger and the pipeline are created on first use, and one volatile flag set by
 * setAllowSendLogs gates both.
 */
package co.quaneno.android.core.common.logging

import android.content.Context
import android.os.Build
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.analytics.SdkSubsystem
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.ConfigUtils
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.kmp.ingest.IngestLogLevel
import co.quaneno.kmp.ingest.IngestPipeline
import com.datadog.android.Datadog
import com.datadog.android.log.Logger
import java.util.Locale
import java.util.TimeZone

/**
 * Core implementation of [OSTLogHandler].
 *
 */
internal class OSTLogger(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val runtimeContext: SdkRuntimeContext,
    private val ingestPipelineProvider: () -> IngestPipeline? = { null }
) : OSTLogHandler, OSTCoreKoinComponent {

    // Volatile so that a change made by setAllowSendLogs on one thread is seen by log calls on
    // other threads; it gates remote and ingest output but never Logcat.
    @Volatile
    private var allowSendLogs: Boolean = true

    // The provider runs once, on first access, and start() is called there; a null result is also
    // cached, so ingest is then skipped on every call.
    private val ingestPipeline: IngestPipeline? by lazy {
        ingestPipelineProvider()?.apply { start() }
    }

    // Common attributes are computed once
    private val commonAttributes by lazy {
        // Built on first use, so later preference changes such as a new appVersionName are not
        // reflected, unlike identityAttributes, which is read on every call.
        mapOf(
            "appName" to preferenceManager.consumerPackageName,
            "appVersionCode" to preferenceManager.appVersionCode?.toString(),
            "appVersionName" to preferenceManager.appVersionName,
            "model" to Build.MODEL,
            "manufacturer" to Build.MANUFACTURER,
            "androidSdkVersion" to Build.VERSION.SDK_INT.toString(),
            "osVersion" to Build.VERSION.RELEASE,
            "locale" to Locale.getDefault().toString(),
            "timeZone" to TimeZone.getDefault().id,
            "sdkEnvironment" to "production",
            "sdkVersionCode" to "20201",
            "sdkVersionName" to "2.2.1",
            "installationUuid" to preferenceManager.installationUUID,
            "processUuid" to runtimeContext.processUuid,
            "processStartTime" to runtimeContext.processStartTime.toString(),
            "processPid" to runtimeContext.processPid.toString()
        )
    }

    // Lazy initialization - only created when first remote log is sent
    private val logger: Logger by lazy {
        Logger.Builder(dataDogInstance(context))
            .setNetworkInfoEnabled(true)
            .setRemoteSampleRate(100.0f)
            .setLogcatLogsEnabled(preferenceManager.enableLogcatLogs)
            .setBundleWithTraceEnabled(true)
            .setName("co.quaneno.android.core")
            .setService("co.quaneno.android.core")
            .setBundleWithRumEnabled(true)
            .build()
    }

    // Read again for each remote log so that ids set after startup are still attached.
    private fun identityAttributes(): Map<String, String?> = mapOf(
        "agent" to preferenceManager.agentId,
        "patient" to preferenceManager.patientId,
        "workspace" to preferenceManager.workspaceId,
        "org" to preferenceManager.orgId
    )

    override fun event(
        event: SdkEvent,
        tag: String,
        level: Int,
        message: String?,
        throwable: Throwable?,
        extras: Map<String, Any?>?
    ) {
        // Passing eventName lets the ingest step use it instead of the name derived from the tag.
        log(
            tag = tag,
            message = event.toLogText(message),
            level = level,
            throwable = throwable,
            extras = extras,
            eventName = event.eventName
        )
    }

    private fun log(
        tag: String,
        message: String,
        level: Int,
        throwable: Throwable? = null,
        extras: Map<String, Any?>? = null,
        eventName: String? = null
    ) {
        // Extras end up twice: appended to the message text here, and added below as separate
        // remote attributes.
        val formattedMessage = formatMessage(message, extras)
        // Comparing with true treats a null troubleshooting setting as off.
        val isDebugMode = ConfigUtils.isDebug || preferenceManager.cachedTroubleshootingMode == true
        // debug / troubleshooting mode -> min 3 (debug)
        // otherwise -> min 4 (info)
        val minimumLevel = if (isDebugMode) Log.DEBUG else Log.INFO

        // Example: in normal mode INFO (4) passes 4 >= 4, while DEBUG (3) is not sent remotely.
        if (allowSendLogs && level >= minimumLevel) {
            // Copies the map so the cached common attributes stay unchanged; later puts win on key
            // clashes (identity, then tag, then extras), and a null extra value becomes the text
            // "null".
            val attributes = commonAttributes.toMutableMap()
            attributes.putAll(identityAttributes())
            attributes["tag"] = tag
            extras?.let { extraMap ->
                extraMap.forEach { (key, value) -> attributes[key] = value.toString() }
            }
            logger.log(level, formattedMessage, throwable, attributes)
        }

        // Levels other than these four produce no Logcat output.
        when (level) {
            Log.DEBUG -> if (isDebugMode) Log.d(tag, formattedMessage)
            Log.INFO -> if (isDebugMode) Log.i(tag, formattedMessage)
            Log.WARN -> Log.w(tag, formattedMessage)
            Log.ERROR -> Log.e(tag, formattedMessage, throwable)
        }

        // Logs from internal ingest/upload tags stay local so the pipeline
        // does not re-ingest its own output.
        if (allowSendLogs && !INGEST_INTERNAL_TAGS.contains(tag)) {
            // Returning here is fine because ingest is the last step.
            val pipeline = ingestPipeline ?: return
            val ingestLevel = level.toIngestLevel()
            // Falls back to a name derived from the tag when the call did not come from an
            // SdkEvent.
            val ingestEventName = eventName ?: SdkSubsystem.eventNameForTag(tag)
            pipeline.enqueueLog(ingestLevel, tag, formattedMessage, ingestEventName, throwable, extras)
        }
    }

    // Unlisted levels are sent as INFO, and level 7 is sent as CRITICAL.
    private fun Int.toIngestLevel(): IngestLogLevel = when (this) {
        Log.DEBUG -> IngestLogLevel.DEBUG
        Log.INFO -> IngestLogLevel.INFO
        Log.WARN -> IngestLogLevel.WARNING
        Log.ERROR -> IngestLogLevel.ERROR
        7 -> IngestLogLevel.CRITICAL
        else -> IngestLogLevel.INFO
    }

    // Example: message "x" with extras {a=1} gives "x - Extras: {a=1}"; an empty map still appends
    // "{}".
    private fun formatMessage(message: String, extras: Map<String, Any?>?): String =
        if (extras != null) "$message - Extras: $extras" else message

    override fun d(tag: String, message: String, extras: Map<String, Any?>?) =
        log(tag, message, Log.DEBUG, extras = extras)

    override fun i(tag: String, message: String, extras: Map<String, Any?>?) =
        log(tag, message, Log.INFO, extras = extras)

    override fun w(tag: String, message: String, extras: Map<String, Any?>?) =
        log(tag, message, Log.WARN, extras = extras)

    override fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any?>?) =
        log(tag, message, Log.ERROR, throwable = throwable, extras = extras)

    override fun e(tag: String, message: String, extras: Map<String, Any?>?) =
        log(tag, message, Log.ERROR, extras = extras)

    // Affects only later calls; anything already handed to the logger or pipeline is not recalled.
    override fun setAllowSendLogs(allow: Boolean) {
        Log.i("OneStepLogger", "setAllowSendLogs: " + allow)
        allowSendLogs = allow
    }

    // Uses the context given here, not the one passed to the constructor, to look up the Datadog
    // instance.
    override fun addUserProperties(extraInfo: Map<String, String>, context: Context) {
        Datadog.addUserProperties(extraInfo, dataDogInstance(context))
    }

    // The pipeline's own internal tags are combined with the upload and network tags, so logs
    // about uploading are not sent back into the pipeline.
    companion object {
        /**
         * Tags whose logs stay on-device and are NOT enqueued to the ingest pipeline.
         */
        private val INGEST_INTERNAL_TAGS: Set<String> = IngestPipeline.INTERNAL_LOG_TAGS + setOf(
            "EventsUploadWorker",
            "EventsUploadHTTP",
            "NetworkLogs",
        )
    }
}
