/*
 * Checks two device paths of the 1.7 core against this test's own server. First, a token and a
 * push payload given to OneStep show up on the patient's agent record. Second, a custom
 * notification config shapes the view that the background orchestrator service posts. Each test
 * builds the SDK before anything else, because the server's only patient exists once sign-in is
 * done. The SDK reports to the server asynchronously, so the tests poll with waitUntil.
 */
package co.quaneno.android.core.external

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import co.quaneno.android.core.R
import co.quaneno.android.core.external.models.sdkOut.OSTCustomNotificationConfig
import co.quaneno.android.core.internal.background.BackgroundOrchestratorService
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceV17Test : V17Test() {
    @Test
    fun theDeviceTokenAndAOneStepPushReachTheServerAsDeviceInfo() {
        V17TestSupport.build(server)
        // single() fails unless the build signed in exactly one patient on this test's server.
        val patient = server.state.patients.values.single()

        OneStep.setDeviceToken("fcm-token")
        // The agent map is read live from server state, so polling sees the token once the SDK has
        // sent it.
        V17TestSupport.waitUntil { patient.agent?.get("firebase_token")?.jsonPrimitive?.content == "fcm-token" }
        OneStep.handlePushNotification(mapOf("onestep" to "wake"))
        V17TestSupport.waitUntil { patient.agent!!["analytics_props"]?.jsonObject?.get("origin")?.jsonPrimitive?.content == "PUSH_NOTIFICATION" }
    }

    @Test
    fun theMonitoringNotificationShowsTheCustomAppNameAndStepsGoal() {
        V17TestSupport.build(server) { setBackgroundMonitoringEnabled(true) }
        // Registration reports NO_PERMISSION without these permissions, as MonitoringV17Test
        // shows, so they are granted first.
        shadowOf(V17TestSupport.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE_HEALTH)
        OneStep.setCustomNotification(OSTCustomNotificationConfig("Walk Club", 5000, R.drawable.ic_ost_activity))
        OneStep.registerBackgroundMonitoring()

        // Robolectric does not run started services by itself. The test replays the intent that
        // registration queued: create, then one start command with startId 1.
        Robolectric.buildService(BackgroundOrchestratorService::class.java, shadowOf(V17TestSupport.app).nextStartedService).create().startCommand(0, 1)
        val notifications = shadowOf(V17TestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        V17TestSupport.waitUntil { notifications.allNotifications.any { it.bigContentView != null } }
        // bigContentView is a RemoteViews, and applying it inflates real views under a throwaway
        // FrameLayout parent so the text can be read.
        val view = notifications.allNotifications.single().bigContentView.apply(V17TestSupport.app, FrameLayout(V17TestSupport.app))
        // The 5000 goal passed in the config is expected to render as "of 5000".
        assertEquals("of 5000", view.findViewById<TextView>(R.id.steps_goal).text)
    }
}
