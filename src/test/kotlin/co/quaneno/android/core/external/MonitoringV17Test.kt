/*
 * Checks that background monitoring registration reports NO_PERMISSION and leaves monitoring
 * inactive until activity recognition and the health foreground-service permission are granted.
 * After that, registration succeeds, monitoring reports active and BackgroundOrchestratorService
 * is started.
 */
package co.quaneno.android.core.external

import android.Manifest
import co.quaneno.android.core.external.models.OSTBackgroundRegistrationResultCode
import co.quaneno.android.core.internal.background.BackgroundOrchestratorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitoringV17Test : V17Test() {
    @Test
    fun registrationNeedsTheActivityRecognitionPermissionThenStartsTheOrchestrator() {
        V17TestSupport.build(server) { setBackgroundMonitoringEnabled(true) }

        // Enabling monitoring in the builder is not enough, because without the permission
        // registration reports NO_PERMISSION.
        assertEquals(OSTBackgroundRegistrationResultCode.NO_PERMISSION, OneStep.registerBackgroundMonitoring().code)
        assertFalse(OneStep.isBackgroundMonitoringActive())

        shadowOf(V17TestSupport.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE_HEALTH)
        assertEquals(OSTBackgroundRegistrationResultCode.SUCCESS, OneStep.registerBackgroundMonitoring().code)
        assertTrue(OneStep.isBackgroundMonitoringActive())
        // nextStartedService pops the intent that registration queued, which shows it targets the
        // orchestrator.
        assertEquals(BackgroundOrchestratorService::class.java.name, shadowOf(V17TestSupport.app).nextStartedService.component!!.className)
    }
}
