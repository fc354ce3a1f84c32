/*
 * Robolectric tests of patient identification against a stub server. They cover setPatient with
 * listed, blank and unlisted keys, session loss, clearPatient, attribute and custom-metadata
 * updates, and patient-scoped calls. Each test starts a fresh server and SDK whose onAuthLost
 * callback records into authLost. Results are checked on the server's recorded state and on
 * identificationState, which is polled because it changes asynchronously.
 */
package co.quaneno.android.core

import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PatientIdentificationTest {
    private lateinit var server: StubServer
    /**
     * Filled by the onAuthLost callback passed in setUp, and read to see whether the SDK reported
     * losing auth.
     */
    private val authLost = mutableListOf<OSTError>()
    private lateinit var oneStep: OneStep

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
        oneStep = CoreTestSupport.initialize(server) { authLost += it }
    }

    @After
    fun tearDown() {
        CoreTestSupport.reset()
        server.stop()
    }

    @Test
    fun identifyWithAListedKeyGivesTheIdsTheServerIssued() {
        val patientId = CoreTestSupport.identify(oneStep, "customer-42")

        // single() also checks that exactly one patient was created.
        val issued = server.state.patients.values.single()
        assertEquals("customer-42", issued.distinctId)
        assertEquals(issued.uuid, patientId.value)
        // The state becomes Identified asynchronously, hence the wait rather than a direct assert.
        CoreTestSupport.waitUntil { oneStep.identificationState.value == OSTIdentificationState.Identified(patientId) }
    }

    @Test
    fun identifyRefusesABlankKeyAndAKeyTheServerDoesNotList() {
        val blank = CoreTestSupport.await { oneStep.setPatient("", "customer-1", null) }
        val unlisted = CoreTestSupport.await { oneStep.setPatient("not-a-key", "customer-1", null) }

        // A blank key is refused as InvalidClientToken, while a non-empty key missing from the
        // server's list fails as VerificationFailed. Neither call identifies the patient or
        // triggers onAuthLost.
        assertEquals(OSTError.Type.InvalidClientToken, (blank as OSTResult.Error).cause.type)
        assertEquals(OSTError.Type.VerificationFailed, (unlisted as OSTResult.Error).cause.type)
        assertEquals(OSTIdentificationState.Unidentified, oneStep.identificationState.value)
        assertTrue(authLost.isEmpty())
    }

    @Test
    fun aRejectedSessionIsLostAndReported() {
        CoreTestSupport.identify(oneStep)
        // Dropping the server's sessions makes the next authenticated call be rejected.
        server.state.sessions.clear()

        // Any authenticated request serves here; its own result is ignored.
        CoreTestSupport.await { oneStep.getUserAttributes() }

        CoreTestSupport.waitUntil { oneStep.identificationState.value is OSTIdentificationState.Lost }
        CoreTestSupport.waitUntil { authLost.isNotEmpty() }
        assertEquals(OSTError.Type.SessionExpired, authLost.first().type)
    }

    @Test
    fun clearPatientDisconnectsAndUnidentifies() {
        CoreTestSupport.identify(oneStep)
        CoreTestSupport.waitUntil { oneStep.identificationState.value is OSTIdentificationState.Identified }
        // A device-info reply still on its way can give the patient back afterwards (a known race), so the test looks
        // for the state the clearing emits rather than for the state at some later time.
        val states = Collections.synchronizedList(mutableListOf<OSTIdentificationState>())
        // Unconfined collection records each emission as it happens, including a short-lived
        // Unidentified.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { oneStep.identificationState.collect { states += it } }

        assertTrue(oneStep.clearPatient() is OSTResult.Success)

        CoreTestSupport.waitUntil { OSTIdentificationState.Unidentified in states }
        collector.cancel()
        // The disconnect request reaches the server after clearPatient returns, so it is waited
        // for as well.
        CoreTestSupport.waitUntil { "POST /api/sdk/v2/auth/disconnect/" in server.requests }
    }

    @Test
    fun attributesAndCustomMetadataReachTheServer() {
        CoreTestSupport.identify(oneStep)
        val patient = server.state.patients.values.single()

        val admin = (oneStep.getPatientAdmin() as OSTResult.Success).data
        admin.updateUserAttributes { withFirstName("Ada").withHeightCm(170) }
        // updateUserAttributes is not awaited here, so the test waits for the server's profile to
        // change.
        CoreTestSupport.waitUntil { patient.profile["first_name"] == JsonPrimitive("Ada") }
        val updated = CoreTestSupport.await { oneStep.updateCustomMetadata(mapOf("ward" to "B2")) }

        // A height of 170 arrives on the server as the JSON number 170.0.
        assertEquals(JsonPrimitive(170.0), patient.profile["height_cm"])
        assertEquals(JsonPrimitive("B2"), patient.customMetadata["ward"])
        assertEquals("B2", (updated as OSTResult.Success).data["ward"])
        val read = CoreTestSupport.await { oneStep.getUserAttributes() }
        assertEquals("Ada", (read as OSTResult.Success).data.firstName)
    }

    @Test
    fun aPatientScopeActsForItsOwnPatient() {
        val first = CoreTestSupport.identify(oneStep, "customer-a")
        CoreTestSupport.identify(oneStep, "customer-b")

        // withPatient runs the block for the first patient, even though the second was identified
        // last.
        OneStep.withPatient(first) {
            CoreTestSupport.await { updateCustomMetadata(mapOf("scope" to "a")) }
        }

        val patientA = server.state.patients.values.single { it.distinctId == "customer-a" }
        val patientB = server.state.patients.values.single { it.distinctId == "customer-b" }
        assertEquals(JsonPrimitive("a"), patientA.customMetadata["scope"])
        // The second patient's metadata stays empty, so the scoped call did not act for the
        // current patient.
        assertTrue(patientB.customMetadata.isEmpty())
    }
}
