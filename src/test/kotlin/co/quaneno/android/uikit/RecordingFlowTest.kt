/*
 * Robolectric and Compose tests of the recording flow activity, which is started through its
 * activity-result contract. `recordWalk` drives the pre-record screens, feeds a synthetic
 * acceleration signal through the shadow SensorManager, and stops the recording; `runUntil`
 * advances the main looper and the Compose clock together, because the flow waits on both. Tests
 * then check the result code and the analysed steps, the UI events emitted, the countdown text,
 * the too-short error screens, or cancellation without a patient. Permissions are granted in
 * setUp, and each test initialises and usually identifies a patient before it launches.
 */
package co.quaneno.android.uikit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPrepareData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPrepareDuration
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.presentation.OSTRecordingFlowActivity
import co.quaneno.android.uikit.features.recordFlow.presentation.OSTRecordingFlowContract
import co.quaneno.android.uikit.features.recordFlow.presentation.OSTRecordingFlowInput
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.TIMER_TEST_TAG
import co.quaneno.android.uikit.features.summary.models.OSTSummaryOptions
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class RecordingFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    /** A walk whose length the user picks, started without a countdown, that hands the measurement back to the host. */
    private val walk = OSTRecordingConfiguration(
        activityType = OSTActivityType.WALK,
        playVoiceOver = false,
        prepareScreenData = null,
        showSummaryScreen = OSTSummaryOptions.None,
    )

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
        // With both permissions granted up front, the flow has no permission steps to go through.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        CoreTestSupport.reset()
        server.stop()
    }

    /**
     * The intent comes from the contract, so the launch goes through the same input the host would
     * use.
     */
    private fun launch(config: OSTRecordingConfiguration = walk) = ActivityScenario.launchActivityForResult<OSTRecordingFlowActivity>(
        OSTRecordingFlowContract().createIntent(app, OSTRecordingFlowInput(config))
    )

    private fun click(text: Int) = compose.onNodeWithText(app.getString(text)).performClick()

    /**
     * Lets the main looper's clock and Compose's clock run together (the flow waits on the first, while an animation may
     * keep Compose from ever idling on its own) until [condition] holds.
     */
    private fun runUntil(condition: () -> Boolean) {
        // A one-minute wall-clock limit, so that a condition that never holds fails the test
        // instead of hanging it.
        val end = System.currentTimeMillis() + 60_000
        compose.mainClock.autoAdvance = false
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in a minute" }
            // Each round advances both clocks by 100 ms; the 20 ms real sleep lets work on other
            // threads move on between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        // Automatic clock advance is turned back on only after the condition holds.
        compose.mainClock.autoAdvance = true
    }

    private fun finishing(scenario: ActivityScenario<OSTRecordingFlowActivity>): Boolean {
        // Starts as true and is changed only by the activity's own flag inside onActivity.
        var finishing = true
        scenario.onActivity { finishing = it.isFinishing }
        return finishing
    }

    private fun shows(text: Int) = compose.onAllNodesWithText(app.getString(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Starts a walk from the pre-record screens, lets the phone feel [seconds] of walking at two steps a second (linear
     * acceleration swinging ±3 m/s² once a second, at 50 Hz), waits [realMillis], then stops it.
     */
    private fun recordWalk(seconds: Int, realMillis: Long) {
        // The sensor is registered before the flow starts recording, so the recording can find it.
        CoreTestSupport.addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val acceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        // Picks the one-minute walk length and starts recording, then waits for the recording
        // screen's stop control.
        click(R.string.one_minute)
        click(R.string.start_record)
        runUntil { shows(R.string.slide_to_stop) }
        // The range includes both ends, so 12 s makes 601 samples, 20 ms apart from 0 to 12 s, and
        // the sine completes one swing each 50 samples.
        for (i in 0..seconds * 50) {
            val a = (3 * sin(2 * PI * i / 50.0)).toFloat()
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(acceleration).setValues(floatArrayOf(a, 0f, 0f)).setTimestamp(i * 20_000_000L).build()
            )
        }
        // Adds real time before stopping; the too-short tests pass 0.
        Thread.sleep(realMillis)
        click(R.string.slide_to_stop)
    }

    @Test
    fun walkWithoutSummaryEndsWithTheAnalysedMeasurementsId() {
        val oneStep = CoreTestSupport.initialize(server).also { CoreTestSupport.identify(it) }
        val scenario = launch()
        compose.onNodeWithText(app.getString(R.string.how_long_do_you_want_to_walk_today)).assertExists()

        // 12 s at two steps a second should come back as 24 steps once analysed.
        recordWalk(seconds = 12, realMillis = 3_500)
        // The flow runs analysis and then finishes itself, so the test waits for finishing before
        // it reads the result.
        runUntil { finishing(scenario) }

        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        // The result intent is parsed by the same contract, and must carry the measurement id.
        val id = OSTRecordingFlowContract().parseResult(scenario.result.resultCode, scenario.result.resultData).measurementId!!
        val measurement = CoreTestSupport.await { (oneStep.getMotionLab() as OSTResult.Success).data.readSingleMotionMeasurement(id) }
        assertEquals(24f, (measurement as OSTResult.Success).data.params[OSTParamName.WALKING_STEPS])
    }

    @Test
    fun choosingTheWalksLengthReachesTheUiEvents() {
        val oneStep = CoreTestSupport.initialize(server).also { CoreTestSupport.identify(it) }
        val events = CopyOnWriteArrayList<OSTEvent>()
        // With the Unconfined dispatcher, collection starts at once, before the activity is
        // launched.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { oneStep.getUIKit().uiEvents.collect { events += it } }
        launch()

        click(R.string.one_minute)
        compose.waitForIdle()
        collector.cancel()

        // Choosing one minute has to emit exactly one `walk_duration_selected` event, with the
        // walk's serialized activity name and 60 seconds.
        val selected = events.single { it.name == "walk_duration_selected" }.properties
        assertEquals(OSTActivityType.WALK.serializedName, selected["activity"])
        assertEquals(60, selected["duration_seconds"])
    }

    @Test
    fun theGetReadyCountdownStartsAtItsSeconds() {
        CoreTestSupport.identify(CoreTestSupport.initialize(server))
        // A five-second get-ready screen is added, so the countdown has to show "5" first.
        launch(walk.copy(prepareScreenData = OSTPrepareData.Duration(OSTPrepareDuration.FIVE_SECONDS)))

        click(R.string.one_minute)
        click(R.string.start_record)

        compose.onNodeWithTag(TIMER_TEST_TAG).assertTextEquals("5")
    }

    @Test
    fun tooShortWalkLeadsToItsErrorScreen() {
        CoreTestSupport.identify(CoreTestSupport.initialize(server))
        launch()

        // One second of data and no wait stay under the minimum recording length.
        recordWalk(seconds = 1, realMillis = 0)

        runUntil { shows(R.string.this_measurement_s_recording_was_too_short) }
    }

    @Test
    fun tooShortKneeExtensionLeadsToAnErrorScreenWithoutTheSitToStandAdvice() {
        CoreTestSupport.identify(CoreTestSupport.initialize(server))
        launch(walk.copy(activityType = OSTActivityType.ROM_KNEE_EXT))

        recordWalk(seconds = 1, realMillis = 0)

        runUntil { shows(R.string.this_measurement_s_recording_was_too_short) }
        // The knee-extension error screen must not show the sit-to-stand advice.
        assertFalse(shows(R.string.sts_too_short_error_description))
    }

    @Test
    fun withoutAnIdentifiedPatientTheFlowIsCanceled() {
        CoreTestSupport.initialize(server)

        val scenario = launch()

        // Initialised but not identified, so the flow cancels without showing any screen.
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
    }
}
