/*
 * Robolectric end-to-end test of background recording. A one-minute test recording is fed
 * simulated walking acceleration and uploaded to the stub server's v1 background store under
 * enhanced sync. It is then synced back and checked both raw and averaged by hour.
 */
package co.quaneno.android.core.external

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.TimeRangeSlicer
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.v1

@RunWith(RobolectricTestRunner::class)
class BackgroundV17Test : V17Test() {
    @Test
    fun aBackgroundWalkIsUploadedThenReadBackAndAveragedByHour() {
        V17TestSupport.build(server) { setSyncConfigurations(OSTSyncConfigurations.Enhanced) }
        val acceleration = V17TestSupport.addSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        val sensors = shadowOf(V17TestSupport.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)

        OneStep.testBackgroundRecording()
        // Walking data is sent only after the recording has registered a sensor listener, since
        // earlier events would reach no one.
        V17TestSupport.waitUntil { sensors.listeners.isNotEmpty() }
        V17TestSupport.walk(acceleration, seconds = 60)
        // the test recording lasts a minute; with enhanced sync its sample is uploaded once stored
        V17TestSupport.waitUntil(90_000) { server.v1.background.values.any { it.isNotEmpty() } }
        // Records are read back only after this sync.
        OneStep.sync()

        V17TestSupport.waitUntil { runBlocking { OneStep.rawBackgroundRecords() }.isNotEmpty() }
        // The 60-second walk is expected to give 120 steps. Its single hourly bucket should then
        // show a cadence of 120, within 0.5, which is 120 steps in one minute.
        assertEquals(120f, runBlocking { OneStep.rawBackgroundRecords() }.single().params[OSTParamName.WALKING_STEPS])
        val hours = runBlocking { OneStep.aggregateBackgroundRecords(AggregatedTimedDataRequest(TimeRangeSlicer.HOUR)) }
        assertEquals(120f, hours.single().params[OSTParamName.WALKING_CADENCE]!!, 0.5f)
    }
}
