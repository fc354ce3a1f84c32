/*
 * Robolectric tests of the MotionLab measurement lifecycle against the stub server. A walk is
 * recorded through CoreTestSupport, analysed by `lab.analyze()`, and then read, updated,
 * self-reported, deleted or retried, and each test checks both the lab's returned state and what
 * `server.state` holds for the inherited patient. The helpers wrap recording so that every test
 * starts from a STOPPED recorder, and they look up the server copy of a measurement by id. The
 * retry test depends on order: the server is stopped before analysis, restarted on the same port,
 * and only then is the WorkManager job released.
 */
package co.quaneno.android.core.motionLab

import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.core.CoreTestSupport.await
import co.quaneno.android.core.CoreTestSupport.waitUntil
import co.quaneno.android.core.IdentifiedLabTest
import co.quaneno.android.core.LogoutSubscriber
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStep
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MotionLabTest : IdentifiedLabTest() {
    /**
     * By default this feeds 20 s of sensor data over 2.6 s of wall time; any metadata block is
     * handed to the recording.
     */
    private fun recordWalk(dataSeconds: Int = 20, wallMillis: Long = 2_600, metadata: OSTUserInputMetaDataScope.() -> Unit = {}) {
        CoreTestSupport.recordWalk(lab, dataSeconds, wallMillis = wallMillis, metadata = metadata)
        // Every test that records expects the recorder to have returned to STOPPED before it
        // analyses.
        assertEquals(OSTRecorderState.STOPPED, lab.recorderState.value)
    }

    /**
     * Returns null while the server holds no measurement with this id, which the tests use to wait
     * for an upload or a delete.
     */
    private fun onServer(id: String) = server.state.patients[patientId]!!.measurements[id]

    @Test
    fun aRecordedWalkIsAnalysedFromItsSamples() {
        recordWalk()
        val measurement = (await { lab.analyze() } as OSTResult.Success).data

        assertEquals(OSTAnalyserState.Analyzed, lab.analyserState.value)
        assertEquals(OSTMotionMeasurement.MotionMeasurementStatus.ANALYZED, measurement.status)
        // 20 s at two steps a second gives the 40 steps, and 2 steps/s is the cadence of about 120
        // steps/min, which is checked to within 0.1.
        assertEquals(40f, measurement.params[OSTParamName.WALKING_STEPS])
        assertEquals(120.1f, measurement.params[OSTParamName.WALKING_CADENCE]!!, 0.1f)
        assertEquals(3, measurement.metadata.seconds)
        assertEquals(OSTActivityType.WALK, measurement.type)
        assertEquals(measurement.id, onServer(measurement.id)!!.id)
    }

    @Test
    fun aRecordingShorterThanThreeSecondsEndsTooShortWithoutUpload() {
        // One second of data and no extra wall time stay under the three-second minimum, so
        // analysis fails before any upload.
        recordWalk(dataSeconds = 1, wallMillis = 0)
        val error = (await { lab.analyze() } as OSTResult.Error).cause.type

        assertEquals(OSTError.Type.OSTMeasurement(OSTAnalysisError.Short.code, "measurement_too_short"), error)
        assertTrue((lab.analyserState.value as OSTAnalyserState.Failed).error is OSTAnalyserError.TooShort)
        // A request for a signed upload URL would mean an upload was attempted; none may appear.
        assertTrue(server.requests.none { "signed_s3_upload_url" in it })
    }

    @Test
    fun measurementsAreReadUpdatedSelfReportedAndDeleted() {
        // Custom metadata given at recording time has to survive the server round trip checked
        // further down.
        recordWalk { customMetadata("site" to "clinic") }
        val id = (await { lab.analyze() } as OSTResult.Success).data.id

        // With one measurement stored, the read has to return only that id, whatever the order.
        val read = (await { lab.readMotionMeasurements { order = OSTOrder.DESCENDING } } as OSTResult.Success).data
        assertEquals(listOf(id), read.map { it.id })
        await {
            lab.updateMotionMeasurement(id) {
                note = "left knee sore"
                walkCourseLength = OSTWalkCourseLength(10, "meters")
            }
        }
        // The self-reported repetition count appears later as the STS_REPETITION_COUNT param, 12
        // becoming 12f.
        await { lab.selfReportMotionMeasurement(id, stsRepetitions = 12) }
        // With the local copy gone, the one measurement is read from the server.
        await { (lab as LogoutSubscriber).logout() }

        val one = (await { lab.readSingleMotionMeasurement(id) } as OSTResult.Success).data
        assertEquals("left knee sore", one.metadata.note)
        assertEquals(12f, one.params[OSTParamName.STS_REPETITION_COUNT])
        assertEquals("clinic", one.customMetadata["site"])
        // The server's metadata holds the note as a plain string and the course length as an
        // object whose length is the string "10".
        val stored = onServer(id)!!.metadata
        assertEquals("left knee sore", stored["note"]!!.jsonPrimitive.content)
        assertEquals("10", stored["walk_course_length"]!!.jsonObject["length"]!!.jsonPrimitive.content)

        // Deletion is not awaited here: it returns at once, and the server copy only disappears
        // later, hence the wait.
        assertTrue(lab.deleteMotionMeasurement(id) is OSTResult.Success)
        waitUntil { onServer(id) == null }
        assertTrue((await { lab.readMotionMeasurements() } as OSTResult.Success).data.isEmpty())
    }

    @Test
    fun aConfigBlockLikeTheCachedConfigKeepsTheMotionLab() {
        val oneStep = (OneStep.getInstance() as OSTResult.Success).data
        // A config block with nothing in it matches the cached config, so the same lab instance is
        // returned and no new one is made.
        assertSame(lab, (oneStep.getMotionLab { } as OSTResult.Success).data)
        OneStep.withPatient(OSTPatientId(patientId)) { assertSame(getMotionLab(), getMotionLab { }) }
    }

    @Test
    fun anUploadThatFailsIsRetriedByTheSyncWorker() {
        recordWalk()
        // The port is saved so that the restarted server answers at the same address the SDK
        // already uses.
        val port = server.port
        server.stop()
        // With the server down, analysis fails with a network error and leaves the upload to a
        // background worker.
        assertEquals(OSTError.Type.NetworkError, (await { lab.analyze() } as OSTResult.Error).cause.type)
        server.start(port)

        // `single()` asserts that exactly one job was queued under this tag.
        val work = WorkManager.getInstance(app).getWorkInfosByTag("unique-motion-measurements-oneshot-work").get().single()
        // The WorkManager test driver only runs the job once its constraints are marked as met.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // Analysis failed and returned no measurement, so the id is taken from the session, which
        // the upload uses as the measurement id.
        val id = lab.currentSessionId.value!!
        waitUntil { onServer(id) != null }
        // Reaching the server is not enough: the local copy must also leave NOT_SYNCED.
        waitUntil {
            await { lab.readSingleMotionMeasurement(id) }.let {
                (it as OSTResult.Success).data.status != OSTMotionMeasurement.MotionMeasurementStatus.NOT_SYNCED
            }
        }
    }
}
