package stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * The norm of one parameter: its activity and units, where its good values lie (Above, Below, Inside or Outside
 * [low]..[high]) and whether it is its activity's main parameter. A setting `norm.PARAM=activity,green,low,high,units,main`
 * replaces or adds one.
 */
internal class StubNorm(val activity: String, val green: String, val low: Float, val high: Float, val units: String, val main: Boolean) {
    private val span = high - low
    val scaleStart get() = low - span
    val scaleEnd get() = high + span

    /** The colour of [v]: green where the good values lie, yellow between the limits on the Above/Below side, else red. */
    fun colorOf(v: Float): String = when (green) {
        "Above" -> if (v >= high) "green" else if (v >= low) "yellow" else "red"
        "Below" -> if (v <= low) "green" else if (v <= high) "yellow" else "red"
        "Inside" -> if (v in low..high) "green" else "red"
        else -> if (v in low..high) "red" else "green"
    }

    /** The coloured parts of the scale: scaleStart to low, low to high, high to scaleEnd, each coloured as its values are. */
    fun parts() = listOf(Triple(scaleStart, low, colorOf(low - span / 2)), Triple(low, high, colorOf((low + high) / 2)),
        Triple(high, scaleEnd, colorOf(high + span / 2)))
}

private val defaultNorms = mapOf(
    "WALKING_CADENCE" to StubNorm("walk", "Inside", 100f, 130f, "steps/minute", true),
    "STS_REPETITION_COUNT" to StubNorm("sts", "Above", 8f, 12f, "repetitions", true),
    "TUG_DURATION_SECONDS" to StubNorm("tug", "Below", 10f, 13.5f, "sec", true),
)

internal val StubServer.norms: Map<String, StubNorm>
    get() = defaultNorms + settings.values.filterKeys { it.startsWith("norm.") }.map { (k, v) ->
        val f = v.split(',').map { it.trim() }
        k.removePrefix("norm.") to StubNorm(f[0], f[1], f[2].toFloat(), f[3].toFloat(), f[4], f[5].toBoolean())
    }

/** WALKING_CADENCE → "Cadence". */
private fun displayName(param: String) = param.substringAfter('_').replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }

/** `sdk/v2/patient/{pid}/motion/…` (norms, parameter metadata, a measurement's insights) and the ingest endpoint. */
internal fun StubServer.installInsightsRoutes() {
    route("POST", "sdk/v2/patient/([^/]+)/motion/norms") { req ->
        forPatient(req, req.groups[0]) { _ -> StubResponse.json(200, normsJson()) }
    }
    route("GET", "sdk/v2/patient/([^/]+)/motion/metadata") { req ->
        forPatient(req, req.groups[0]) { _ -> StubResponse.json(200, parametersJson()) }
    }
    route("GET", "sdk/v2/patient/([^/]+)/motion/measurement_insights/([^/]+)") { req ->
        forPatient(req, req.groups[0]) { p ->
            val m = p.measurements[req.groups[1]] ?: return@forPatient StubResponse.text(404, "No such measurement.")
            StubResponse.json(200, buildJsonObject {
                put("uuid", m.id)
                put("insights", insightsJson(m.params, m.type))
            })
        }
    }
    route("POST", "sdk/v2/ingest/events") { req ->
        forPatient(req, null) { patient ->
            val lines = req.text.lines().filter { it.isNotBlank() }.map { runCatching { Json.parseToJsonElement(it).jsonObject }.getOrNull() }
            // A line that is no JSON object, or has no event id or name, is rejected; the others are kept.
            val rejected = lines.indices.filter { i -> lines[i]?.let { it["event_id"] != null && it["event_name"] != null } != true }
            patient.events += lines.filterIndexed { i, _ -> i !in rejected }.filterNotNull()
            StubResponse.json(207, buildJsonObject {
                put("accepted", lines.size - rejected.size)
                put("rejected", JsonArray(rejected.map { JsonPrimitive(it) }))
            })
        }
    }
}

/** The norms, in the body the norms endpoints answer with. */
internal fun StubServer.normsJson() = buildJsonObject {
    put("norms", JsonArray(norms.map { (name, n) ->
        buildJsonObject {
            put("param_name", name)
            put("activity", n.activity)
            put("low_limit", n.scaleStart)
            put("high_limit", n.scaleEnd)
            put("discrete_colors", buildJsonObject {
                put("units", n.units)
                put("parts", JsonArray(n.parts().map { (s, e, c) ->
                    buildJsonObject {
                        put("start", s); put("end", e); put("color", c)
                        // A limit belongs to the part whose colour it has.
                        put("include_start", s == n.scaleStart || n.colorOf(s) == c)
                        put("include_end", e == n.scaleEnd || n.colorOf(e) == c)
                    }
                }))
            })
            put("boolean_norms", buildJsonObject {
                put("unit", n.units)
                put("green_system", n.green)
                when (n.green) {
                    "Above" -> put("above", n.high)
                    "Below" -> put("below", n.low)
                    else -> put(n.green.lowercase(), buildJsonArray { add(JsonPrimitive(n.low)); add(JsonPrimitive(n.high)) })
                }
            })
        }
    }))
}

/** The parameter metadata, in the body the metadata endpoints answer with. */
internal fun StubServer.parametersJson() = buildJsonObject {
    put("parameters", JsonArray(norms.map { (name, n) ->
        buildJsonObject {
            put("param_name", name)
            put("display_name", displayName(name))
            put("units", n.units)
            put("category", "general")
            put("activity", n.activity)
            put("is_main_param", n.main)
            put("low_range", n.scaleStart)
            put("high_range", n.scaleEnd)
            put("round_digits", 1)
        }
    }))
}

/**
 * One insight per measured parameter that has a norm for the measurement's activity (a word of its type), its
 * intent the colour of the value on the norm's scale.
 */
internal fun StubServer.insightsJson(params: Map<String, Float>, type: String): JsonArray {
    val rated = params.toSortedMap().mapNotNull { (name, v) ->
        norms[name]?.takeIf { it.activity in type.split('_') }?.let { Triple(name, v, it) }
    }
    return JsonArray(rated.mapIndexed { i, (name, v, n) ->
        val color = n.colorOf(v)
        buildJsonObject {
            put("param_name", name)
            put("text_markdown", "**${displayName(name)}**: %.1f %s, %s the norm (%.1f to %.1f)".format(
                v, n.units, if (color == "green") "within" else "outside", n.low, n.high))
            put("intent", when (color) { "green" -> "good"; "yellow" -> "neutral"; else -> "bad" })
            put("insight_type", "parameter")
            put("rank", i + 1)
        }
    })
}
