package stubs.server

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPInputStream
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/** One in-app measurement as the server keeps it; [json] is the shape of the SDK's MotionMeasurementDto. */
class StubMeasurement(val id: String, val type: String, val perceiveTime: String, val s3Key: String) {
    val uploadTime: String = wireTime(System.currentTimeMillis())
    @Volatile var modified: Long = System.currentTimeMillis()
    val metadata: MutableMap<String, JsonElement> = java.util.concurrent.ConcurrentHashMap()
    val customMetadata: MutableMap<String, JsonElement> = java.util.concurrent.ConcurrentHashMap()
    val params: MutableMap<String, Float> = java.util.concurrent.ConcurrentHashMap()
    @Volatile var error: JsonObject? = null
    @Volatile var resultState: Int = FULL_ANALYSIS

    fun json(): JsonObject = buildJsonObject {
        put("id", id)
        put("status", DONE)
        put("timestamp", perceiveTime)
        put("upload_time", uploadTime)
        put("type", type)
        put("custom_metadata", JsonObject(customMetadata.toMap()))
        put("metadata", JsonObject(metadata.toMap() + ("last_modified" to JsonPrimitive(wireTime(modified)))))
        put("parameters", JsonObject(params.mapValues { JsonPrimitive(it.value) }))
        put("error", error ?: JsonNull)
        put("result_state", resultState)
    }

    companion object {
        const val DONE = 2
        const val EMPTY_ANALYSIS = 0
        const val FULL_ANALYSIS = 2
        /** The analysis error code of a recording too short to analyse (the SDK's OSTAnalysisError.Short). */
        const val SHORT = 2
        /** Less accelerometer data than this, in seconds, cannot be analysed. */
        const val MIN_ANALYSIS_SECONDS = 10f

        /** The SDK's wire time: UTC, "yyyy-MM-dd'T'HH:mm:ss". */
        fun wireTime(millis: Long): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millis)

        fun parseWireTime(text: String): Long =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)!!.time
    }
}

/**
 * The analysis of an uploaded recording (the SDK's gzipped JSON: `channels` of `{t, x, y, z}` events, t in ms):
 * steps are the peaks of the acceleration magnitude (accelerometer, else linear acceleration) above its mean plus
 * half a standard deviation, at least 250 ms apart; cadence is steps per minute over the data's duration.
 */
internal fun StubMeasurement.analyse(recording: ByteArray) {
    val contents = Json.parseToJsonElement(GZIPInputStream(recording.inputStream()).readBytes().toString(Charsets.UTF_8)).jsonObject
    val channels = contents["channels"]!!.jsonObject
    val events = (channels["ACCELEROMETER"] ?: channels["ACCELERATION"])?.jsonObject?.get("events")?.jsonArray.orEmpty()
        .map { it.jsonObject }
    val times = events.map { it["t"]!!.jsonPrimitive.long }
    val magnitudes = events.map { e -> sqrt(listOf("x", "y", "z").sumOf { k -> e[k]!!.jsonPrimitive.float.let { it * it }.toDouble() }) }
    val seconds = if (times.size < 2) 0f else (times.last() - times.first()) / 1000f
    if (seconds < StubMeasurement.MIN_ANALYSIS_SECONDS) {
        error = buildJsonObject {
            put("code", StubMeasurement.SHORT)
            put("message", "Recording is too short to analyse: %.1f s of motion data".format(seconds))
        }
        resultState = StubMeasurement.EMPTY_ANALYSIS
        return
    }
    val mean = magnitudes.average()
    val threshold = mean + 0.5 * sqrt(magnitudes.sumOf { (it - mean) * (it - mean) } / magnitudes.size)
    var steps = 0
    var lastPeak = Long.MIN_VALUE / 2
    for (i in 1 until magnitudes.size - 1) {
        val peak = magnitudes[i] > threshold && magnitudes[i] >= magnitudes[i - 1] && magnitudes[i] > magnitudes[i + 1]
        if (peak && times[i] - lastPeak >= 250) {
            steps++
            lastPeak = times[i]
        }
    }
    params["WALKING_STEPS"] = steps.toFloat()
    params["WALKING_CADENCE"] = steps / seconds * 60f
    metadata["steps"] = JsonPrimitive(steps)
}

