package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse

internal interface AuthRepository {
    /**
     * Implementations report whether a usable session exists. Callers should check this before
     * making authenticated requests.
     */
    fun isRegistered(): Boolean
    val authenticatedCustomerUserId: String?
    val authenticatedUserUUID: String?
    val authenticatedDeviceUUID: String?

    suspend fun authenticate(
        appId: String,
        distinctId: String,
        apiKey: String,
        identityVerification: String? = null,
    ): OSTInitResult

    /**
     * Authenticates with a caller-supplied token instead of app credentials. Success reports the
     * distinct id instead of a patient UUID.
     */
    suspend fun authenticateAsUser(distinctId: String, jwt: String): OSTInitResult

    /**
     * The response is returned as-is, so callers handle failures themselves.
     */
    suspend fun updateProfile(userAttributes: OSTUserAttributes): ApiResponse<Unit>

    /**
     * Sends the following device data:
     * - app version
     * - OS version
     * - if location permission is enabled
     * - if activity permission is enabled
     * - if battery optimization is ignored
     * - if notifications permission is enabled
     * - background monitoring opt-in
     * - last in-app seen time
     * - firebase token
     */
    suspend fun updateDeviceInfo()
}
