/*
 * Runs background monitoring of the core for an identified patient. It covers enabling monitoring,
 * the always-on foreground service and its notification, and background walks triggered by the
 * step counter and recorded from acceleration. It also covers the upload-retry and analysis
 * workers, opt-out with a server kill switch, receivers that re-arm activity recognition after a
 * boot or update, the health-check alarm, and a swiped notification coming back. setUp prepares
 * permissions, sensors and a signed-in SDK. tearDown cancels the SDK's app scope and clears a
 * process-wide monitoring instance before the shared reset, so each test starts fresh.
 */
package co.quaneno.android.core.monitoring

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import co.quaneno.android.core.CoreTestSupport
import co.quaneno.android.core.CoreTestSupport.app
import co.quaneno.android.core.CoreTestSupport.await
import co.quaneno.android.core.CoreTestSupport.waitUntil
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.background.BgRepositoryImpl
import co.quaneno.android.core.monitoring.background.OSTAlwaysOnForegroundService
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.syncer.AnalysedSamplesWorker
import co.quaneno.android.core.monitoring.syncer.BgSyncWorker
import co.quaneno.android.core.monitoring.syncer.HEARTBEAT_WORK_TAG
import co.quaneno.android.core.monitoring.syncer.HeartbeatWorker
import co.quaneno.android.core.monitoring.watchdog.OSTActivityTransitionReceiver
import co.quaneno.android.core.monitoring.watchdog.OSTBootCompletedReceiver
import co.quaneno.android.core.monitoring.watchdog.OSTPackageReplacedReceiver
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer

