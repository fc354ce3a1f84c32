/*
 * Declares the authentication contract: checking session state, reading the authenticated
 * customer, agent, patient and org identifiers, and authenticating with a client token or a
 * clinician JWT. It also covers pushing user and device info, logging out, clearing the local
 * session and reading the stored client token. The authenticate calls return OSTResult, while
 * user-info updates and logout return ApiResponse.
 */
package co.quaneno.android.core.platform.auth

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse

internal interface AuthRepository {

    fun isAuthenticated(): Boolean

    fun getAuthenticatedCustomerId(): String?
    fun getAuthenticatedAgentId(): String?
    fun getAuthenticatedPatientId(): String?
    fun getAuthenticatedOrgId(): String?
    suspend fun authenticate(distinctId: String, clientToken: String, identityVerification: String? = null): OSTResult<Unit>

    /**
     * Authenticates as a one.step clinician using a JWT.
     *
     * @param distinctId The patient identifier
     * @param jwt JWT token
     */
    suspend fun authenticateAsOneStepClinician(distinctId: String, jwt: String): OSTResult<Unit>

    suspend fun updateUserInfo(userAttributes: OSTUserAttributes): ApiResponse<Unit>
    suspend fun updateDeviceInfo(analyticsProps: Map<String, Any> = emptyMap())
    suspend fun logout(): ApiResponse<Unit>
    fun clearLocalSession()
    fun getStoredClientToken(): String?
}
