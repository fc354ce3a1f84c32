package co.quaneno.android.core

import android.app.Application
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.insights.Insights
import co.quaneno.android.core.monitoring.Monitoring
import co.quaneno.android.core.motionLab.MotionLab
import co.quaneno.android.core.platform.sdkInternal
import co.quaneno.android.core.platform.SdkStateHolder
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * OneStep SDK - Main Entry Point
 * 
 * ## Quick Start
 * 
 * ```kotlin
 * // 1. Initialize in Application.onCreate()
 * class MyApp : Application() {
 *     override fun onCreate() {
 *         super.onCreate()
 *         OneStep.initialize(this, clientToken)
 *     }
 * }
 * 
 * // 2. Identify user after login
 * lifecycleScope.launch {
 *     OneStep.identify(userId)
 * }
 * ```
 * 
 * @see OSTResult for error handling
 */
object OneStep {
    
    /**
     * Initializes the SDK.
     * Call this in Application.onCreate().
     * 
     * @param application Android Application
     * @param clientToken Optional client token
     * @param config SDK configuration
     */
    fun initialize(application: Application, clientToken: String? = null, config: OSTConfiguration = OSTConfiguration()) {
        // Ensure Koin is initialized before SdkInternal
        KoinInstance.ensureKoinInitialized(application.applicationContext, "OneStep.initialize")
        // Must run after the Koin check above. clientToken may be null here, since identify and
        // connect-style calls can supply a token later.
        sdkInternal.initialize(application, clientToken, config)
    }
    
    /**
     * Identifies the current user for SDK operations.
     * 
     * @param userId Unique user identifier from your authentication system.
     * @param identityVerification Optional identity verification token.
     * @param userAttributes Optional user attributes.
     * @param clientToken Optional client token.
     */
    suspend fun identify(
        userId: String,
        identityVerification: String? = null,
        userAttributes: OSTUserAttributes? = null,
        clientToken: String? = null
    ): OSTResult<Unit> {
        // Arguments are passed by position, and clientToken comes before userAttributes here, the
        // reverse of this function's own parameter order. Keep this call aligned with
        // sdkInternal.identify's order when adding or moving parameters.
        return sdkInternal.identify(userId, identityVerification, clientToken,userAttributes)
    }

    /**
     * Connects as a OneStep clinician for the given user.
     */
    suspend fun connectAsOneStepClinician(
        userId: String,
        jwt: String
    ): OSTResult<Unit> {
        // Suspends until the connection finishes and reports the outcome through OSTResult rather
        // than throwing.
        return sdkInternal.connectAsOneStepClinician(userId, jwt)
    }
    
    /**
     * Logs out the current user.
     */
    fun logout() = sdkInternal.logout()
    
    /**
     * Current SDK state.
     * 
     * Example usage in an Activity or Fragment:
     * ```kotlin
     * lifecycleScope.launch {
     *     repeatOnLifecycle(Lifecycle.State.STARTED) {
     *         OneStep.state.collect { state ->
     *             Log.d("SDK", "SDK state changed to: $state")
     *         }
     *     }
     * }
     * ```
     */
    val state: StateFlow<OSTState> get() = SdkStateHolder.state
    
    /**
     * SDK events stream.
     */
    val events: SharedFlow<OSTEvent> get() = SdkStateHolder.events
    
    /**
     * Manually triggers a sync.
     */
    fun sync() = sdkInternal.sync()

    /**
     * Updates the user attributes.
     */
    fun updateUserAttributes(userAttributes: OSTUserAttributes) = sdkInternal.updateUserAttributes(userAttributes)

    /**
     * Updates the push notification token.
     */
    fun updatePushToken(token: String) = sdkInternal.updatePushToken(token)
    
    /**
     * Handles a push notification payload from an external source (e.g. Firebase Cloud Messaging).
     * 
     * @param payload The data payload from the push notification
     * @return the result reported by the SDK for this payload
     */
    fun handleNotification(payload: Map<String, String>): Boolean = sdkInternal.handleNotification(payload)
    
    /**
     * Feature APIs.
     */
    val motionLab: MotionLab get() = sdkInternal.motionLab
    /**
     * Like motionLab, these getters read sdkInternal on every access instead of keeping their own
     * reference, so callers get whatever instance sdkInternal exposes at that moment.
     */
    val monitoring: Monitoring get() = sdkInternal.monitoring
    val insights: Insights get() = sdkInternal.insights
}
