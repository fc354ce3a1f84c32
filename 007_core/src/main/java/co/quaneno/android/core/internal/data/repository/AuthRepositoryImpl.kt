/*
 * Connects this device to the backend and keeps the resulting credentials in PreferenceManager.
 * auth builds a connect request from the caller's IDs, the device ID and an optional HMAC. On
 * success, register stores the returned token and UUIDs, and isRegistered and the authenticated
 * getters just read those preferences back. Failures from connect or updateProfile are logged as
 * warnings rather than thrown, so a caller sees a failed auth only as false and a failed profile
 * update not at all.
 */
package co.quaneno.android.core.internal.data.repository

import android.content.Context

import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.generateHmac

import org.jetbrains.annotations.VisibleForTesting
import org.koin.core.component.KoinComponent

internal class AuthRepositoryImpl(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val remoteDateSource: RemoteDataSource,
    private val logger: LogHandler,
    private val deviceInfoProvider: DeviceInfoProvider,
) : AuthRepository, KoinComponent {

    companion object {
        private const val TAG = "AuthRepositoryImpl"

        /**
         * These constants are log message texts; the error ones are used as prefixes before the
         * server's error message.
         */
        @VisibleForTesting
        const val UPDATE_SUCCESS_MESSAGE = "Update profile success"
        const val UPDATE_ERROR_MESSAGE = "Update profile error"
        const val SDK_CONNECT_ERROR = "SDK connect error"
    }

    private fun register(
        apiToken: String, deviceId: String, userId: String, userOneStepId: String
    ) {
        logger.i(
            TAG, "register", mapOf(
                "deviceId" to deviceId,
                "userId" to userId,
                "userOneStepId" to userOneStepId,
            )
        )

        // All four values are written together on each successful connect, overwriting any earlier
        // registration; nothing here clears them.
        with(preferenceManager) {
            this.apiToken = apiToken
            this.deviceUuid = deviceId
            this.customerUserId = userId
            this.userUuid = userOneStepId
        }
    }

    /**
     * Depends on the token alone: a null or blank token means unregistered even if the UUID
     * preferences still hold values.
     */
    override val isRegistered: Boolean
        get() = !preferenceManager.apiToken.isNullOrBlank()

    override val authenticatedCustomerUserId: String?
        get() = preferenceManager.customerUserId

    override val authenticatedUserUUID: String?
        get() = preferenceManager.userUuid

    override val authenticatedDeviceUUID: String?
        get() = preferenceManager.deviceUuid

    override suspend fun auth(
        appId: String,
        distinctId: String,
        apiKey: String,
        identityVerification: String?
    ): Boolean {
        val request = ConnectV2Request(
            appId = appId,
            apiKey = apiKey,
            externalId = distinctId,
            agentUuid = deviceInfoProvider.getDeviceId(context),
            emailHmac = identityVerification?.let { generateHmac(it, distinctId) },
        )
        return when (val response = remoteDateSource.connect(request)) {
            is ApiResponse.Success -> {
                val responseValue = response.value
                // The device UUID stored is the agentUuid the server returns, not necessarily the
                // local device ID sent in the request, while userId is the caller's distinctId and
                // not taken from the response.
                register(
                    apiToken = responseValue.apiToken,
                    deviceId = responseValue.agentUuid,
                    userId = distinctId,
                    userOneStepId = responseValue.patientUuid
                )

                true
            }

            is ApiResponse.Failure -> {
                // No preferences are touched on failure, so an earlier registration stays in place
                // and isRegistered keeps its old value.
                logger.w(
                    TAG,
                    "$SDK_CONNECT_ERROR: ${response.error.message}"
                )
                false
            }
        }
    }

    override suspend fun updateProfile(userAttributes: UserAttributes) {
        val request = NetworkUpdateProfile.fromUserAttributes(userAttributes)

        when (val response = remoteDateSource.updateProfile(request)) {
            is ApiResponse.Success -> {
                logger.d(TAG, UPDATE_SUCCESS_MESSAGE)
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "$UPDATE_ERROR_MESSAGE: ${response.error.message}")
            }
        }
    }
}
