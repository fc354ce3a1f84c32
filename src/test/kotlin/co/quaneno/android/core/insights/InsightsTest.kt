/*
 * Checks insights and norms for an analysed walk on the core. The server is configured with a
 * cadence norm, and the patient is identified before a walk is recorded and analysed. The test
 * then reads the walk's insight and the motion data service's norm checks and colour scores.
 */
package co.quaneno.android.core.insights

import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.await
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.motionLab.getMotionLab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import stubs.server.StubSettings

@RunWith(RobolectricTestRunner::class)
class InsightsTest {
    private lateinit var server: StubServer

    @After
    fun tearDown() {
        CoreTestSupport.reset()
        server.stop()
    }

    /** A walk at 2 steps a second (cadence 120) against a cadence norm of 125 to 150 set in the stand-in's settings. */
    @Test
    fun insightsAndNormsOfAnAnalysedWalkFollowItsValues() {
        // The norm's bounds are 125 and 150 steps per minute.
        val norm = "walk,Inside,125,150,steps/minute,true"
        server = StubServer(StubSettings(setOf(CoreTestSupport.API_KEY), mapOf("norm.WALKING_CADENCE" to norm))).start()
        val oneStep = CoreTestSupport.initialize(server)
        CoreTestSupport.identify(oneStep)
        val lab = (oneStep.getMotionLab() as OSTResult.Success).data
        CoreTestSupport.recordWalk(lab)
        val walk = (await { lab.analyze() } as OSTResult.Success).data
        val insights = (oneStep.getInsights() as OSTResult.Success).data

        // single() expects exactly one insight for this measurement, and it must be the cadence
        // one.
        val cadence = (await { insights.getMeasurementInsights(walk.id) } as OSTResult.Success).data.insights.single()
        val service = (await { insights.getMotionDataService() } as OSTResult.Success).data

        val value = walk.params.getValue(OSTParamName.WALKING_CADENCE)
        assertEquals(120f, value, 1f)
        assertEquals(OSTParamName.WALKING_CADENCE, cadence.paramName)
        // A cadence near 120 is below the lower bound of 125, so the walk's insight is BAD and its
        // score Red.
        assertEquals(OSTIntent.BAD, cadence.intent)
        assertEquals(false, service.isWithinNorms(OSTParamName.WALKING_CADENCE, value))
        // 130 lies between 125 and 150, so it is within the norm.
        assertEquals(true, service.isWithinNorms(OSTParamName.WALKING_CADENCE, 130f))
        assertEquals(OSTDiscreteColor.Red, service.discreteScore(walk, value))
        // 125 itself scores Green, so the lower bound counts as inside the norm.
        assertEquals(OSTDiscreteColor.Green, service.discreteScore(OSTParamName.WALKING_CADENCE, 125f))
    }
}
