/*
 * Robolectric and Compose tests of the measurement summary activity, launched for a walk analysed
 * through the inherited `lab`. Tests wait for the cadence insight text, check the position of the
 * value circle against the norm bar's labels, edit the assistive device in post-tagging and check
 * it on the server, delete the measurement, and open an id that cannot be read. The patient set up
 * by the base class is needed for every launch, except in the last test, which resets it first.
 */
package co.quaneno.android.uikit

import android.app.Activity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.core.CoreTestSupport.await
import co.quaneno.android.core.CoreTestSupport.waitUntil
import co.quaneno.android.core.IdentifiedLabTest
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTResult
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOrigin
import co.quaneno.android.uikit.features.summary.presentation.OSTMeasurementSummaryActivity
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SummaryTest : IdentifiedLabTest() {
    @get:Rule val compose = createEmptyComposeRule()
    /** A 20-second walk at two steps a second, recorded through the sensors and analysed by the stand-in. */
    private fun recordedWalk(): String {
        CoreTestSupport.recordWalk(lab)
        return (await { lab.analyze() } as OSTResult.Success).data.id
    }

    /**
     * The post-tagging screen is turned on, so Continue leads to tagging and Finish saves the
     * tags.
     */
    private fun launch(id: String) = ActivityScenario.launchActivityForResult<OSTMeasurementSummaryActivity>(
        OSTMeasurementSummaryActivity.buildIntent(
            app, id,
            OSTRecordingConfiguration(OSTActivityType.WALK, postTaggingData = OSTPostTaggingData.OSTPostTaggingScreen()),
            OSTSummaryOrigin.Recording,
        )
    )

    /**
     * Null while the server holds no measurement with this id.
     */
    private fun onServer(id: String) = server.state.patients[patientId]!!.measurements[id]

    /**
     * Matches a substring and waits up to 10 s, because the summary loads the measurement in the
     * background.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun anAnalysedWalkShowsItsCadenceAndInsightAndItsAssistiveDeviceEditReachesTheServer() {
        val id = recordedWalk()
        launch(id)

        // The insight text reports the walk's 120.1 cadence and places it within the norm.
        waitFor("Cadence**: 120.1 steps/minute, within the norm")
        // The main value is shown rounded as "120" under the `summary_main_param` node.
        compose.onNode(hasText("120") and hasAnyAncestor(hasTestTag("summary_main_param"))).assertExists()

        compose.onNodeWithText(app.getString(R.string.continue_camel_case)).performClick()
        // Picks the cane as the assistive device on the tagging screen, then finishes to save it.
        compose.onNodeWithTag("tag_assistive_device").performClick()
        compose.onNodeWithText(app.getString(co.quaneno.android.core.R.string.ost_assistive_device_cane)).performClick()
        compose.onNodeWithText(app.getString(R.string.finish)).performClick()

        // The saved choice reaches the server metadata as the string "1".
        waitUntil { onServer(id)!!.metadata["assistive_device"]?.jsonPrimitive?.content == "1" }
    }

    @Test
    fun theValueCircleStandsAtItsShareOfTheNormBar() {
        launch(recordedWalk())
        waitFor("Cadence**")

        // The cadence norm's bar runs from 70 to 160; its start label sits 4.dp inside the bar, its end label at the end.
        // Positions, not bounds, as the list may keep the item partly below the screen.
        fun left(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().positionInRoot.x
        fun width(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().size.width
        val barStart = left("70") - with(compose.density) { 4.dp.toPx() }
        // The bar's end is the right edge of its end label.
        val barEnd = left("160") + width("160")
        val circleCenter = left("120.1") + width("120.1") / 2f

        // 120.1 lies (120.1 − 70) / 90 ≈ 0.557 of the way along a 90-wide bar, and the circle's
        // centre has to be there to within 1 dp.
        assertEquals(barStart + (120.1f - 70) / 90 * (barEnd - barStart), circleCenter, with(compose.density) { 1.dp.toPx() })
    }

    @Test
    fun deleteRemovesTheMeasurement() {
        val id = recordedWalk()
        val scenario = launch(id)
        waitFor("Cadence")

        // The first end icon in the toolbar opens the delete confirmation, and Discard confirms
        // it.
        compose.onNodeWithTag("Toolbar end icon: 0").performClick()
        compose.onNodeWithText(app.getString(R.string.discard)).performClick()

        waitUntil { onServer(id) == null }
        // After a delete, the summary returns RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
    }

    @Test
    fun anUnreadableMeasurementShowsTheInsightsErrorInsteadOfLoading() {
        launch("no-such-measurement")

        // An id the server does not know still ends in the no-insights message, not in a loading
        // state that never ends.
        waitFor(app.getString(R.string.no_additional_insights))
    }

    @Test
    fun withoutAnIdentifiedPatientTheSummaryReturnsCanceled() {
        // The reset runs before launch, so the summary opens with no identified patient.
        CoreTestSupport.reset()

        assertEquals(Activity.RESULT_CANCELED, launch("any").result.resultCode)
    }
}
