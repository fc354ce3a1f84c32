/*
 * Drives the pedometer path of the 1.7 core. Step counter events become walking bouts and a daily
 * total, which a periodic WorkManager job uploads and the SDK also aggregates locally. Play
 * services are shadowed as available so step recording can run. The periodic work is forced to run
 * rather than waiting for its schedule.
 */
package co.quaneno.android.core.external

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import stubs.server.v1

/** The device's Play services, which the step recording needs. */
@Implements(GooglePlayServicesUtil::class)
class PlayServicesPresent {
    companion object {
        /**
         * Robolectric calls this in place of the real static method, and the instrumentedPackages
         * entry below is what lets it intercept the gms class.
         */
        @JvmStatic @Implementation
        fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPresent::class], instrumentedPackages = ["com.google.android.gms.common"])
class StepsV17Test : V17Test() {
    @Test
    fun stepsThePhoneCountedBecomeWalkingBoutsUploadedWithTheirDailyTotal() {
        V17TestSupport.build(server) { setPedometerIntegrationEnabled(true) }
        val counter = V17TestSupport.addSensor(Sensor.TYPE_STEP_COUNTER)
        val sensors = shadowOf(V17TestSupport.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        shadowOf(V17TestSupport.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // Telling the SDK about the grant leads to a step listener, and the wait confirms one is
        // registered before any event is sent.
        OneStep.onPermissionGranted(Manifest.permission.ACTIVITY_RECOGNITION, true)
        V17TestSupport.waitUntil { sensors.listeners.isNotEmpty() }

        // Counter readings are cumulative, so 1000 then 1100 is 100 steps, the total asserted
        // below.
        listOf(1000f, 1100f).forEach {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(it)).build())
        }
        // Sleeps until 100 ms past the next whole minute. For example, at 45 000 ms into the
        // minute it sleeps 15 100 ms.
        Thread.sleep(60_100 - System.currentTimeMillis() % 60_000) // the phone's step store serves whole minutes
        // single() requires exactly one request under this unique name.
        val work = WorkManager.getInstance(V17TestSupport.app).getWorkInfosForUniqueWork("unique-steps-work").get().single().id
        // The test driver marks the work's constraints and period delay as met, so it runs now on
        // the synchronous executor that build() set up.
        WorkManagerTestInitHelper.getTestDriver(V17TestSupport.app)!!.run { setAllConstraintsMet(work); setPeriodDelayMet(work) }

        V17TestSupport.waitUntil { server.v1.dailyHealth.isNotEmpty() }
        // The same 100 steps must appear as bouts on the server, as the daily health value, and in
        // the local daily aggregate.
        assertEquals(100, server.v1.walkingBouts.values.single().sumOf { it["steps"]!!.jsonPrimitive.int })
        assertEquals(100, server.v1.dailyHealth.values.single().single()["value"]!!.jsonPrimitive.int)
        assertEquals(100, runBlocking { OneStep.walkingBoutsService.getAggregatedDailySteps() }.single().totalSteps)
    }
}
