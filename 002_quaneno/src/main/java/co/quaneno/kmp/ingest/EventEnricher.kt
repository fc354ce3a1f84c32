/*
 * Turns log calls and analytic events into IngestEventEntity rows that carry the same device and
 * SDK context. Both public builders pass through baseEvent. It adds a random id, a timestamp from
 * the injected clock, the system time zone and locale, and the platform and environment fields.
 * Platform info and the process start time are read once, at construction. The time zone, locale,
 * bundle id and installation id are read again for every event.
 */
package co.quaneno.kmp.ingest

import kotlin.time.Clock
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Assembles an [IngestEventEntity] from a raw log/analytic signal, stamping in
 * the runtime context. I/O-free; the clock is injected.
 */
class EventEnricher(
    private val environment: IngestEnvironment,
    private val clock: Clock,
) {

    // Captured once — both fields are static for the process lifetime.
    private val platform: PlatformInfo = platformInfo()
    /**
     * Converted once to ISO-8601 text, so every event reuses the same string.
     */
    private val processStartTimeIso: String =
        Instant.fromEpochMilliseconds(environment.processStartTimeEpochMillis).toString()

    fun buildLogEvent(
        level: IngestLogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
        extras: Map<String, Any?>?,
        eventName: String,
    ): IngestEventEntity = baseEvent(
        eventName = eventName,
        message = message,
        level = level,
        props = buildLogProps(tag, throwable, extras),
    )

    /**
     * Analytic events carry an empty message and INFO level, and their props are stored exactly as
     * given, including null.
     */
    fun buildAnalyticEvent(eventName: String, props: JsonObject?): IngestEventEntity =
        baseEvent(
            eventName = eventName,
            message = "",
            level = IngestLogLevel.INFO,
            props = props,
        )

    private fun baseEvent(
        eventName: String,
        message: String,
        level: IngestLogLevel,
        props: JsonObject?,
    ): IngestEventEntity {
        // Each call gets its own random id, even when two events share a timestamp.
        val eventId = Uuid.random().toString()
        val timestamp = clock.now().toString() // ISO-8601 UTC
        // A blank installation id is stored as null rather than as an empty or whitespace value.
        return IngestEventEntity(
            eventId = eventId,
            eventName = eventName,
            message = message,
            logLevel = level,
            timestamp = timestamp,
            props = props,
            timezone = TimeZone.currentSystemDefault().id,
            locale = defaultLocaleId(),
            sdkOs = platform.os,
            sdkIosVersion = platform.iosVersion,
            sdkAndroidVersion = platform.androidVersion,
            sdkVersionCode = environment.sdkVersionCode,
            sdkVersionName = environment.sdkVersionName,
            sdkProcessStartTime = processStartTimeIso,
            sdkAppBundleId = environment.appBundleId(),
            sdkInstallationId = environment.installationId()?.ifBlank { null },
        )
    }

    /**
     * The tag and throwable fields are written first. An extra whose key matches one of them is
     * dropped, and every other extra is stored as its toString text, so a null value becomes the
     * string "null".
     */
    private fun buildLogProps(tag: String, throwable: Throwable?, extras: Map<String, Any?>?): JsonObject =
        buildJsonObject {
            put("tag", JsonPrimitive(tag))
            if (throwable != null) {
                // Tries the qualified name, then the simple name, then the literal Throwable,
                // since local and anonymous classes can lack a qualified name.
                put("throwable_class", JsonPrimitive(throwable::class.qualifiedName ?: throwable::class.simpleName ?: "Throwable"))
                throwable.message?.let { put("throwable_message", JsonPrimitive(it)) }
                put("throwable_stack", JsonPrimitive(truncatedStackTrace(throwable)))
            }
            extras?.forEach { (k, v) ->
                if (k !in RESERVED_THROWABLE_KEYS) put(k, JsonPrimitive(v.toString()))
            }
        }

    /**
     * Keeps at most STACK_TRACE_MAX_FRAMES of the trimmed, non-blank lines after the first, each
     * ending in a newline. For example, 12 such lines give 8 lines followed by "... 4 more".
     */
    private fun truncatedStackTrace(throwable: Throwable): String {
        val lines = throwable.stackTraceToString()
            .lines()
            .drop(1)                    // first line is the exception description
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        val kept = lines.take(STACK_TRACE_MAX_FRAMES)
        return buildString {
            kept.forEach { append(it).append('\n') }
            val remaining = lines.size - kept.size
            if (remaining > 0) append("... ").append(remaining).append(" more")
        }
    }

    private companion object {
        const val STACK_TRACE_MAX_FRAMES = 8
        // Keys that must not be overwritten by the extras map.
        val RESERVED_THROWABLE_KEYS = setOf(
            "tag",
            "throwable_class",
            "throwable_message",
            "throwable_stack",
        )
    }
}
