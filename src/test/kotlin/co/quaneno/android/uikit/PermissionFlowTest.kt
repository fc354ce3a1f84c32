/*
 * Robolectric and Compose tests of the permission flow activity in its IN_APP and BACKGROUND
 * modes, with the explanation screen skipped. Each test clicks the flow's buttons by their string
 * resources and answers the system permission request through `answer`, which grants the
 * permissions in the shadow app and then delivers the result to the activity. A test then checks
 * the result code, the next screen shown, or the intent started for battery optimisation.
 */
package co.quaneno.android.uikit

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.uikit.features.permissions.OSTPermissionFlowActivity
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
        // Every test starts with an identified patient, so the flow does not end for lack of one.
        CoreTestSupport.identify(CoreTestSupport.initialize(server))
    }

    @After
    fun tearDown() {
        CoreTestSupport.reset()
        server.stop()
    }

    private fun launch(mode: OSTPermissionMode) = ActivityScenario.launchActivityForResult<OSTPermissionFlowActivity>(
        OSTPermissionFlowActivity.buildIntent(app, mode, shouldShowExplanationScreen = false)
    )

    /**
     * Looks the button up by the text of the string resource, so a changed label changes which
     * node is found.
     */
    private fun click(text: Int) = compose.onNodeWithText(app.getString(text)).performClick()

    /** Answers the system dialog the flow opened, as the user would (and as the framework marks it answered). */
    private fun answer(scenario: ActivityScenario<OSTPermissionFlowActivity>, granted: Boolean) = scenario.onActivity { activity ->
        val request = shadowOf(activity).lastRequestedPermission
        // Without this reset the activity would refuse the next permission request, which the
        // double-denial test makes.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        // Granting in the shadow app makes later permission checks agree with the result delivered
        // below.
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result in one call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun inAppRunEndsWithOkOnceActivityRecognitionIsGranted() {
        // Notifications are already allowed, so activity recognition is the only permission the
        // IN_APP flow still asks for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val scenario = launch(OSTPermissionMode.IN_APP)

        click(R.string.allow)
        answer(scenario, granted = true)

        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }

    @Test
    fun denyingTwiceLeadsToTheSettingsScreen() {
        val scenario = launch(OSTPermissionMode.IN_APP)

        // The request is denied twice; after the second denial, the flow has to send the user to
        // settings instead of asking again.
        click(R.string.allow)
        answer(scenario, granted = false)
        click(R.string.allow)
        answer(scenario, granted = false)

        compose.onNodeWithText(app.getString(R.string.go_to_settings)).assertExists()
    }

    @Test
    fun backgroundModeAsksForBatteryOptimisationLast() {
        val scenario = launch(OSTPermissionMode.BACKGROUND)

        // The first two requests are granted, and then the real-life-walks screen comes before the
        // last Allow.
        click(R.string.allow)
        answer(scenario, granted = true)
        click(R.string.continue_camel_case)
        answer(scenario, granted = true)
        compose.onNodeWithText(app.getString(R.string.get_better_assessments_with_real_life_walks)).assertExists()
        click(R.string.allow)

        // The last Allow starts the system request to ignore battery optimisations for a result.
        scenario.onActivity { activity ->
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        }
    }

    @Test
    fun backGivesCanceled() {
        val scenario = launch(OSTPermissionMode.IN_APP)

        // Pressing back on the first screen has to end the flow with RESULT_CANCELED.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
    }
}