/** Monitoring for an identified patient: the always-on service, background walks, their upload and results, heartbeat and recovery. */
@RunWith(RobolectricTestRunner::class)
class MonitoringTest {
    private lateinit var server: StubServer
    private lateinit var oneStep: OneStep
    /**
     * A getter, so each use fetches the manager from the current application.
     */
    private val sensorManager get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
        // Granted before initialize so that enabling monitoring in each test finds them in place.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE_HEALTH, Manifest.permission.POST_NOTIFICATIONS)
        // The step counter starts walks and the two acceleration sensors carry the recording, so
        // all three are added before initialize.
        listOf(Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION).forEach(CoreTestSupport::addSensor)
        oneStep = CoreTestSupport.initialize(server)
        CoreTestSupport.identify(oneStep)
    }

    @After
    fun tearDown() {
        // Cancels the coroutine scope registered as appScope while Koin is still open, before the
        // reset closes Koin.
        KoinInstance.koin.get<CoroutineScope>(named("appScope")).cancel()
        // monitoringLabInstance is a top-level static of OSTMonitoring.kt. Clearing it by
        // reflection keeps the next test from reusing this test's monitoring object.
        Class.forName("co.quaneno.android.core.monitoring.OSTMonitoringKt").getDeclaredField("monitoringLabInstance")
            .apply { isAccessible = true }.set(null, null)
        CoreTestSupport.reset()
        server.stop()
    }

    /**
     * The SDK reaches the Active state asynchronously, so the helper waits for it before
     * returning.
     */
    private fun enable(): OSTMonitoring {
        val monitoring = (oneStep.getMonitoring() as OSTResult.Success).data
        assertTrue(monitoring.enable() is OSTResult.Success)
        waitUntil { monitoring.state.value == OSTMonitoringRuntimeState.Active }
        return monitoring
    }

    /** The always-on service as the system runs it: created and started with the SDK's start intent. */
    private fun runStartedService(): ServiceController<OSTAlwaysOnForegroundService> {
        // The intent enable() asked the system to start, which must carry the start action.
        val intent = shadowOf(app).nextStartedService
        assertEquals(OSTAlwaysOnForegroundService.ACTION_START, intent.action)
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Listing the service as running makes ActivityManager queries report it, as a real system
        // would after starting it.
        shadowOf(am).setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = intent.component!! }))
        // Create, then one start command with startId 1 carrying the SDK's intent.
        return Robolectric.buildService(OSTAlwaysOnForegroundService::class.java, intent).create().startCommand(0, 1)
    }

    private fun sensor(type: Int) = sensorManager.getDefaultSensor(type)

    /**
     * Passing the sensor explicitly delivers the event only to listeners of that sensor.
     */
    private fun send(type: Int, timeNs: Long, vararg values: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor(type)).setTimestamp(timeNs).setValues(values).build(), sensor(type),
    )

    /**
     * Builds the worker outside WorkManager and returns the Result of one run.
     */
    private inline fun <reified W : ListenableWorker> runWorker(): ListenableWorker.Result =
        await { TestListenableWorkerBuilder.from(app, W::class.java).build().startWork().get() }

    private fun postedNotification(): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1235)

    @Test
    fun stepsStartABackgroundWalkWhoseSampleTheWorkersUploadAndTurnIntoDailySummaries() {
        val monitoring = enable()
        runStartedService()
        waitUntil { postedNotification() != null }

        // Steps on the step counter: the observer reports walking and a 60 s background recording starts.
        send(Sensor.TYPE_STEP_COUNTER, 0, 1000f)
        // The rise from 1000 to 1012 is the step activity that makes the observer report walking.
        send(Sensor.TYPE_STEP_COUNTER, 1, 1012f)
        // The recording has started once some listener is registered on linear acceleration.
        waitUntil { shadowOf(sensorManager).listeners.any { shadowOf(sensorManager).hasListener(it, sensor(Sensor.TYPE_LINEAR_ACCELERATION)) } }
        // 20 s of walking at 1.75 steps/s, sampled at 50 Hz: 35 acceleration peaks.
        val random = Random(7)
        // 1000 samples 20 ms apart span 20 s. At 1.75 swings a second that is 35 peaks, and 35
        // steps in a third of a minute is a cadence of 105.
        for (i in 0 until 1000) {
            val t = i * 20_000_000L
            val swing = 3f * sin(2 * PI * 1.75 * i / 50).toFloat()
            send(Sensor.TYPE_LINEAR_ACCELERATION, t, random.nextFloat() / 10, random.nextFloat() / 10, swing)
            // The accelerometer carries gravity of 9.81 on top of the same swing.
            send(Sensor.TYPE_ACCELEROMETER, t, random.nextFloat() / 10, random.nextFloat() / 10, 9.81f + swing + random.nextFloat() / 20)
        }
        // The network is gone when the recording ends, so its immediate upload fails and the sample stays stored.
        val port = server.port
        server.stop()
        val dao = KoinInstance.koin.get<BgSampleDao>()
        val samples = { runBlocking(Dispatchers.IO) { dao.getSamples() } }
        // Up to 90 s is allowed because the recording runs 60 s before its sample is stored.
        waitUntil(90_000) { samples().isNotEmpty() }
        // The failed upload must be logged before the server returns, or the retry below could
        // find nothing to do.
        waitUntil { ShadowLog.getLogsForTag(BgRepositoryImpl.TAG).any { it.msg.startsWith(SdkEvent.BG_UPLOAD_FAILED.eventName) } }
        server.start(port)

        // With the server back, the sync worker uploads the stored sample and removes it from the
        // local table.
        assertEquals(ListenableWorker.Result.success(), runWorker<BgSyncWorker>())
        assertTrue(samples().isEmpty())
        // The patient's background sample key must exist as an object in the server's S3 store.
        assertTrue(server.state.patients.values.single().backgroundSamples.keys.single() in server.state.s3.objects)

        // The analysis worker pulls the server's results, which the daily summary below is read
        // from.
        assertEquals(ListenableWorker.Result.success(), runWorker<AnalysedSamplesWorker>())
        val day = (await { monitoring.getDailySummaries() } as OSTResult.Success).data.single()
        assertEquals(35f, day.parameters.getValue(OSTParamName.WALKING_STEPS))
        assertEquals(105f, day.parameters.getValue(OSTParamName.WALKING_CADENCE), 1f)
    }

    @Test
    fun optOutStopsMonitoringAndTheKillSwitchFetchedByTheHeartbeatKeepsItOff() {
        val monitoring = enable()
        // enable() schedules exactly one keep-alive work request.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("unique-keep-alive-work").get().size)

        assertTrue(monitoring.optOut() is OSTResult.Success)
        waitUntil { monitoring.state.value == OSTMonitoringRuntimeState.Blocked(setOf(OSTMonitoringBlocker.OPTED_OUT)) }
        // generateSequence drains every started-service intent until it reaches null, and the last
        // intent must be the stop action.
        assertEquals(OSTAlwaysOnForegroundService.ACTION_STOP, generateSequence { shadowOf(app).nextStartedService }.last().action)

        // The heartbeat reaches config/agent and brings the server's kill switch.
        server.state.features["terminate_background_monitoring"] = true
        // Running the heartbeat worker sends the agent update with origin WORK_MANAGER and fetches
        // the kill switch set just above.
        assertEquals(ListenableWorker.Result.success(), runWorker<HeartbeatWorker>())
        val agent = server.state.patients.values.single().agent!!
        assertEquals("WORK_MANAGER", agent["analytics_props"]!!.jsonObject["origin"]!!.jsonPrimitive.content)

        // optIn still succeeds, but with the kill switch on no service starts and the state
        // settles at Inactive.
        assertTrue(monitoring.optIn() is OSTResult.Success)
        assertEquals(null, shadowOf(app).nextStartedService)
        waitUntil { monitoring.state.value == OSTMonitoringRuntimeState.Inactive }
    }

    /** [intent] sent to its receiver arms activity recognition again, whose pending intent a reboot or an update leaves gone. */
    private fun receiverRegistersActivityRecognitionAgain(intent: Intent) {
        // Enables monitoring first, so activity recognition has been registered once before its
        // pending intent is cancelled.
        enable()
        val transitions = Intent(app, OSTActivityTransitionReceiver::class.java).setAction("ACTION_ACTIVITY_RECOGNITION_TRANSITION")
        // Cancelling the matching pending intent mimics it being lost. A match needs the same
        // request code, action and component.
        PendingIntent.getBroadcast(app, 3, transitions, PendingIntent.FLAG_MUTABLE).cancel()
        app.sendBroadcast(intent)
        // FLAG_NO_CREATE returns null until a matching pending intent exists again, so this waits
        // for the receiver to re-register.
        waitUntil { PendingIntent.getBroadcast(app, 3, transitions, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE) != null }
    }

    @Test
    fun afterABootTheReceiverRegistersActivityRecognitionAgainAndMarksTheStepCounterForRebaseline() {
        receiverRegistersActivityRecognitionAgain(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, OSTBootCompletedReceiver::class.java))
        // After a boot the receiver must also set the pending-rebaseline flag for the step
        // counter.
        assertTrue(KoinInstance.koin.get<PreferenceManager>().stepCounterPendingRebootRebaseline)
    }

    @Test
    fun afterAnAppUpdateTheReceiverRegistersActivityRecognitionAgain() =
        receiverRegistersActivityRecognitionAgain(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setClass(app, OSTPackageReplacedReceiver::class.java))

    @Test
    fun theHealthCheckAlarmFindsAWorkerGoneAndSchedulesItAgain() {
        enable()
        val workManager = WorkManager.getInstance(app)
        // Cancels the heartbeat work to make it disappear, and result.get() blocks until the
        // cancel is applied.
        workManager.cancelUniqueWork(HEARTBEAT_WORK_TAG).result.get()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single() asserts that exactly one alarm is scheduled, and firing it runs the health
        // check now.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        waitUntil { workManager.getWorkInfosByTag(HEARTBEAT_WORK_TAG).get().any { it.state == WorkInfo.State.ENQUEUED } }
    }

    @Test
    fun dismissingANonDismissibleNotificationPostsItAgain() {
        val monitoring = enable()
        val service = runStartedService()
        // Waits for the notification to carry a delete intent, which is how a swipe is reported
        // back.
        waitUntil { postedNotification()?.deleteIntent != null }
        // The default setup makes the notification non-dismissible.
        assertFalse(monitoring.isMonitoringNotificationDismissible())

        // The user swipes it away: the system removes it and sends its delete intent.
        val deleteIntent = postedNotification()!!.deleteIntent
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1235)
        // Firing the delete intent is what the system does after a swipe.
        deleteIntent.send()
        var update: Intent? = null
        // Each pass drains the started-service intents, and the elvis keeps an update found
        // earlier so later empty passes do not lose it.
        waitUntil { update = update ?: generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == OSTAlwaysOnForegroundService.ACTION_UPDATE_NOTIFICATION }; update != null }
        // The update intent goes to the already running service as start 2, which must post the
        // notification again.
        service.withIntent(update).startCommand(0, 2)
        waitUntil { postedNotification() != null }
    }
}
