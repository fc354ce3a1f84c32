/*
 * Connects the SDK to the backend and keeps the resulting session in PreferenceManager, then
 * reports device state through the same remote data source. authenticate builds a request with the
 * device id and passes a successful response to register, which stores the token and every id.
 * authenticateAsUser takes a narrower path: a successful response reaches registerAsUser, which
 * stores only the token and the distinct id. The getters and isRegistered read those stored values
 * back, so they reflect whichever connect flow succeeded last. Both connect methods turn failures
 * into OSTInitResult.Error with a fallback message when the error has none.
 */
package co.quaneno.android.core.internal.data.repository

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.UTC
import co.quaneno.android.core.internal.utils.toStringFormat
import java.util.Date
import org.jetbrains.annotations.VisibleForTesting

internal class AuthRepositoryImpl(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val remoteDateSource: RemoteDataSource,
    private val logger: OSTLogHandler,
    private val deviceInfoProvider: DeviceInfoProvider
) : AuthRepository, OSTCoreKoinComponent {

    /**
     * A null or blank stored token both count as not registered, so only a non-blank token set by
     * a connect flow returns true.
     */
    override fun isRegistered(): Boolean {
        return preferenceManager.apiToken?.isNotBlank() ?: false
    }

    override val authenticatedCustomerUserId: String?
        get() = preferenceManager.customerDistinctId

    override val authenticatedUserUUID: String?
        get() = preferenceManager.patientId

    override val authenticatedDeviceUUID: String?
        get() = preferenceManager.deviceId

    override suspend fun authenticateAsUser(distinctId: String, jwt: String): OSTInitResult {
        // The jwt is stored before connectAsClinician is called. On success registerAsUser
        // replaces it with the returned token; on failure the jwt remains stored.
        preferenceManager.apiToken = jwt
        return when (val connectResponse = remoteDateSource.connectAsClinician(distinctId)) {
            is ApiResponse.Success -> {
                val connectionData = connectResponse.value
                registerAsUser(
                    apiToken = connectionData.apiToken,
                    customerDistinctId = distinctId
                )
                // Success carries the caller's distinctId, whereas authenticate reports the
                // patient uuid returned by the server.
                OSTInitResult.Success(distinctId)
            }

            is ApiResponse.Failure -> {
                logger.w(
                    TAG,
                    "SDK connect error, code: ${connectResponse.errorCode}, message: ${connectResponse.error.message}"
                )

                OSTInitResult.Error(connectResponse.error.message ?: "SDK connect error")
            }
        }
    }

    override suspend fun authenticate(
        appId: String,
        distinctId: String,
        apiKey: String,
        identityVerification: String?
    ): OSTInitResult {
        val connectV2Request = ConnectV2Request(
            appId = appId,
            appApiKey = apiKey,
            customerId = distinctId,
            deviceId = deviceInfoProvider.getDeviceId(context),
            identityVerification = identityVerification,
        )
        return when (val connectResponse = remoteDateSource.connect(connectV2Request)) {
            is ApiResponse.Success -> {
                val connectionData = connectResponse.value
                register(
                    apiToken = connectionData.apiToken,
                    deviceId = connectionData.agentUuid,
                    customerDistinctId = distinctId,
                    patientId = connectionData.patientUuid,
                    workspaceId = connectionData.workspaceUUid,
                    orgId = connectionData.orgUuid,
                )
                // The result carries the server's patient uuid, which is also what
                // authenticatedUserUUID returns afterwards.
                OSTInitResult.Success(connectionData.patientUuid)
            }

            is ApiResponse.Failure -> {
                logger.w(
                    TAG,
                    "SDK connect error, code: ${connectResponse.errorCode}, message: ${connectResponse.error.message}"
                )

                OSTInitResult.Error(connectResponse.error.message ?: "SDK connect error")
            }
        }
    }

    /**
     * The response is returned unchanged in both branches; the branches differ only in which log
     * line they write.
     */
    override suspend fun updateProfile(userAttributes: OSTUserAttributes): ApiResponse<Unit> {
        val userData = NetworkUpdateProfile.fromUserAttributes(userAttributes)
        return when (val response = remoteDateSource.updateProfile(userData)) {
            is ApiResponse.Success -> {
                logger.d(TAG, UPDATE_SUCCESS_MESSAGE)
                response
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "$UPDATE_ERROR_MESSAGE: ${response.error.message}")
                response
            }
        }
    }

    override suspend fun updateDeviceInfo() {
        // Each granted permission or opt-in adds its own code, always in the same order. For
        // example, if only activity recognition and notifications are granted, the request carries
        // [8, 256]. If nothing is granted, it carries an empty list.
        val permissions = mutableListOf<Int>()

        if (deviceInfoProvider.permissionActivityRecognition(context)) {
            permissions.add(8) //activity hardcode 8 meaning activity
        }

        if (deviceInfoProvider.permissionAccessFineLocation(context)) {
            permissions.add(16) //location hardcode 16 meaning location
        }

        if (deviceInfoProvider.permissionIgnoreBatteryOptimizations(context)) {
            permissions.add(32) //batteryOptimization hardcode 32 meaning batteryOptimization
        }

        // This flag is read from stored preferences rather than from the device, unlike the other
        // four checks.
        if (preferenceManager.optInBackgroundMonitoring) {
            permissions.add(128) //background monitoring opt-in hardcode 128
        }

        if (deviceInfoProvider.permissionPostNotifications(context)) {
            permissions.add(256) //push permission hardcode 256
        }

        logger.d(TAG, "updateDeviceInfo")
        remoteDateSource.updateDeviceInfo(
            DeviceInfoRequest(
                appVersion = deviceInfoProvider.version,
                appVersionCode = deviceInfoProvider.versionCode,
                manufacturer = deviceInfoProvider.manufacturer,
                model = deviceInfoProvider.model,
                sdkVersion = deviceInfoProvider.sdkVersion,
                timezone = deviceInfoProvider.localeTimezone,
                permissions = permissions,
                consumerPackageName = preferenceManager.consumerPackageName,
                lastInappSeen = (preferenceManager.lastInappSeen.takeIf { it > 0 }
                    ?.let { Date(it).toStringFormat(timeZone = UTC) }),
                firebaseToken = preferenceManager.firebaseToken
            )
        )
    }

    private fun register(
        apiToken: String,
        deviceId: String,
        customerDistinctId: String,
        patientId: String,
        workspaceId: String? = null,
        orgId: String? = null,
    ) {
        // The log includes the ids but not the api token.
        logger.d(
            TAG, "register", mapOf(
                "deviceId" to deviceId,
                "customerDistinctId" to customerDistinctId,
                "patientId" to patientId
            )
        )

        // All six values are overwritten on each call. Omitting workspaceId or orgId therefore
        // clears any previously stored value.
        preferenceManager.apiToken = apiToken
        preferenceManager.deviceId = deviceId
        preferenceManager.customerDistinctId = customerDistinctId
        preferenceManager.patientId = patientId
        preferenceManager.workspaceId = workspaceId
        preferenceManager.orgId = orgId
    }

    private fun registerAsUser(apiToken: String, customerDistinctId: String) {
        logger.d(
            TAG, "register as user", mapOf(
                "customerDistinctId" to customerDistinctId
            )
        )

        // Only the token and the distinct id change. The device id, patient id, workspace and org
        // keep whatever an earlier register call stored.
        preferenceManager.apiToken = apiToken
        preferenceManager.customerDistinctId = customerDistinctId
    }

    companion object {
        /**
         * If simpleName is null, the literal class name is used instead, so log lines always carry
         * a tag.
         */
        private val TAG = AuthRepositoryImpl::class.simpleName ?: "AuthRepositoryImpl"

        @VisibleForTesting
        internal const val UPDATE_SUCCESS_MESSAGE = "Update profile success"
        internal const val UPDATE_ERROR_MESSAGE = "Update profile error"
        internal const val SDK_CONNECT_ERROR = "SDK connect error"
    }
}
