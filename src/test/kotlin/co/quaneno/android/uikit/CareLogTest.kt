/*
 * Robolectric and Compose tests of the care-log activity, launched for a result through
 * ActivityScenario. With an identified patient and one analysed walk, the list shows the walk, and
 * tapping it starts the measurement summary for that walk's id. Without an identified patient, the
 * activity ends as RESULT_CANCELED.
 */
package co.quaneno.android.uikit

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.features.carlog.components.WALK_LOG_ITEM
import co.quaneno.android.uikit.features.carlog.presentation.OSTCarelogActivity
import co.quaneno.android.uikit.features.summary.presentation.OSTMeasurementSummaryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class CareLogTest {
    /**
     * An empty compose rule, because the activity is started by ActivityScenario and not by the
     * rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
    }

    @After
    fun tearDown() {
        // The SDK reset runs before the server stops.
        CoreTestSupport.reset()
        server.stop()
    }

    /**
     * Launching for a result allows the tests to read the activity's result code.
     */
    private fun launch() = ActivityScenario.launchActivityForResult<OSTCarelogActivity>(OSTCarelogActivity.buildIntent(app))

    @Test
    fun listsTheAnalysedWalkInTheInAppTabAndATapOpensItsSummary() {
        // The walk is analysed before launch, so the care log loads it on its first read.
        val oneStep = CoreTestSupport.initialize(server).also { CoreTestSupport.identify(it) }
        val lab = (oneStep.getMotionLab() as OSTResult.Success).data
        CoreTestSupport.recordWalk(lab)
        val id = (CoreTestSupport.await { lab.analyze() } as OSTResult.Success).data.id
        val scenario = launch()

        // Waits up to 10 s for at least one walk item to be laid out.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag(WALK_LOG_ITEM).fetchSemanticsNodes().isNotEmpty() }
        // The `background` string has to be visible next to the walk item.
        compose.onNodeWithText(app.getString(R.string.background)).assertExists()
        compose.onNodeWithTag(WALK_LOG_ITEM).performClick()

        scenario.onActivity {
            // The summary is not really opened; its intent is read from the shadow and checked for
            // the activity class and the measurement id extra.
            val summary = shadowOf(it).nextStartedActivity
            assertEquals(OSTMeasurementSummaryActivity::class.java.name, summary.component?.className)
            assertEquals(id, summary.getStringExtra(OSTMeasurementSummaryActivity.MOTION_MEASUREMENT_ID))
        }
    }

    @Test
    fun withoutAnIdentifiedPatientTheCareLogIsCanceled() {
        // Initialised but not identified, so there is no patient.
        CoreTestSupport.initialize(server)

        assertEquals(Activity.RESULT_CANCELED, launch().result.resultCode)
    }
}