/** The files posted to the stand-in's own "S3" (key → bytes), and the signature each presigned key was given. */
internal class StubS3 {
    val objects: MutableMap<String, ByteArray> = java.util.concurrent.ConcurrentHashMap()
    val signatures: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
}

/** A presigned upload (the SDK's GetS3UrlResponse) for [key]: a form POST to this server's `s3/` path. */
internal fun StubServer.presignedUpload(uuid: String, key: String): JsonObject {
    // The signature is a random UUID kept per key, and the s3/ route only checks that the form's
    // x-amz-signature equals it. Real S3 presigned POSTs are instead checked against a policy
    // signed with the bucket owner's key, with its conditions and expiry enforced. Here no policy
    // is issued or checked.
    val signature = UUID.randomUUID().toString()
    state.s3.signatures[key] = signature
    return buildJsonObject {
        put("uuid", uuid)
        put("url", "${baseUrl}s3/$S3_BUCKET")
        put("key", key)
        put("bucket", S3_BUCKET)
        put("upload_file_form_fields", buildJsonObject {
            put("key", key)
            put("x-amz-signature", signature)
        })
    }
}

private const val S3_BUCKET = "stub-bucket"
private const val PERCEPTION = "sdk/v2/patient/([^/]+)/data_collection/perception"

/** The multipart form parts (name → bytes) of [request]. */
private fun multipart(request: StubRequest): Map<String, ByteArray> {
    val boundary = request.header("content-type")!!.substringAfter("boundary=").trim('"')
    val body = String(request.body, Charsets.ISO_8859_1)
    return body.split("--$boundary").drop(1).filter { !it.startsWith("--") }.associate { part ->
        val head = part.substringBefore("\r\n\r\n")
        val name = Regex("(?<![a-z])name=\"?([^\";\r\n]+)").find(head)!!.groupValues[1]
        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
}

/** Motion Lab: signed upload URL, the S3 upload, perception create, the measurement list, update, walk course length, self-report, delete. */
internal fun StubServer.installMotionLabRoutes() {
    route("POST", "$PERCEPTION/signed_s3_upload_url") { req ->
        forPatient(req, req.groups[0]) { p ->
            val body = req.json.jsonObject
            val uuid = body["uuid"]!!.jsonPrimitive.content
            val target = body["target"]!!.jsonPrimitive.content
            val fileType = body["file_type"]!!.jsonPrimitive.content
            StubResponse.json(200, presignedUpload(uuid, "$target/${p.uuid}/$uuid.$fileType"))
        }
    }
    route("POST", "s3/$S3_BUCKET") { req ->
        val form = multipart(req)
        val key = form["key"]?.toString(Charsets.UTF_8)
        val file = form["file"]
        when {
            key == null || file == null -> StubResponse.text(400, "key and file are required")
            // A missing or wrong signature gets a plain-text 403 here, where S3 answers with an
            // XML error document. Any form field other than key, file and x-amz-signature is
            // ignored rather than checked against a policy.
            state.s3.signatures[key] != form["x-amz-signature"]?.toString(Charsets.UTF_8) -> StubResponse.text(403, "SignatureDoesNotMatch")
            else -> StubResponse(204).also { state.s3.objects[key] = file }
        }
    }
    route("POST", "$PERCEPTION/inapp") { req ->
        forPatient(req, req.groups[0]) { p ->
            val body = req.json.jsonObject
            val key = body["s3_key"]!!.jsonPrimitive.content
            val recording = state.s3.objects[key] ?: return@forPatient StubResponse.text(400, "No uploaded file under $key")
            val m = StubMeasurement(
                body["uuid"]!!.jsonPrimitive.content,
                body["activity_name"]!!.jsonPrimitive.content,
                body["perceive_time"]!!.jsonPrimitive.content,
                key,
            )
            listOf("locale", "seconds", "tags", "note", "assistive_device", "level_of_assistance", "walk_course_length")
                .forEach { k -> body[k]?.takeIf { it != JsonNull }?.let { m.metadata[k] = it } }
            body["geo_lat"]?.takeIf { it != JsonNull }?.let { m.metadata["geo_lat"] = it }
            body["geo_lng"]?.takeIf { it != JsonNull }?.let { m.metadata["geo_lng"] = it }
            (body["custom_metadata"] as? JsonObject)?.let { m.customMetadata.putAll(it) }
            m.analyse(recording)
            p.measurements[m.id] = m
            StubResponse.json(201, m.json())
        }
    }
    route("GET", "sdk/v2/patient/([^/]+)/data/measurement/list") { req ->
        forPatient(req, req.groups[0]) { p ->
            val modifiedAfter = req.query["modified_after"]?.let { StubMeasurement.parseWireTime(it) }
            val all = p.measurements.values
                .filter { m -> req.query["uuid"].let { it == null || it == m.id } }
                .filter { m -> req.query["type"].let { it == null || it == m.type } }
                .filter { m -> modifiedAfter == null || m.modified > modifiedAfter }
                .sortedBy { StubMeasurement.parseWireTime(it.perceiveTime) }
                .let { if (req.query["desc"] == "true") it.reversed() else it }
            val from = req.query["next_cursor"]?.toInt() ?: 0
            val page = all.drop(from).take(req.query["limit"]?.toInt() ?: all.size)
            val next = (from + page.size).takeIf { it < all.size }
            StubResponse.json(200, buildJsonObject {
                put("result", JsonArray(page.map { it.json() }))
                put("total", all.size)
                put("next_cursor", next?.let { JsonPrimitive(it.toString()) } ?: JsonNull)
            })
        }
    }
    fun measurement(req: StubRequest, block: (StubMeasurement) -> StubResponse) = forPatient(req, req.groups[0]) { p ->
        p.measurements[req.groups[1]]?.let(block) ?: StubResponse.text(404, "Not found.")
    }
    route("PATCH", "$PERCEPTION/inapp/([^/]+)") { req ->
        measurement(req) { m ->
            req.json.jsonObject.forEach { (k, v) ->
                if (k == "custom_metadata") m.customMetadata.putAll(v.jsonObject) else m.metadata[k] = v
            }
            m.modified = System.currentTimeMillis()
            StubResponse.json(200, m.json())
        }
    }
    route("DELETE", "$PERCEPTION/inapp/([^/]+)") { req ->
        forPatient(req, req.groups[0]) { p ->
            if (p.measurements.remove(req.groups[1]) == null) StubResponse.text(404, "Not found.") else StubResponse(204)
        }
    }
    route("PATCH", "$PERCEPTION/inapp/([^/]+)/walk_course_length") { req ->
        measurement(req) { m ->
            val length = req.json.jsonObject
            require(length["length"]?.jsonPrimitive?.intOrNull != null && length["units"] is JsonPrimitive) { "length and units are required" }
            m.metadata["walk_course_length"] = length
            m.modified = System.currentTimeMillis()
            StubResponse.json(200, m.json())
        }
    }
    // The reported count or duration becomes the measurement's parameter, as the patient gave it.
    route("POST", "$PERCEPTION/inapp/([^/]+)/self_report") { req ->
        measurement(req) { m ->
            val body = req.json.jsonObject
            val sts = body["sts_repetitions"]?.jsonPrimitive?.intOrNull
            val tug = body["tug_duration_seconds"]?.jsonPrimitive?.intOrNull
            if (sts == null && tug == null) return@measurement StubResponse.text(400, "Nothing reported.")
            sts?.let { m.params["STS_REPETITION_COUNT"] = it.toFloat() }
            tug?.let { m.params["TUG_DURATION_SECONDS"] = it.toFloat() }
            m.metadata["self_report"] = JsonPrimitive(true)
            m.modified = System.currentTimeMillis()
            StubResponse.json(200, m.json())
        }
    }
}
