/*
 * Manages the SDK session by calling the remote data source with credentials and saving the
 * returned token and identifiers in PreferenceManager, which the getters and isRegistered read
 * back. authenticate and authenticateAsUser each write the session fields through the private
 * register helpers only after a successful response. updateDeviceInfo builds a device snapshot
 * from DeviceInfoProvider and stored preferences, then records a heartbeat time once the server
 * accepts it. Failures returned as ApiResponse.Failure are logged and passed on as error results.
 */
package co.quaneno.android.core.internal.data.repository

import android.content.Context

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectAsClinicianResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.UTC
import co.quaneno.android.core.internal.utils.toStringFormat
import co.quaneno.android.core.internal.utils.PreferenceManager

import java.util.Date

import androidx.annotation.VisibleForTesting

/**
 * The context is used only to look up the device id and permission state through
 * DeviceInfoProvider.
 */
internal class AuthRepositoryImpl(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val remoteDateSource: RemoteDataSource,
    private val logger: OSTLogHandler,
    private val deviceInfoProvider: DeviceInfoProvider,
) : AuthRepository, OSTCoreKoinComponent {

    companion object {
        /**
         * simpleName can be null for anonymous or local classes, so the literal fallback keeps TAG
         * non-null.
         */
        private val TAG = AuthRepositoryImpl::class.simpleName ?: "AuthRepositoryImpl"

        @VisibleForTesting
        const val UPDATE_SUCCESS_MESSAGE = "Update profile success"
        const val UPDATE_ERROR_MESSAGE = "Update profile error"
        /**
         * Serves both as the log prefix and as the error text when a failure carries no message of
         * its own.
         */
        const val SDK_CONNECT_ERROR = "SDK connect error"
    }

    /**
     * Overwrites all six session fields together. A null workspaceId or orgId clears any value
     * already stored instead of keeping it. The log leaves out apiToken.
     */
    private fun register(
        apiToken: String,
        deviceId: String,
        customerDistinctId: String,
        patientId: String,
        workspaceId: String? = null,
        orgId: String? = null,
    ) {
        logger.d(TAG, "register", mapOf(
            "deviceId" to deviceId,
            "customerDistinctId" to customerDistinctId,
            "patientId" to patientId
        ))
        preferenceManager.apiToken = apiToken
        preferenceManager.deviceId = deviceId
        preferenceManager.customerDistinctId = customerDistinctId
        preferenceManager.patientId = patientId
        preferenceManager.workspaceId = workspaceId
        preferenceManager.orgId = orgId
    }

    /**
     * Writes only the token and distinct id, so deviceId, patientId, workspaceId and orgId keep
     * whatever an earlier register call stored.
     */
    private fun registerAsUser(apiToken: String, customerDistinctId: String) {
        logger.d(TAG, "register as user", mapOf("customerDistinctId" to customerDistinctId))
        preferenceManager.apiToken = apiToken
        preferenceManager.customerDistinctId = customerDistinctId
    }

    override fun isRegistered(): Boolean {
        // Any non-blank stored token counts as registered; null, "" and whitespace-only tokens do
        // not.
        return !preferenceManager.apiToken.isNullOrBlank()
    }

    override fun getAuthenticatedCustomerUserId(): String? {
        return preferenceManager.customerDistinctId
    }

    override fun getAuthenticatedUserUUID(): String? {
        return preferenceManager.patientId
    }

    override fun getAuthenticatedDeviceUUID(): String? {
        return preferenceManager.deviceId
    }

    override suspend fun authenticateAsUser(distinctId: String, jwt: String): OSTInitResult {
        // The jwt is stored first and is replaced by the returned apiToken only on success. A
        // failed call leaves the jwt in place, so isRegistered then returns true.
        preferenceManager.apiToken = jwt
        return when (val connection = remoteDateSource.connectAsClinician(distinctId)) {
            is ApiResponse.Success -> {
                val result: ConnectAsClinicianResponse = connection.value
                registerAsUser(result.apiToken, distinctId)
                // Success here carries the caller's distinct id, while authenticate's success
                // carries the server's patient UUID.
                OSTInitResult.Success(distinctId)
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "$SDK_CONNECT_ERROR, code: ${connection.errorCode}, message: ${connection.error.message}")
                OSTInitResult.Error(connection.error.message ?: SDK_CONNECT_ERROR)
            }
        }
    }

    override suspend fun authenticate(appId: String, distinctId: String, apiKey: String, identityVerification: String?): OSTInitResult {
        // Analytics are best effort. If building them throws, an empty map is sent so the connect
        // request still goes out.
        val analyticsProps = try {
            buildConnectAnalyticsProps()
        } catch (e: Exception) {
            logger.w(TAG, "Failed to build connect analytics props: ${e.message}")
            emptyMap()
        }
        val args = ConnectV2Request(
            distinctId = distinctId,
            deviceId = deviceInfoProvider.getDeviceId(context),
            orgUuid = appId,
            apiKey = apiKey,
            identityVerification = identityVerification,
            analyticsProps = analyticsProps,
        )
        // The caller's appId travels as orgUuid, and the device id comes from DeviceInfoProvider
        // rather than from preferences.
        return when (val connection = remoteDateSource.connect(args)) {
            is ApiResponse.Success -> {
                val result: ConnectV2Response = connection.value
                // The server's agentUuid is stored as deviceId, and the caller's distinctId is
                // stored as customerDistinctId. Nothing is persisted on failure.
                register(
                    apiToken = result.apiToken,
                    deviceId = result.agentUuid,
                    customerDistinctId = distinctId,
                    patientId = result.patientUuid,
                    workspaceId = result.workspaceUUid,
                    orgId = result.orgUuid
                )
                OSTInitResult.Success(result.patientUuid)
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "$SDK_CONNECT_ERROR, code: ${connection.errorCode}, message: ${connection.error.message}")
                OSTInitResult.Error(connection.error.message ?: SDK_CONNECT_ERROR)
            }
        }
    }

    /**
     * Each property is collected in its own try block, so a failing source drops only its own key.
     * Null preference values are skipped rather than sent. For example, if consumerPackageName is
     * null and getVersionCode throws, the map lacks app_bundle_id and onestep_sdk_version_code but
     * keeps every other key.
     */
    private fun buildConnectAnalyticsProps(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()

        try {
            preferenceManager.consumerPackageName?.let {
                props["app_bundle_id"] = it
            }
        } catch (e: Exception) {
            logger.d(TAG, "Failed to collect app_bundle_id: ${e.message}")
        }
        try {
            props["platform"] = "Android"
        } catch (e: Exception) {
            logger.d(TAG, "Failed to set platform: ${e.message}")
        }
        try {
            props["onestep_sdk_version_code"] = deviceInfoProvider.getVersionCode()
        } catch (e: Exception) {
            logger.d(TAG, "Failed to collect onestep_sdk_version_code: ${e.message}")
        }
        try {
            props["onestep_sdk_version_name"] = deviceInfoProvider.getVersion()
        } catch (e: Exception) {
            logger.d(TAG, "Failed to collect onestep_sdk_version_name: ${e.message}")
        }
        try {
            preferenceManager.appVersionCode?.let {
                props[APP_VERSION_CODE] = it
            }
        } catch (e: Exception) {
            logger.d(TAG, "Failed to collect app_version_code: ${e.message}")
        }
        try {
            preferenceManager.appVersionName?.let {
                props[APP_VERSION_NAME] = it
            }
        } catch (e: Exception) {
            logger.d(TAG, "Failed to collect app_version_name: ${e.message}")
        }
        // Unlike the other keys, a failure here is logged at warning level.
        try {
            props["installation_uuid"] = preferenceManager.installationUUID
        } catch (e: Exception) {
            logger.w(TAG, "Failed to collect installation_uuid: ${e.message}")
        }

        return props
    }

    override suspend fun updateProfile(userAttributes: OSTUserAttributes): ApiResponse<Unit> {
        // The SDK attribute object is converted to the network model before sending.
        val args = NetworkUpdateProfile.fromUserAttributes(obj = userAttributes)
        // Both branches return the response unchanged; the when only chooses the log level.
        return when (val response = remoteDateSource.updateProfile(args)) {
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

    /**
     * The caller's analyticsProps are sent as given. Everything else in the request is read fresh
     * from DeviceInfoProvider and preferences on each call.
     */
    override suspend fun updateDeviceInfo(analyticsProps: Map<String, Any>) {
        logger.d(TAG, "updateDeviceInfo")

        // Permission request codes granted on the device
        val additionalRequests = mutableListOf<Int>()
        // Each check that passes appends its fixed code, in this order, so the list holds zero to
        // five codes. For example, if only activity recognition and notifications are granted, the
        // list is [8, 256].
        if (deviceInfoProvider.permissionActivityRecognition(context)) {
            additionalRequests += 8
        }
        if (deviceInfoProvider.permissionAccessFineLocation(context)) {
            additionalRequests += 16
        }
        if (deviceInfoProvider.permissionIgnoreBatteryOptimizations(context)) {
            additionalRequests += 32
        }
        // This entry comes from the stored opt-in flag rather than a system permission check.
        if (preferenceManager.optInBackgroundMonitoring) {
            additionalRequests += 128
        }
        if (deviceInfoProvider.permissionPostNotifications(context)) {
            additionalRequests += 256
        }

        // Get timestamp of last InApp seen by user or null if there is none
        val lastInappSeenTimestamp = preferenceManager.lastInappSeen
        // A value of zero or less means nothing has been seen. For example, 0 yields null, while a
        // positive epoch-millisecond value is formatted as a UTC string.
        val lastInappSeen = if (lastInappSeenTimestamp > 0) {
            Date(lastInappSeenTimestamp).toStringFormat(timeZone = UTC)
        } else {
            null
        }

        // Get timestamp of last heartbeat sent or null if there is none
        val lastHeartbeatTimestamp = preferenceManager.lastHeartbeatTimestamp
        // Same rule as above, except the stored value may also be null, which is treated like
        // zero.
        val lastHeartbeat = if (lastHeartbeatTimestamp != null && lastHeartbeatTimestamp > 0) {
            Date(lastHeartbeatTimestamp).toStringFormat(timeZone = UTC)
        } else {
            null
        }

        val request = DeviceInfoRequest(
            version = deviceInfoProvider.getVersion(),
            versionCode = deviceInfoProvider.getVersionCode(),
            manufacturer = deviceInfoProvider.getManufacturer(),
            model = deviceInfoProvider.getModel(),
            googleSdkVersion = deviceInfoProvider.getSdkVersion(),
            locale = deviceInfoProvider.getLocaleTimezone(),
            permissions = additionalRequests,
            appBundleId = preferenceManager.consumerPackageName,
            lastInappSeen = lastInappSeen,
            firebaseToken = preferenceManager.firebaseToken,
            analyticsProps = analyticsProps,
            lastHeartbeat = lastHeartbeat
        )

        val response = remoteDateSource.updateDeviceInfo(request)
        // The heartbeat time is saved only after a successful send, so the next call reports when
        // this one succeeded. A failure keeps the previous timestamp.
        when (response) {
            is ApiResponse.Success -> {
                // Update timestamp of last heartbeat sent
                preferenceManager.lastHeartbeatTimestamp = System.currentTimeMillis()
                logger.d(TAG, "updateDeviceInfo success, updated lastHeartbeatTimestamp")
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "updateDeviceInfo failed: ${response.error.message}")
            }
        }
    }

    /**
     * Only logs and delegates. No stored token or identifier is cleared here, so isRegistered is
     * unchanged by this call.
     */
    override suspend fun disconnect(): ApiResponse<Unit> {
        logger.d(TAG, "disconnect - initiating SDK disconnect")
        return remoteDateSource.disconnect()
    }

}
