/*
 * Robolectric tests of OneStep.initialize. With a gyroscope, it publishes one handle, applies the
 * additionalConfig settings and refuses a second call. Without one, it fails and publishes
 * nothing. Each test resets the process-wide handle and Koin afterwards.
 */
package co.quaneno.android.core

import android.hardware.Sensor
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.platform.SdkFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneStepInitializeTest {
    @After
    fun tearDown() = CoreTestSupport.reset()

    @Test
    fun initializePublishesOneHandleAndAppliesTheSettings() {
        // Without this sensor, initialize fails with NoGyroscope, as the second test shows.
        CoreTestSupport.addSensor(Sensor.TYPE_GYROSCOPE)
        val first = OneStep.initialize(CoreTestSupport.app, onAuthLost = {}) {
            // This URL is only read back from PreferenceManager below.
            additionalConfig["OSTEnv"] = "http://127.0.0.1:9/api/"
            additionalConfig["Logging"] = true
            additionalConfig["EnableStsManualReport"] = true
        }

        val handle = (first as OSTResult.Success).data
        assertSame(handle, (OneStep.getInstance() as OSTResult.Success).data)
        val prefs = KoinInstance.koin.get<PreferenceManager>()
        assertEquals("http://127.0.0.1:9/api/", prefs.customEndPoint)
        assertTrue(prefs.enableLogcatLogs)
        assertTrue(SdkFlags.stsManualReportEnabled)
        // The handle from the first call is still in place, so this call reports
        // AlreadyInitialized.
        val second = OneStep.initialize(CoreTestSupport.app, onAuthLost = {})
        assertEquals(OSTError.Type.AlreadyInitialized, (second as OSTResult.Error).cause.type)
    }

    @Test
    fun withoutAGyroscopeInitializeRefusesAndPublishesNothing() {
        // No gyroscope was added in this test, so the gyroscope check fails.
        val result = OneStep.initialize(CoreTestSupport.app, onAuthLost = {})

        assertEquals(OSTError.Type.NoGyroscope, (result as OSTResult.Error).cause.type)
        assertEquals(OSTError.Type.NotInitialized, (OneStep.getInstance() as OSTResult.Error).cause.type)
    }
}
