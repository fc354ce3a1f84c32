/*
 * Declares the authentication contract. authenticate exchanges a distinct id and client token,
 * with an optional identity verification value, for a patient id wrapped in OSTResult. The
 * profile, metadata and logout calls are suspend functions that return ApiResponse. The
 * authenticated ids and the stored client token are nullable read-only properties.
 */
package co.quaneno.android.core.platform.auth

import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse

interface AuthRepository {
    val authenticatedCustomerId: String?
    val authenticatedAgentId: String?
    val authenticatedPatientId: String?
    val authenticatedOrgId: String?

    suspend fun authenticate(
        distinctId: String,
        clientToken: String,
        identityVerification: String? = null,
    ): OSTResult<OSTPatientId>

    /**
     * Not a suspend function, unlike the remote calls, and it takes a patient id the caller
     * already holds.
     */
    fun persistEnrolledPatientIdentity(patientId: OSTPatientId)
    suspend fun updateUserInfo(
        patientId: OSTPatientId,
        userAttributes: OSTUserAttributes
    ): ApiResponse<Unit>

    suspend fun getUserInfo(
        patientId: OSTPatientId
    ): ApiResponse<OSTUserAttributes>

    suspend fun updateCustomMetadata(
        patientId: OSTPatientId,
        metadata: Map<String, Any?>
    ): ApiResponse<Map<String, Any?>>

    /**
     * Returns Unit rather than an ApiResponse, so callers get no result from it; analyticsProps
     * defaults to an empty map.
     */
    suspend fun updateDeviceInfo(analyticsProps: Map<String, Any?> = emptyMap())

    suspend fun logout(): ApiResponse<Unit>

    fun clearUserInfo()

    val storedClientToken: String?
}
