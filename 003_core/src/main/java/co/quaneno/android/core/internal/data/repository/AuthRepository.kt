package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse

/**
 * Authentication operations.
 */
interface AuthRepository {
    fun isRegistered(): Boolean

    /** The authenticated customer user ID, or null. */
    fun getAuthenticatedCustomerUserId(): String?

    /** The authenticated user UUID, or null. */
    fun getAuthenticatedUserUUID(): String?

    /** The authenticated device UUID, or null. */
    fun getAuthenticatedDeviceUUID(): String?

    suspend fun authenticate(
        appId: String,
        distinctId: String,
        apiKey: String,
        identityVerification: String? = null
    ): OSTInitResult

    /** Authenticates as a user with the given JWT. */
    suspend fun authenticateAsUser(
        distinctId: String,
        jwt: String
    ): OSTInitResult

    /**
     * The outcome comes back as an ApiResponse; callers check for Failure.
     */
    suspend fun updateProfile(userAttributes: OSTUserAttributes): ApiResponse<Unit>

    /**
     * analyticsProps defaults to empty, so device info can be updated without extra properties.
     */
    suspend fun updateDeviceInfo(analyticsProps: Map<String, Any> = emptyMap())

    /**
     * The disconnect outcome is reported as an ApiResponse for the caller to inspect.
     */
    suspend fun disconnect(): ApiResponse<Unit>
}

/**
 * Keys used by buildConnectAnalyticsProps for the host app's version.
 */
internal const val APP_VERSION_CODE = "app_version_code"

internal const val APP_VERSION_NAME = "app_version_name"
