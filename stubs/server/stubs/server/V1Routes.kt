package stubs.server

import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** What the 1.7 core's `sdk/v1/…` endpoints keep, per server. */
class V1Store {
    /** S3 stand-in: object key → uploaded bytes. */
    val objects: MutableMap<String, ByteArray> = ConcurrentHashMap()
    /** Patient uuid → measurement uuid → the measurement as the list endpoint returns it. */
    val measurements: MutableMap<String, MutableMap<String, JsonObject>> = ConcurrentHashMap()
    /** Patient uuid → analysed background records. */
    val background: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()
    /** Patient uuid → walking bouts and daily health values as posted. */
    val walkingBouts: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()
    val dailyHealth: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()

    fun measurementsOf(pid: String) = measurements.getOrPut(pid) { ConcurrentHashMap() }
    fun backgroundOf(pid: String) = background.getOrPut(pid) { Collections.synchronizedList(mutableListOf()) }
}

private val stores = Collections.synchronizedMap(WeakHashMap<StubServer, V1Store>())
val StubServer.v1: V1Store get() = stores.getOrPut(this) { V1Store() }

private const val DONE = 2
private val unauthorizedV1 = StubResponse.text(401, "Invalid token.")

private fun utc(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

private fun utcMillis(text: String?): Long? = text?.let {
    runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)?.time }.getOrNull()
}

private fun JsonObject.str(key: String) = this[key]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull
private fun JsonObject.floats() = mapValues { it.value.jsonPrimitive.content.toFloat() }

/** The patient whose 1.7 token (`Authorization: Bearer …`) the request carries. */
private fun StubServer.v1Patient(request: StubRequest): StubPatient? =
    request.header("authorization")?.removePrefix("Bearer ")?.let { state.sessions[it] }?.let { state.patients[it] }

private fun StubServer.authed(request: StubRequest, block: (StubPatient) -> StubResponse): StubResponse =
    v1Patient(request)?.let(block) ?: unauthorizedV1

/**
 * Steps, cadence and duration worked out from an uploaded recording (the SDK's gzipped JSON: `channels` of
 * `events` with `t` in ms): a step is each rise of the linear-acceleration magnitude above 1.5 m/s² (re-armed
 * below 0.5 m/s²), the duration is the span of the samples.
 */
internal fun analyseRecording(bytes: ByteArray): Pair<Map<String, Float>, Int> {
    val root = kotlinx.serialization.json.Json.parseToJsonElement(GZIPInputStream(ByteArrayInputStream(bytes)).readBytes().decodeToString()).jsonObject
    val events = root["channels"]?.jsonObject?.get("ACCELERATION")?.jsonObject?.get("events")?.jsonArray.orEmpty().map { it.jsonObject }
    var steps = 0
    var armed = true
    events.forEach { e ->
        val (x, y, z) = listOf("x", "y", "z").map { e[it]?.jsonPrimitive?.doubleOrNull ?: 0.0 }
        val magnitude = sqrt(x * x + y * y + z * z)
        if (armed && magnitude > 1.5) { steps++; armed = false } else if (magnitude < 0.5) armed = true
    }
    val spanMs = if (events.size > 1) events.last()["t"]!!.jsonPrimitive.content.toLong() - events.first()["t"]!!.jsonPrimitive.content.toLong() else 0L
    val seconds = spanMs / 1000f
    val params = mutableMapOf("WALKING_STEPS" to steps.toFloat())
    if (seconds > 0) params["WALKING_CADENCE"] = steps * 60f / seconds
    return params to Math.round(seconds)
}

private fun resultState(steps: Float?): Int = when {
    steps == null || steps == 0f -> 0
    steps < 20f -> 1
    else -> 2
}

private fun params(map: Map<String, Float>) = JsonObject(map.mapValues { JsonPrimitive(it.value) })

/** Pages a list the way the SDK reads it: `result`, `total`, `next_cursor` (an offset). */
private fun page(items: List<JsonObject>, query: Map<String, String>): StubResponse {
    val from = query["next_cursor"]?.toIntOrNull() ?: 0
    val limit = query["limit"]?.toIntOrNull() ?: items.size
    val slice = items.drop(from).take(limit)
    val next = (from + slice.size).takeIf { it < items.size }
    return StubResponse.json(200, buildJsonObject {
        put("result", JsonArray(slice))
        put("total", items.size)
        put("next_cursor", next?.let { JsonPrimitive(it.toString()) } ?: JsonNull)
    })
}

