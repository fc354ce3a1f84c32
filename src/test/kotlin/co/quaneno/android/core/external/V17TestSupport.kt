package co.quaneno.android.core.external

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.internal.di.KoinInstance
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import stubs.server.StubServer
import stubs.server.StubSettings

/** What a host app does for the 1.7 core in these tests, plus the process reset a new test needs. */
object V17TestSupport {
    const val API_KEY = "v17-key"

    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun addSensor(type: Int): Sensor {
        val sensor = ShadowSensor.newInstance(type)
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(sensor)
        return sensor
    }

    /** [seconds] of walking at two steps a second: linear acceleration swinging ±3 m/s² once a second with some sideways noise, sampled at 50 Hz. */
    fun walk(sensor: Sensor, seconds: Int = 10) {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        for (i in 0..seconds * 50) {
            val a = (3 * sin(2 * PI * i / 50.0)).toFloat()
            sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(a, Random(i).nextFloat() / 5, 0f)).setTimestamp(i * 20_000_000L).build()
            )
        }
    }

    fun startServer(): StubServer = StubServer(StubSettings(setOf(API_KEY))).start()

    /** Builds the SDK against [server] on a device with a gyroscope and waits for the initialization callback. */
    fun build(
        server: StubServer,
        apiKey: String = API_KEY,
        userToken: (() -> String)? = null,
        configure: OneStep.Builder.() -> Unit = {},
    ): OSTInitResult {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        addSensor(Sensor.TYPE_GYROSCOPE)
        var result: OSTInitResult? = null
        OneStep.Builder(app, apiKey, "app-id", "patient-1", null)
            .setAdditionalConfigurations(mapOf("OSTEnv" to server.baseUrl))
            .setInitializationCallback { result = it }
            .apply(configure)
            .run { if (userToken == null) build() else buildAsUser(userToken) }
        waitUntil { result != null }
        return result!!
    }

    /** Waits, letting the main looper run, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The SDK keeps one core and one Koin per process; a new test starts from none. */
    fun reset() {
        OneStep::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        KoinInstance.close()
    }
}

/** A test of the 1.7 core with its own server, and the process reset after it. */
abstract class V17Test {
    protected val server = V17TestSupport.startServer()

    @After
    fun tearDown() {
        V17TestSupport.reset()
        server.stop()
    }
}
