/*
 * Robolectric tests that check how MotionLab settings change a recording and what it produces: a
 * mock IMU replaces the recorded samples, sensor-enhanced mode stores pressure, imperial units
 * change the stored course length, and a custom notification is shown while recording. Each test
 * changes one setting on the inherited `lab`, records or starts a session, and then checks either
 * the analysed result, the session's gzipped JSONL file, the stub server's copy of the
 * measurement, or the posted notification. The notification test needs a fixed order of calls: the
 * content provider runs first, then an activity is in the foreground while the service starts, and
 * then the looper idles.
 */
package co.quaneno.android.core.motionLab

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.app.NotificationCompat
import androidx.startup.InitializationProvider
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.core.CoreTestSupport.await
import co.quaneno.android.core.CoreTestSupport.waitUntil
import co.quaneno.android.core.IdentifiedLabTest
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.R
import co.quaneno.android.core.motionLab.recorder.OSTRecorderForegroundService
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.summary.presentation.SummaryViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MotionLabSettingsTest : IdentifiedLabTest() {
    @Test
    fun aMockImuRecordingUploadsItsAssetForAnalysis() {
        // With the mock IMU set, the walk recorded next is replaced by the asset's samples, so the
        // step count comes from the asset and not from the 40 steps the sensors send.
        lab.setMockIMU(OSTMockIMU.SUCCESSFUL)
        CoreTestSupport.recordWalk(lab)
        val measurement = (await { lab.analyze() } as OSTResult.Success).data

        // The asset's 15 s walk at 1.8 steps/s, not the 40 steps fed through the sensors.
        assertEquals(27f, measurement.params[OSTParamName.WALKING_STEPS])
    }

    @Test
    fun sensorEnhancedModeRecordsThePressure() {
        // Sensor-enhanced mode is what puts a pressure channel into the recording;
        // ACTIVITY_RECOGNITION is granted so that start can succeed.
        lab.setSensorEnhancedMode(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        assertTrue(await { lab.start(OSTActivityType.WALK) } is OSTResult.Success)
        // Each sensor is registered only after the session has started, and then gets one event at
        // the 1 s timestamp; only the first of its three values is set.
        for ((type, value) in listOf(Sensor.TYPE_LINEAR_ACCELERATION to 1f, Sensor.TYPE_PRESSURE to 1013.2f)) {
            CoreTestSupport.addSensor(type)
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(floatArrayOf(value, 0f, 0f))
                    .setTimestamp(1_000_000_000L).build(),
            )
        }
        // Stopping writes the session file that is read below, so the file has to be read after
        // stop returns.
        await { lab.stop() }

        // The file is named after the current session id, under filesDir/inapp, as gzip-compressed
        // JSON.
        val file = File(app.filesDir, "inapp/${lab.currentSessionId.value}.jsonl.gz")
        // `single()` also asserts that exactly one altimeter event was stored, one for each
        // pressure event sent.
        val altimeter = Json.parseToJsonElement(GZIPInputStream(file.inputStream()).reader().readText())
            .jsonObject["channels"]!!.jsonObject["ALTIMETER"]!!.jsonObject["events"]!!.jsonArray.single()
        // The stored value is the pressure divided by ten: 1013.2 becomes "101.32".
        assertEquals("101.32", altimeter.jsonObject["x"]!!.jsonPrimitive.content)
    }

    @Test
    fun imperialUnitsGiveTheSummaryACourseLengthInFeet() {
        // The unit system is set before recording, so the measurement analysed below is created
        // under imperial units.
        lab.setMeasurementUnits(OSTMeasurementSystem.IMPERIAL)
        CoreTestSupport.recordWalk(lab)
        val id = (await { lab.analyze() } as OSTResult.Success).data.id
        // The UiKit service locator has to be initialised before SummaryViewModel can get its
        // resource provider and preferences.
        UiKitServiceLocator.initialize(app)

        // Sets a 100-unit course length on the analysed walk; the server only receives it later,
        // so the test polls for it below.
        SummaryViewModel(UiKitServiceLocator.resourceProvider, UiKitServiceLocator.corePreferences).updateSixMinuteWalkCourseLength(id, 100)
        // This reads the server's stored metadata each time it is called, and is null until the
        // update arrives.
        val stored = { server.state.patients[patientId]!!.measurements[id]!!.metadata["walk_course_length"] }
        waitUntil { stored() != null }
        assertEquals("feet", stored()!!.jsonObject["units"]!!.jsonPrimitive.content)
    }

    @Test
    fun theRecordingNotificationCarriesTheConfiguredTextAndIcon() {
        lab.setCustomRecordingNotification { default(R.drawable.ic_activity, { "Walk test" }, { "Keep walking" }) }
        // The process starts its providers, and the host's activity comes to the foreground.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.buildActivity(Activity::class.java).setup().use {
            // With an activity in the foreground, prepareForRecording succeeds with `true`, and
            // the service intent it started can be taken from the shadow app.
            assertEquals(true, (await { lab.prepareForRecording(OSTActivityType.WALK) } as OSTResult.Success).data)
            // Robolectric does not run started services by itself, so the intent is fed to a built
            // service that is created and given one start command (flags 0, startId 1).
            Robolectric.buildService(OSTRecorderForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            // The setting is cleared while the activity is still up; the notification already
            // posted keeps the configured text, as the asserts below check.
            lab.setCustomRecordingNotification(null)
        }
        // With the activity gone the process leaves the foreground, as the next tests expect.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        // The notification is looked up by the in-app foreground-service id, so this checks the
        // notification the service posted while it ran.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(OSTRecorderForegroundService.NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP)
        assertEquals("Walk test", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Keep walking", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(R.drawable.ic_activity, notification.smallIcon.resId)
    }
}
