/*
 * Covers sign-in and sign-out of the 1.7 core. A key the server lists yields Success with the
 * distinct id, while an unlisted key yields Error and leaves the SDK uninitialised. A user token
 * from a session opened on the server is accepted. Disconnect tells the server, drops the SDK's
 * own Koin and leaves a host app's global Koin running.
 */
package co.quaneno.android.core.external

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.internal.di.KoinInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneStepV17Test : V17Test() {
    @Test
    fun buildWithAListedKeyInitializesTheSdk() {
        val result = V17TestSupport.build(server)

        assertEquals(OSTInitResult.Success("patient-1"), result)
        assertTrue(OneStep.isInitialized())
        assertEquals("patient-1", server.state.patients.values.single().distinctId)
    }

    @Test
    fun buildWithAnUnlistedKeyReportsAnError() {
        // startServer only lists API_KEY, so any other key is refused.
        val result = V17TestSupport.build(server, apiKey = "not-a-customer")

        assertTrue(result is OSTInitResult.Error)
        assertEquals(false, OneStep.isInitialized())
    }

    @Test
    fun buildAsAUserSignsInWithTheUsersToken() {
        // Opens a server session for a separate clinician patient under the same key, and the
        // builder receives its token through the lambda.
        val clinicianSession = server.state.openSession(server.state.patientFor(V17TestSupport.API_KEY, "clinician"))

        val result = V17TestSupport.build(server, userToken = { clinicianSession })

        assertEquals(OSTInitResult.Success("patient-1"), result)
        assertTrue(server.state.patients.values.any { it.distinctId == "patient-1" })
    }

    @Test
    fun disconnectEndsTheSessionAndLeavesTheHostsKoinAlone() {
        // A host Koin is started in the global context first, so the test can show that the SDK
        // keeps its own.
        startKoin { modules(module { single { "host" } }) }
        try {
            V17TestSupport.build(server)

            OneStep.disconnect()

            // Disconnect is asynchronous, so the test waits for both the server call and the SDK's
            // private Koin reference to be cleared.
            V17TestSupport.waitUntil { "POST /api/sdk/v1/auth/disconnect/" in server.requests && sdkKoin() == null }
            assertFalse(OneStep.isInitialized())
            assertEquals("host", GlobalContext.get().get<String>())
        } finally {
            // Stopping the host Koin in finally keeps the global context from leaking into the
            // next test.
            stopKoin()
        }
    }

    /**
     * Reads KoinInstance's private _koinApp by reflection, where null means the SDK's Koin is
     * closed.
     */
    private fun sdkKoin(): Any? = KoinInstance::class.java.getDeclaredField("_koinApp").apply { isAccessible = true }.get(KoinInstance)
}
