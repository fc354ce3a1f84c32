package co.quaneno.android.core.external

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneStepV17Test {
    private val server = V17TestSupport.startServer()

    @After
    fun tearDown() {
        V17TestSupport.reset()
        server.stop()
    }

    @Test
    fun buildWithAListedKeyInitializesTheSdk() {
        val result = V17TestSupport.build(server)

        assertEquals(OSTInitResult.Success("patient-1"), result)
        assertTrue(OneStep.isInitialized())
        assertEquals("patient-1", server.state.patients.values.single().distinctId)
    }

    @Test
    fun buildWithAnUnlistedKeyReportsAnError() {
        val result = V17TestSupport.build(server, apiKey = "not-a-customer")

        assertTrue(result is OSTInitResult.Error)
        assertEquals(false, OneStep.isInitialized())
    }
}
