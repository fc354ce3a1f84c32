/*
 * Robolectric tests of the OneStep calls that talk to the stub server outside recording: sync,
 * event flushing, push-token updates and push-notification handling. Before each test a stub
 * server is started and a patient is initialised and identified, and `patient` is kept so that
 * tests can check what the server received. Most checks poll with waitUntil, because each effect
 * reaches the server in the background. Teardown clears a process-wide monitoring instance by
 * reflection, so that monitoring enabled in one test does not carry into the next.
 */
package co.quaneno.android.core.telemetry

import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.monitoring.getMonitoring
import co.quaneno.android.core.motionLab.getMotionLab
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubPatient
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SyncTelemetryAndPushTest {
    private lateinit var server: StubServer
    private lateinit var oneStep: OneStep
    private lateinit var patient: StubPatient

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
        oneStep = CoreTestSupport.initialize(server)
        val id = CoreTestSupport.identify(oneStep)
        // The patient record is taken from the server by the identified id; getValue throws if
        // identification created no patient.
        patient = server.state.patients.getValue(id.value)
    }

    /**
     * The lab is fetched again on every call instead of being cached, so a lab obtained after
     * re-identification is used.
     */
    private fun motionLab() = (oneStep.getMotionLab() as OSTResult.Success).data

    private fun read() = (CoreTestSupport.await { motionLab().readMotionMeasurements() } as OSTResult.Success).data

    @After
    fun tearDown() {
        // Monitoring is one instance per process, as MonitoringTest also clears it.
        Class.forName("co.quaneno.android.core.monitoring.OSTMonitoringKt").getDeclaredField("monitoringLabInstance")
            .apply { isAccessible = true }.set(null, null)
        // The SDK reset runs before the server stops.
        CoreTestSupport.reset()
        server.stop()
    }

    @Test
    fun syncPullsTheMeasurementsTheStandInHolds() {
        CoreTestSupport.recordWalk(motionLab())
        val walk = (CoreTestSupport.await { motionLab().analyze() } as OSTResult.Success).data
        // Clearing the patient removes the local measurements; identifying again then has to rely
        // on sync to bring back the walk from the server.
        oneStep.clearPatient()
        // clearPatient ends the session in the background; a connect sent before that would lose its session to it.
        CoreTestSupport.waitUntil { "POST /api/sdk/v2/auth/disconnect/" in server.requests }
        CoreTestSupport.identify(oneStep)
        // The read must be empty before sync, so that the final check proves the walk came from
        // sync.
        CoreTestSupport.waitUntil { read().isEmpty() }

        assertTrue(CoreTestSupport.await { oneStep.sync() } is OSTResult.Success)

        // Sync has to restore both the id and the analysed params of the walk.
        assertEquals(listOf(walk.id to walk.params), read().map { it.id to it.params })
    }

    @Test
    fun flushDeliversTheLoggedEventsThatTheEventsStreamEmitted() {
        val emitted = Collections.synchronizedList(mutableListOf<OSTEvent>())
        // Collection runs on an IO scope, apart from the test thread, and is cancelled at the end
        // of the test.
        val collector = CoroutineScope(Dispatchers.IO).launch { oneStep.events.collect { emitted += it } }
        // Gives the collector time to start before the event-producing call below.
        Thread.sleep(200)
        // Deleting an id that does not exist still logs a `perception_deleted` event with that id
        // as its uuid.
        motionLab().deleteMotionMeasurement("no-such-measurement")

        CoreTestSupport.waitUntil { emitted.any { it.name == "perception_deleted" } }
        // Flush is called again on each poll until the server holds the event with the matching
        // uuid.
        CoreTestSupport.waitUntil {
            CoreTestSupport.await { oneStep.flush() }
            patient.events.any { it["event_name"]?.jsonPrimitive?.content == "perception_deleted" && it["uuid"]?.jsonPrimitive?.content == "no-such-measurement" }
        }
        collector.cancel()
    }

    @Test
    fun aPushTokenReachesTheAgentConfig() {
        // The token is sent as `firebase_token` in the patient's agent config on the server.
        oneStep.updatePushToken("push-token-1")

        CoreTestSupport.waitUntil { patient.agent?.get("firebase_token")?.jsonPrimitive?.content == "push-token-1" }
    }

    @Test
    fun aOneStepNotificationMakesMonitoringSendItsHeartbeat() {
        (oneStep.getMonitoring() as OSTResult.Success).data.enable()

        // Monitoring subscribes once it has set itself up for the patient; until then a notification reaches no one.
        CoreTestSupport.waitUntil {
            // The notification is sent again on every poll, because one sent before monitoring
            // subscribes is lost.
            oneStep.handleNotification(mapOf("onestep_message_type" to "heartbeat"))
            Thread.sleep(300)
            // The heartbeat counts only if its analytics props name PUSH_NOTIFICATION as the
            // origin.
            patient.agent?.get("analytics_props")?.jsonObject?.get("origin")?.jsonPrimitive?.content == "PUSH_NOTIFICATION"
        }
    }
}
