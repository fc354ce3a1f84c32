package stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One day's background result (the SDK's DailyBackgroundMeasurementDto), changed last at [lastModified]. */
class StubDailyBackground(val date: String, val parameters: Map<String, Float>, val lastModified: Long) {
    fun json(): JsonObject = buildJsonObject {
        put("date_local", date)
        put("timestamp", "${date}T00:00:00")
        put("parameters", JsonObject(parameters.mapValues { JsonPrimitive(it.value) }))
        put("last_modified", StubMeasurement.wireTime(lastModified))
    }
}

/**
 * Recomputes [p]'s daily results from its uploaded background samples, each analysed as a walk (steps from
 * acceleration peaks): a day's WALKING_STEPS is the sum of its samples' steps, its WALKING_CADENCE their steps
 * per minute of walking. A day whose result changed gets a new last-modified time.
 */
private fun StubServer.updateDailyBackground(p: StubPatient) {
    p.backgroundSamples.entries
        .mapNotNull { (key, start) -> state.s3.objects[key]?.let { start to StubMeasurement(key, "walk", start, key).apply { analyse(it) }.params } }
        .filter { (_, params) -> (params["WALKING_STEPS"] ?: 0f) > 0f }
        .groupBy({ it.first.substringBefore('T') }, { it.second })
        .forEach { (date, samples) ->
            val steps = samples.sumOf { it.getValue("WALKING_STEPS").toDouble() }
            val minutes = samples.sumOf { it.getValue("WALKING_STEPS") / it.getValue("WALKING_CADENCE").toDouble() }
            val params = mapOf("WALKING_STEPS" to steps.toFloat(), "WALKING_CADENCE" to (steps / minutes).toFloat())
            if (p.dailyBackground[date]?.parameters != params) p.dailyBackground[date] = StubDailyBackground(date, params, System.currentTimeMillis())
        }
}

/** Monitoring: batch signing and upload of background samples, daily background results, pedometer steps, daily health data. */
internal fun StubServer.installMonitoringRoutes() {
    route("POST", "sdk/v2/patient/([^/]+)/data_collection/perception/signed_s3_upload_url/batch") { req ->
        forPatient(req, req.groups[0]) { p ->
            StubResponse.json(200, JsonArray(req.json.jsonArray.map { item ->
                val o = item.jsonObject
                val uuid = o["uuid"]!!.jsonPrimitive.content
                val key = "background/${p.uuid}/$uuid.${o["file_type"]!!.jsonPrimitive.content}"
                p.backgroundSamples[key] = o["recording_start_timestamp"]!!.jsonPrimitive.content
                // Each background sample is presigned the same way as a Motion Lab upload. Its
                // later upload to the s3/ route is therefore checked only by an exact signature
                // match, not by an S3 policy.
                presignedUpload(uuid, key)
            }))
        }
    }
    route("GET", "sdk/v2/patient/([^/]+)/data/daily-background/list") { req ->
        forPatient(req, req.groups[0]) { p ->
            updateDailyBackground(p)
            val after = req.query["modified_after"]?.let { StubMeasurement.parseWireTime(it) / 1000 }
            val days = p.dailyBackground.values.filter { after == null || it.lastModified / 1000 > after }.sortedBy { it.date }
            StubResponse.json(200, buildJsonObject {
                put("result", JsonArray(days.map { it.json() }))
                put("total", days.size)
                put("next_cursor", JsonNull)
            })
        }
    }
    route("POST", "sdk/v2/patient/([^/]+)/pedometer/steps") { req ->
        forPatient(req, req.groups[0]) { p ->
            val bouts = req.json.jsonObject["values"]!!.jsonArray.map { it.jsonObject }
            require(bouts.all { b -> listOf("steps", "start", "duration_ms").all { it in b } }) { "steps, start and duration_ms are required" }
            p.walkingBouts += bouts
            StubResponse(201)
        }
    }
    route("POST", "sdk/v2/patient/([^/]+)/health_data/daily") { req ->
        forPatient(req, req.groups[0]) { p ->
            req.json.jsonObject["values"]!!.jsonArray.map { it.jsonObject }.forEach { v ->
                p.dailyHealth[v["date"]!!.jsonPrimitive.content to v["name"]!!.jsonPrimitive.content] = v["value"]!!.jsonPrimitive.int
            }
            StubResponse(201)
        }
    }
}
