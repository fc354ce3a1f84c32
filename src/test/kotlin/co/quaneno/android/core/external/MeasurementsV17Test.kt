/*
 * Exercises the measurement lifecycle of the 1.7 core end to end. A recording fed synthetic
 * acceleration is stopped, analysed, read back, scored, annotated and deleted, and each change is
 * checked both locally through OneStep and in the server's stored v1 measurements. A second test
 * seeds a measurement straight into the server, syncs it down and checks which insights route the
 * SDK calls when remote retention is limited. The private v1Measurement helper finds an id across
 * every patient, so the tests need no patient key.
 */
package co.quaneno.android.core.external

import android.Manifest
import android.hardware.Sensor
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.OSTIntent
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import stubs.server.v1
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@RunWith(RobolectricTestRunner::class)
class MeasurementsV17Test : V17Test() {
    @Test
    fun recordedWalkIsAnalysedFromItsSamplesThenUpdatedAndDeleted() {
        V17TestSupport.build(server)
        shadowOf(V17TestSupport.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // walk() sends its events to this sensor, so it must be registered before the recorder
        // starts listening.
        val acceleration = V17TestSupport.addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        val recorder = OneStep.recordingService

        runBlocking { recorder.start(OSTActivityType.WALK) }
        // Ten seconds at two steps a second gives 501 samples 20 ms apart and 20 steps. Twenty
        // steps over 10 s is 120 a minute, which are the values asserted below.
        V17TestSupport.walk(acceleration)
        Thread.sleep(10_000) // the SDK uploads recordings of ten seconds or more
        runBlocking { recorder.stop() }
        // The !! makes a missing analysis fail the test at once.
        val measurement = runBlocking { recorder.analyze() }!!

        assertEquals(20f, measurement.params[OSTParamName.WALKING_STEPS])
        assertEquals(120f, measurement.params[OSTParamName.WALKING_CADENCE]!!, 0.5f)
        // The analysed measurement must also be stored locally and compare equal when read back by
        // its id.
        assertEquals(measurement, runBlocking { OneStep.readSingleMotionMeasurement(measurement.id) })
        val insights = runBlocking { OneStep.getMotionDataService()!!.getInsights(measurement.id) } as OSTResult.Success
        // A cadence of 120 is expected to carry the GOOD intent.
        assertEquals(OSTIntent.GOOD, insights.data.insights.single { it.paramName == OSTParamName.WALKING_CADENCE }.intent)

        runBlocking { OneStep.updateMotionMeasurement(measurement.id, OSTUserInputMetaData(note = "felt steady")) }
        assertEquals("felt steady", runBlocking { OneStep.readSingleMotionMeasurement(measurement.id) }!!.metadata.note)
        val stored = server.v1Measurement(measurement.id)!!
        // The note must reach the server's copy, not only the local one.
        assertEquals("felt steady", stored["metadata"]!!.jsonObject["note"]!!.jsonPrimitive.content)

        OneStep.deleteMotionMeasurement(measurement.id)
        // Deletion is not awaited, so the test polls the server until the measurement is gone and
        // only then checks the local copy.
        V17TestSupport.waitUntil { server.v1Measurement(measurement.id) == null }
        assertNull(runBlocking { OneStep.readSingleMotionMeasurement(measurement.id) })
    }

    @Test
    fun withLimitedServerRetentionInsightsAreAskedForWithTheHistoryTheSdkKeeps() {
        V17TestSupport.build(server) { setRemoteDataRetentionPeriodHours(24) }
        // Seeds a finished measurement m1 with cadence 40 directly into the patient's server
        // store, with no upload from the SDK.
        server.v1.measurementsOf(server.state.patients.keys.single())["m1"] = Json.parseToJsonElement(
            """{"id":"m1","status":2,"timestamp":"2025-03-04T10:00:00Z","upload_time":"2025-03-04T10:01:00Z","type":"walk",""" +
                """"metadata":{"last_modified":"2025-03-04T10:01:00Z"},"parameters":{"WALKING_CADENCE":40},"result_state":2}"""
        ).jsonObject
        OneStep.sync()
        // sync() returns before the download lands, so the test waits for m1 to appear locally.
        V17TestSupport.waitUntil { runBlocking { OneStep.readSingleMotionMeasurement("m1") } != null }

        val insights = runBlocking { OneStep.getMotionDataService()!!.getInsights("m1") } as OSTResult.Success
        // A cadence of 40 is expected to carry the BAD intent.
        assertEquals(OSTIntent.BAD, insights.data.insights.single { it.paramName == OSTParamName.WALKING_CADENCE }.intent)
        // The request log must contain a POST to the no-retention insights route.
        assertTrue("POST /api/sdk/v1/motion/measurement_insights_no_retention/" in server.requests)
    }

    /**
     * firstNotNullOfOrNull scans each patient's measurement map and yields null when no patient
     * holds the id, which the deletion wait depends on.
     */
    private fun StubServer.v1Measurement(id: String) = v1.measurements.values.firstNotNullOfOrNull { it[id] }
}
