/*
 * Declares the full set of SDK operations behind one interface: initialize, identity through
 * identify, connectAsOneStepClinician and logout, observation through state and event flows, push
 * token and notification handling, sync, attribute updates, and accessors for the MotionLab,
 * Monitoring and Insights modules. The identity calls suspend and report their outcome as
 * OSTResult<Unit>.
 */
package co.quaneno.android.core.platform

import android.app.Application
import co.quaneno.android.core.OSTConfiguration
import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.insights.Insights
import co.quaneno.android.core.monitoring.Monitoring
import co.quaneno.android.core.motionLab.MotionLab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Full capability interface.
 */
interface SdkInternal {
    fun initialize(application: Application, clientToken: String?, config: OSTConfiguration)
    /**
     * clientToken and userAttributes default to null, so callers may pass only userId and
     * identityVerification.
     */
    suspend fun identify(
        userId: String,
        identityVerification: String?,
        clientToken: String? = null,
        userAttributes: OSTUserAttributes? = null,
    ): OSTResult<Unit>
    /**
     * OneStep clinician assignment, authorized by [jwt].
     */
    suspend fun connectAsOneStepClinician(userId: String, jwt: String): OSTResult<Unit>
    fun logout()
    fun getState(): StateFlow<OSTState>
    fun getEvents(): Flow<OSTEvent>
    fun updatePushToken(token: String)
    fun handleNotification(payload: Map<String, String>): Boolean
    fun sync()

    fun updateUserAttributes(userAttributes: OSTUserAttributes)

    /** MotionLab capability. */
    fun getMotionLab(): MotionLab
    fun getMonitoring(): Monitoring
    fun getInsights(): Insights
}
