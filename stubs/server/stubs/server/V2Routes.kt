package stubs.server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private val unauthorized = StubResponse.text(401, "Authentication credentials were not provided.")

/**
 * Runs [block] for the patient of the path (or, without one, the session's own patient) when the request
 * carries a session of the same customer.
 */
internal fun StubServer.forPatient(request: StubRequest, pid: String?, block: (StubPatient) -> StubResponse): StubResponse {
    val session = state.patientOf(request) ?: return unauthorized
    val patient = if (pid == null) session else state.patients[pid]?.takeIf { it.apiKey == session.apiKey }
    return if (patient == null) StubResponse.text(403, "Not allowed for this patient.") else block(patient)
}

private fun StubServer.forDevice(request: StubRequest, block: (StubPatient?) -> StubResponse): StubResponse {
    val patient = state.patientOf(request)
    val hasSession = request.header("cookie")?.contains("${StubState.SESSION_COOKIE}=") == true
    return if (hasSession && patient == null) unauthorized else block(patient)
}

/** The current core's `sdk/v2/…` endpoints. */
internal fun StubServer.installV2Routes() {
    route("POST", "sdk/v2/auth/connect") { req ->
        val body = req.json.jsonObject
        val apiKey = body["api_key"]?.jsonPrimitive?.content.orEmpty()
        val distinctId = body["distinct_id"]?.jsonPrimitive?.content.orEmpty()
        if (apiKey !in settings.apiKeys) return@route StubResponse.text(401, "Invalid API key.")
        if (distinctId.isBlank()) return@route StubResponse.text(400, "distinct_id is required.")
        val patient = state.patientFor(apiKey, distinctId)
        val sid = state.openSession(patient)
        StubResponse.json(200, buildJsonObject {
            put("agent_uuid", patient.agentUuid)
            put("patient_uuid", patient.uuid)
        }).withHeader("Set-Cookie", "${StubState.SESSION_COOKIE}=$sid; Path=/api/")
    }
    route("POST", "sdk/v2/auth/disconnect") { req ->
        forPatient(req, null) { _ ->
            req.header("cookie")?.split(';')?.map { it.trim() }?.filter { it.startsWith("${StubState.SESSION_COOKIE}=") }
                ?.forEach { state.sessions.remove(it.substringAfter('=')) }
            StubResponse(204)
        }
    }
    // The device's own settings: a device without a session yet gets an empty identity; one whose session is
    // no longer valid is refused.
    route("PATCH", "sdk/v2/config/agent") { req ->
        forDevice(req) { patient ->
            patient?.agent = req.json.jsonObject
            StubResponse.json(200, buildJsonObject {
                patient?.let {
                    put("agent_uuid", it.agentUuid)
                    put("patient_uuid", it.uuid)
                }
            })
        }
    }
    route("GET", "sdk/v2/config/features") { req ->
        forDevice(req) { StubResponse.json(200, JsonObject(state.features.mapValues { JsonPrimitive(it.value) })) }
    }
    route("GET", "sdk/v2/patient/([^/]+)/profile") { req ->
        forPatient(req, req.groups[0]) { p -> StubResponse.json(200, profileOf(p)) }
    }
    route("PATCH", "sdk/v2/patient/([^/]+)/profile") { req ->
        forPatient(req, req.groups[0]) { p ->
            req.json.jsonObject.forEach { (k, v) ->
                if (k == "custom_metadata") (v as? JsonObject)?.let { p.customMetadata.putAll(it) }
                else if (v !is kotlinx.serialization.json.JsonNull) p.profile[k] = v
            }
            StubResponse.json(200, profileOf(p))
        }
    }
    route("PATCH", "sdk/v2/patient/([^/]+)/profile/custom_metadata") { req ->
        forPatient(req, req.groups[0]) { p ->
            p.customMetadata.putAll(req.json.jsonObject)
            StubResponse.json(200, JsonObject(p.customMetadata.toMap()))
        }
    }
}

private fun profileOf(p: StubPatient): JsonObject =
    JsonObject(p.profile.toMap() + ("custom_metadata" to JsonObject(p.customMetadata.toMap())))
