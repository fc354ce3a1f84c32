package stubs.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** A patient of one customer (API key), known by the customer's own id (`distinct_id`). */
class StubPatient(val apiKey: String, val distinctId: String) {
    val uuid: String = UUID.randomUUID().toString()
    val agentUuid: String = UUID.randomUUID().toString()
    /** The profile as last written (`sdk/v2/patient/{pid}/profile/`), field by field. */
    val profile: MutableMap<String, JsonElement> = ConcurrentHashMap()
    val customMetadata: MutableMap<String, JsonElement> = ConcurrentHashMap()
    /** The last device info sent to `config/agent`. */
    @Volatile var agent: JsonObject? = null
    /** The events the SDK's ingest pipeline delivered while this patient's session was open. */
    val events: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    /** The in-app measurements, by id. */
    val measurements: MutableMap<String, StubMeasurement> = ConcurrentHashMap()
    /** Background samples signed for upload: S3 key → recording start (wire time). */
    val backgroundSamples: MutableMap<String, String> = ConcurrentHashMap()
    /** The daily background results last computed from the uploaded samples, by local date. */
    val dailyBackground: MutableMap<String, StubDailyBackground> = ConcurrentHashMap()
    /** The pedometer's walking bouts as posted, and the daily health values by date and name. */
    val walkingBouts: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    val dailyHealth: MutableMap<Pair<String, String>, Int> = ConcurrentHashMap()
}

/** Everything the stand-in holds, in memory. */
class StubState {
    val patients: MutableMap<String, StubPatient> = ConcurrentHashMap()
    /** Session cookie value → patient uuid. */
    val sessions: MutableMap<String, String> = ConcurrentHashMap()
    /** Feature switches that the features endpoint answers with; a test may turn them. */
    val features: MutableMap<String, Boolean> = ConcurrentHashMap()
    /** The stand-in's own S3: presigned uploads and the files posted to them. */
    internal val s3 = StubS3()

    fun patientFor(apiKey: String, distinctId: String): StubPatient =
        patients.values.firstOrNull { it.apiKey == apiKey && it.distinctId == distinctId }
            ?: StubPatient(apiKey, distinctId).also { patients[it.uuid] = it }

    fun openSession(patient: StubPatient): String = UUID.randomUUID().toString().also { sessions[it] = patient.uuid }

    fun patientOf(request: StubRequest): StubPatient? {
        val cookie = request.header("cookie") ?: return null
        val sid = cookie.split(';').map { it.trim() }.firstOrNull { it.startsWith("$SESSION_COOKIE=") }?.substringAfter('=')
        return sid?.let { sessions[it] }?.let { patients[it] }
    }

    companion object {
        const val SESSION_COOKIE = "sdk_auth_token"
    }
}
