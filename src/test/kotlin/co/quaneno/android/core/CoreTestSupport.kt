package co.quaneno.android.core

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.motionLab.OSTMotionLab
import co.quaneno.android.core.motionLab.OSTUserInputMetaDataScope
import co.quaneno.android.core.motionLab.getMotionLab
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import stubs.server.StubServer
import stubs.server.StubSettings

/** What the host app does for the core SDK in these tests, plus the process reset a new test needs. */
object CoreTestSupport {
    const val API_KEY = "test-api-key"

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun addSensor(type: Int) {
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type))
    }

    fun startServer(): StubServer = StubServer(StubSettings(setOf(API_KEY))).start()

    /** Initializes the SDK against [server] on a device with a gyroscope, as a host app would. */
    fun initialize(server: StubServer, onAuthLost: (OSTError) -> Unit = {}): OneStep {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        addSensor(Sensor.TYPE_GYROSCOPE)
        val result = OneStep.initialize(app, onAuthLost) { additionalConfig["OSTEnv"] = server.baseUrl }
        return (result as OSTResult.Success).data
    }

    fun identify(oneStep: OneStep, customerPatientId: String = "patient-1"): OSTPatientId =
        (runBlocking { oneStep.setPatient(API_KEY, customerPatientId, null) } as OSTResult.Success).data

    /**
     * Records a walk with [lab]: [stepsPerSecond] acceleration peaks a second over [dataSeconds] of sensor time at 50 Hz,
     * while at least [wallMillis] pass between start and stop.
     */
    fun recordWalk(
        lab: OSTMotionLab,
        dataSeconds: Int = 20,
        stepsPerSecond: Int = 2,
        wallMillis: Long = 2_600,
        metadata: (OSTUserInputMetaDataScope.() -> Unit)? = null,
    ) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val types = listOf(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER)
        types.filter { sensors.getDefaultSensor(it) == null }.forEach(::addSensor)
        check(await { lab.start(OSTActivityType.WALK, userInputMetadata = metadata) } is OSTResult.Success)
        val started = System.currentTimeMillis()
        for (i in 0 until dataSeconds * 50) {
            val bump = (2 * sin(2 * PI * stepsPerSecond * i * 0.02)).toFloat()
            for ((type, z) in types.zip(listOf(bump, 9.81f + bump))) {
                shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(floatArrayOf(0f, 0f, z))
                        .setTimestamp(1_000_000_000L + i * 20_000_000L).build(),
                )
            }
        }
        Thread.sleep((wallMillis - (System.currentTimeMillis() - started)).coerceAtLeast(0))
        check(await { lab.stop() } is OSTResult.Success)
    }

    /** Waits, letting the main looper run, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(30_000) { block() } }

    /** The SDK keeps one handle and one Koin per process; a new test starts from none. */
    fun reset() {
        OneStep.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(OneStep.Companion, null)
        KoinInstance::class.java.getDeclaredField("_koinApp").apply { isAccessible = true }
            .also { field -> (field.get(KoinInstance) as? org.koin.core.KoinApplication)?.close(); field.set(KoinInstance, null) }
    }
}

/** A test that starts its own server, initializes the SDK against it and identifies a patient, whose Motion Lab it uses. */
abstract class IdentifiedLabTest {
    protected lateinit var server: StubServer
    protected lateinit var patientId: String
    protected lateinit var lab: OSTMotionLab

    @Before
    fun setUp() {
        server = CoreTestSupport.startServer()
        val oneStep = CoreTestSupport.initialize(server)
        patientId = CoreTestSupport.identify(oneStep).value
        lab = (oneStep.getMotionLab() as OSTResult.Success).data
    }

    @After
    fun tearDown() {
        server.stop()
        CoreTestSupport.reset()
    }
}