/** The 1.7 core's `sdk/v1/…` endpoints, and the stand-in's S3 upload URL. */
internal fun StubServer.installV1Routes() {
    route("POST", "sdk/v1/auth/connect") { req ->
        val body = req.json.jsonObject
        val apiKey = body.str("api_key").orEmpty()
        val distinctId = body.str("distinct_id").orEmpty()
        if (apiKey !in settings.apiKeys) return@route StubResponse.text(401, "Invalid API key.")
        if (distinctId.isBlank()) return@route StubResponse.text(400, "distinct_id is required.")
        val patient = state.patientFor(apiKey, distinctId)
        StubResponse.json(200, buildJsonObject {
            put("api_token", state.openSession(patient))
            put("agent_uuid", patient.agentUuid)
            put("patient_uuid", patient.uuid)
            put("org_uuid", body.str("org_uuid"))
        })
    }
    // A signed-in customer session (the bearer) acts as the user [distinct id] of the same customer.
    route("POST", "sdk/v1/auth/connect_as_user/([^/]+)") { req ->
        authed(req) { caller ->
            val patient = state.patientFor(caller.apiKey, req.groups[0])
            StubResponse.json(200, buildJsonObject {
                put("session_token", state.openSession(patient))
                put("session_expires_at", utc(System.currentTimeMillis() + 3_600_000))
            })
        }
    }
    route("POST", "sdk/v1/auth/disconnect") { req ->
        authed(req) { _ ->
            state.sessions.remove(req.header("authorization")!!.removePrefix("Bearer "))
            StubResponse(204)
        }
    }
    route("GET", "sdk/v1/auth/analytics_jwt") { req ->
        authed(req) { p ->
            StubResponse.json(200, buildJsonObject {
                put("token", UUID.randomUUID().toString())
                put("expires", utc(System.currentTimeMillis() + 3_600_000))
                put("identity_pool_id", "stub:${p.apiKey.hashCode()}")
                put("firehose_stream_name", "stub-events")
            })
        }
    }
    route("GET", "sdk/v1/config/features") { req ->
        authed(req) { _ -> StubResponse.json(200, JsonObject(state.features.mapValues { JsonPrimitive(it.value) })) }
    }
    route("PATCH", "sdk/v1/config/agent") { req ->
        authed(req) { p -> p.agent = req.json.jsonObject; StubResponse.json(200, JsonObject(emptyMap())) }
    }
    route("PATCH", "sdk/v1/patient/profile") { req ->
        authed(req) { p ->
            req.json.jsonObject.forEach { (k, v) ->
                if (k == "custom_metadata") (v as? JsonObject)?.let { p.customMetadata.putAll(it) }
                else if (v !is JsonNull) p.profile[k] = v
            }
            StubResponse.json(200, JsonObject(emptyMap()))
        }
    }
    route("POST", "sdk/v1/data_collection/perception/signed_s3_upload_url") { req ->
        authed(req) { p ->
            val body = req.json.jsonObject
            val key = "${body.str("target")}/${p.uuid}/${body.str("uuid")}.${body.str("file_type")}"
            StubResponse.json(200, buildJsonObject {
                put("uuid", body.str("uuid"))
                put("url", "${baseUrl}s3/upload")
                put("key", key)
                put("bucket", "stub-bucket")
                put("upload_file_form_fields", buildJsonObject { put("key", key) })
            })
        }
    }
    // S3: a multipart form whose `key` field names the object and whose `file` part holds it.
    route("POST", "s3/upload") { req ->
        val parts = multipart(req)
        // Only the `key` field is read; any policy, signature or credential fields are ignored,
        // and any form with a `key` and a `file` part is stored. S3 refuses a POST upload to a
        // private bucket unless it carries a valid signed policy.
        val key = parts["key"]?.decodeToString() ?: return@route StubResponse.text(400, "key is required")
        // The key is stored exactly as sent. S3 replaces `${filename}` in a POST `key` field with
        // the uploaded file's name, but this stub does not, so such a key is kept literally.
        v1.objects[key] = parts["file"] ?: return@route StubResponse.text(400, "file is required")
        // The answer is always 204, whatever `success_action_status` the form asks for. S3 answers
        // 200 or 201 when that field requests it, and 204 by default.
        StubResponse(204)
    }
    route("POST", "sdk/v1/data_collection/perception/inapp") { req ->
        authed(req) { p ->
            val body = req.json.jsonObject
            val uuid = body.str("uuid")!!
            val bytes = v1.objects[body.str("s3_key")] ?: return@authed StubResponse.text(400, "nothing uploaded under s3_key")
            val (computed, seconds) = analyseRecording(bytes)
            val state = resultState(computed["WALKING_STEPS"])
            val metadata = buildJsonObject {
                put("locale", body.str("locale"))
                put("seconds", seconds)
                put("steps", computed["WALKING_STEPS"]?.toInt())
                put("last_modified", utc(System.currentTimeMillis()))
                put("note", body.str("note"))
                put("tags", body["tags"] ?: JsonArray(emptyList()))
                put("assistive_device", body["assistive_device"] ?: JsonNull)
                put("level_of_assistance", body["level_of_assistance"] ?: JsonNull)
                put("geo_lat", body["geo_lat"] ?: JsonNull)
                put("geo_lng", body["geo_lng"] ?: JsonNull)
            }
            v1.measurementsOf(p.uuid)[uuid] = buildJsonObject {
                put("id", uuid)
                put("status", DONE)
                put("timestamp", body.str("perceive_time"))
                put("upload_time", utc(System.currentTimeMillis()))
                put("type", body.str("activity_name"))
                put("custom_metadata", body["custom_metadata"]?.takeIf { it is JsonObject } ?: JsonObject(emptyMap()))
                put("metadata", metadata)
                put("parameters", params(computed))
                put("result_state", state)
                put("error", if (state == 0) buildJsonObject { put("code", 1); put("message", "static") } else JsonNull)
            }
            StubResponse.json(201, JsonObject(emptyMap()))
        }
    }
    route("GET", "sdk/v1/data/measurement/list") { req ->
        authed(req) { p ->
            var items = v1.measurementsOf(p.uuid).values.sortedBy { it.str("timestamp") }
            req.query["uuid"]?.let { id -> items = items.filter { it.str("id") == id } }
            req.query["type"]?.let { t -> items = items.filter { it.str("type") == t } }
            utcMillis(req.query["modified_after"])?.let { after ->
                items = items.filter { (utcMillis(it["metadata"]!!.jsonObject.str("last_modified")) ?: 0) > after }
            }
            if (req.query["desc"] == "true") items = items.reversed()
            page(items, req.query)
        }
    }
    // Either the user's input (note, tags, assistance) or the walk course length.
    route("PATCH", "sdk/v1/data_collection/perception/inapp/([^/]+)") { req ->
        authed(req) { p ->
            val m = v1.measurementsOf(p.uuid)[req.groups[0]] ?: return@authed StubResponse.text(404, "Not found.")
            val body = req.json.jsonObject
            val changes = if ("length" in body) mapOf("walk_course_length" to body) else body.filterValues { it !is JsonNull }
            val metadata = JsonObject(m["metadata"]!!.jsonObject + changes + ("last_modified" to JsonPrimitive(utc(System.currentTimeMillis()))))
            v1.measurementsOf(p.uuid)[req.groups[0]] = JsonObject(m + ("metadata" to metadata))
            StubResponse.text(200, "updated")
        }
    }
    route("DELETE", "sdk/v1/data_collection/perception/inapp/([^/]+)") { req ->
        authed(req) { p ->
            if (v1.measurementsOf(p.uuid).remove(req.groups[0]) == null) StubResponse.text(404, "Not found.")
            else StubResponse.text(200, "deleted")
        }
    }
    route("POST", "sdk/v1/data_collection/perception/background") { req ->
        authed(req) { p ->
            val body = req.json.jsonObject
            val bytes = v1.objects[body.str("s3_key")] ?: return@authed StubResponse.text(400, "nothing uploaded under s3_key")
            val (computed, seconds) = analyseRecording(bytes)
            val time = body.str("perceive_time")!!
            v1.backgroundOf(p.uuid) += buildJsonObject {
                put("timestamp", time)
                put("date_local", time.take(10))
                put("metadata", buildJsonObject {
                    put("locale", body.str("locale"))
                    put("seconds", seconds)
                    put("steps", computed["WALKING_STEPS"]?.toInt())
                    put("last_modified", utc(System.currentTimeMillis()))
                })
                put("parameters", params(computed))
            }
            StubResponse.json(201, JsonObject(emptyMap()))
        }
    }
    route("GET", "sdk/v1/data/background/list") { req ->
        authed(req) { p ->
            val after = utcMillis(req.query["modified_after"]) ?: 0
            val items = v1.backgroundOf(p.uuid).toList().sortedBy { it.str("timestamp") }
                .filter { (utcMillis(it["metadata"]!!.jsonObject.str("last_modified")) ?: 0) > after }
            page(if (req.query["desc"] == "true") items.reversed() else items, req.query)
        }
    }
    // One record a day: steps summed, cadence averaged over that day's background records.
    route("GET", "sdk/v1/data/daily-background/list") { req ->
        authed(req) { p ->
            val days = v1.backgroundOf(p.uuid).toList().groupBy { it.str("date_local")!! }.map { (day, records) ->
                val values = records.map { it["parameters"]!!.jsonObject.floats() }
                buildJsonObject {
                    put("date_local", day)
                    put("timestamp", "${day}T00:00:00Z")
                    put("parameters", params(mapOf("WALKING_STEPS" to values.sumOf { (it["WALKING_STEPS"] ?: 0f).toDouble() }.toFloat()) +
                        values.mapNotNull { it["WALKING_CADENCE"] }.takeIf { it.isNotEmpty() }?.let { mapOf("WALKING_CADENCE" to it.average().toFloat()) }.orEmpty()))
                    put("last_modified", records.maxOf { it["metadata"]!!.jsonObject.str("last_modified")!! })
                }
            }
            page(days, emptyMap())
        }
    }
    route("POST", "sdk/v1/motion/norms") { req -> authed(req) { _ -> StubResponse.json(200, normsJson()) } }
    route("GET", "sdk/v1/motion/metadata") { req -> authed(req) { _ -> StubResponse.json(200, parametersJson()) } }
    route("GET", "sdk/v1/motion/measurement_insights/([^/]+)") { req ->
        authed(req) { p ->
            val m = v1.measurementsOf(p.uuid)[req.groups[0]] ?: return@authed StubResponse.text(404, "Not found.")
            StubResponse.json(200, buildJsonObject {
                put("uuid", req.groups[0])
                put("insights", insightsJson(m["parameters"]!!.jsonObject.floats(), m.str("type")!!))
            })
        }
    }
    // Limited retention: the server still holds the measurement; the request carries the history it no longer keeps.
    route("POST", "sdk/v1/motion/measurement_insights_no_retention") { req ->
        authed(req) { p ->
            val m = v1.measurementsOf(p.uuid)[req.json.jsonObject.str("id")] ?: return@authed StubResponse.text(404, "Not found.")
            StubResponse.json(200, buildJsonObject { put("insights", insightsJson(m["parameters"]!!.jsonObject.floats(), m.str("type")!!)) })
        }
    }
    route("POST", "sdk/v1/pedometer/steps") { req ->
        authed(req) { p ->
            v1.walkingBouts.getOrPut(p.uuid) { Collections.synchronizedList(mutableListOf()) } += req.json.jsonObject["values"]!!.jsonArray.map { it.jsonObject }
            StubResponse.json(201, JsonObject(emptyMap()))
        }
    }
    route("POST", "sdk/v1/health_data/daily") { req ->
        authed(req) { p ->
            v1.dailyHealth.getOrPut(p.uuid) { Collections.synchronizedList(mutableListOf()) } += req.json.jsonObject["values"]!!.jsonArray.map { it.jsonObject }
            StubResponse.json(201, JsonObject(emptyMap()))
        }
    }
}

/** The named parts of a `multipart/form-data` body. */
private fun multipart(req: StubRequest): Map<String, ByteArray> {
    val boundary = ("--" + req.header("content-type")!!.substringAfter("boundary=").trim('"')).toByteArray()
    val body = req.body
    fun indexOf(pattern: ByteArray, from: Int): Int =
        (from..body.size - pattern.size).firstOrNull { i -> pattern.indices.all { body[i + it] == pattern[it] } } ?: -1
    val parts = mutableMapOf<String, ByteArray>()
    var start = indexOf(boundary, 0)
    while (start >= 0) {
        val headerEnd = indexOf("\r\n\r\n".toByteArray(), start)
        val next = indexOf(boundary, start + boundary.size)
        if (headerEnd < 0 || next < 0) break
        val headers = body.copyOfRange(start, headerEnd).decodeToString()
        // Every named part is kept, whatever its position in the form. S3 requires the file to be
        // the last field of a POST upload and ignores any fields after it, but here fields that
        // follow `file` are still read.
        Regex("(?<!file)name=\"?([^\";\r\n]+)").find(headers)?.let { parts[it.groupValues[1]] = body.copyOfRange(headerEnd + 4, next - 2) }
        start = next
    }
    return parts
}
