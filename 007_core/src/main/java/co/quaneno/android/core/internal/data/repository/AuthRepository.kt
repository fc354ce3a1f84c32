package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.UserAttributes

/**
 * auth returns false on a failed connect response instead of throwing. updateProfile reports a
 * failure only through logging and gives the caller no result.
 */
internal interface AuthRepository {
    /**
     * Indicates if device is registered with OneStep server
     */
    val isRegistered: Boolean

    /**
     * Get stored CustomerUserId or null if the device is not registered
     */
    val authenticatedCustomerUserId: String?

    /**
     * Get stored UserUUID or null if the device is not registered
     */
    val authenticatedUserUUID: String?

    /**
     * Get stored DeviceUUID or null if the device is not registered
     */
    val authenticatedDeviceUUID: String?

    /**
     * Register OneStep server with user and device IDs
     */
    suspend fun auth(
        appId: String,
        distinctId: String,
        apiKey: String,
        identityVerification: String? = null
    ): Boolean

    /**
     * Update OneStep user profile attributes
     */
    suspend fun updateProfile(userAttributes: UserAttributes)
}
