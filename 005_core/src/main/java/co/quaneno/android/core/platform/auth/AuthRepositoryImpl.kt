/*
 * Manages the SDK's signed-in session against the backend through the remote data source. A
 * connect call, as patient or as clinician, stores the returned identifiers in the preference
 * manager, and the getters read them back. Whether the user counts as authenticated depends only
 * on the cookie jar holding cookies for the API host. Logout and local clearing empty that jar but
 * leave the stored identifiers in place. Profile and device-info updates build requests from
 * stored preferences and device data. Device-info updates also record a heartbeat time on success,
 * and the next call sends that time.
 */
package co.quaneno.android.core.platform.auth

import android.content.Context

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.common.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.PersistentCookieJar
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.common.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.common.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.UTC
import co.quaneno.android.core.common.utils.toStringFormat

import java.net.URI
import java.util.Date

import org.jetbrains.annotations.VisibleForTesting

internal class AuthRepositoryImpl(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val remoteDateSource: RemoteDataSource,
    private val logger: OSTLogHandler,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val cookieJar: PersistentCookieJar,
) : AuthRepository, OSTCoreKoinComponent {
    companion object {
        /**
         * simpleName can be null for anonymous or local classes, so a fixed literal keeps TAG
         * non-null.
         */
        private val TAG = AuthRepositoryImpl::class.simpleName ?: "AuthRepositoryImpl"

        @VisibleForTesting
        internal const val UPDATE_SUCCESS_MESSAGE = "Update profile success"

        internal const val UPDATE_ERROR_MESSAGE = "Update profile error"

        internal const val SDK_CONNECT_ERROR = "SDK connect error"
    }

    /**
     * Authentication is judged by session cookies alone, not by the stored identifiers, so a user
     * with a stored customer id but an emptied cookie jar reads as not authenticated.
     */
    override fun isAuthenticated(): Boolean {
        // A custom endpoint set in preferences overrides the built-in base URL, and its host is
        // the cookie domain that gets checked.
        val baseUrl = preferenceManager.customEndPoint ?: "https://app.example/api/"
        // A malformed URL or one with no host gives an empty domain, and the blank check below
        // then returns false without asking the cookie jar.
        val domain = try {
            URI(baseUrl).host ?: ""
        } catch (_: Exception) {
            ""
        }
        return domain.isNotBlank() && cookieJar.hasCookiesForDomain(domain)
    }

    override fun getAuthenticatedCustomerId(): String? {
        return preferenceManager.customerDistinctId
    }

    override fun getAuthenticatedAgentId(): String? {
        return preferenceManager.agentId
    }

    override fun getAuthenticatedPatientId(): String? {
        return preferenceManager.patientId
    }

    override fun getAuthenticatedOrgId(): String? {
        return preferenceManager.orgId
    }

    /**
     * This path passes the caller's JWT straight to the clinician connect and keeps no token or
     * device data.
     */
    override suspend fun authenticateAsOneStepClinician(
        distinctId: String,
        jwt: String,
    ): OSTResult<Unit> {
        logger.d(TAG, "authenticateAsOneStepClinician")
        return when (val connection = remoteDateSource.connectAsClinician(distinctId, jwt)) {
            is ApiResponse.Success -> {
                // Only customerDistinctId is written here, so agent, patient, org and workspace
                // ids keep whatever an earlier patient connect stored.
                persistClinicianIdentity(clinicianId = distinctId)
                OSTResult.Success(Unit)
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "$SDK_CONNECT_ERROR, code: ${connection.errorCode}, message: ${connection.error.message}")
                // Every connect failure maps to VERIFICATION_FAILED whatever the server's error
                // code, which is only logged.
                OSTResult.Error(
                    code = OSTResult.Code.VERIFICATION_FAILED,
                    message = connection.error.message
                        ?: SDK_CONNECT_ERROR
                )
            }
        }
    }

    override suspend fun authenticate(
        distinctId: String,
        clientToken: String,
        identityVerification: String?,
    ): OSTResult<Unit> {
        logger.d(TAG, "authenticate")
        // Built defensively: any error in reading/serializing these values must not abort connect.
        val analyticsProps = try {
            buildConnectAnalyticsProps()
        } catch (e: Exception) {
            logger.w(TAG, "Failed to build connect analytics props: ${e.message}")
            emptyMap<String, Any?>()
        }
        // The device id comes from the provider at call time, and the analytics map may be empty
        // if building it failed above.
        val args = ConnectV2Request(
            clientToken = clientToken,
            deviceModelID = deviceInfoProvider.getDeviceId(context),
            distinctId = distinctId,
            identityVerification = identityVerification,
            analyticsProps = analyticsProps,
        )
        return when (val connection = remoteDateSource.connect(args)) {
            is ApiResponse.Success -> {
                // The server's agent, patient, org and workspace ids are stored as given,
                // including nulls, so a null in the response erases a previously stored value.
                persistPatientIdentity(
                    customerDistinctId = distinctId,
                    agentId = connection.value.agentUuid,
                    patientId = connection.value.patientUuid,
                    orgId = connection.value.orgUuid,
                    workspaceId = connection.value.workspaceUUid,
                )
                OSTResult.Success(Unit)
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "$SDK_CONNECT_ERROR, code: ${connection.errorCode}, message: ${connection.error.message}")
                OSTResult.Error(
                    code = OSTResult.Code.VERIFICATION_FAILED,
                    message = connection.error.message
                        ?: SDK_CONNECT_ERROR
                )
            }
        }
    }

    override suspend fun updateUserInfo(userAttributes: OSTUserAttributes): ApiResponse<Unit> {
        logger.d(TAG, "updateUserInfo")
        // Always cache the attributes locally, even if the network fails
        preferenceManager.cacheUserAttributes(userAttributes)

        // The request is built after caching, so a failure building it or a network failure still
        // leaves the attributes cached.
        val args = NetworkUpdateProfile.fromUserAttributes(userAttributes)
        // Both branches return the response unchanged; the when only chooses the log level and
        // message.
        return when (val response = remoteDateSource.updateUserInfo(args)) {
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

    override suspend fun logout(): ApiResponse<Unit> {
        logger.d(TAG, "logout")
        // Cookies are cleared after disconnect returns, whether it succeeded or failed, so the
        // local session ends even when the server call fails.
        val result = remoteDateSource.disconnect()
        cookieJar.clearAll()
        return result
    }

    /**
     * This clears cookies without contacting the server and, like logout, leaves the stored
     * identifiers and client token untouched.
     */
    override fun clearLocalSession() {
        cookieJar.clearAll()
    }

    override fun getStoredClientToken(): String? {
        return preferenceManager.clientToken
    }

    /**
     * Returns nothing and only logs failures, so callers cannot tell whether the upload succeeded.
     */
    override suspend fun updateDeviceInfo(analyticsProps: Map<String, Any>) {
        logger.d(TAG, "updateDeviceInfo")
        // Serialized permission indices expected by the backend
        val activePermissionList = mutableListOf<Int>()

        // Each granted check appends its own value to a plain list. For example, activity
        // recognition and notifications granted with the rest denied gives [8, 256].
        if (deviceInfoProvider.permissionActivityRecognition(context)) {
            activePermissionList.add(
                8
            )
        }

        if (deviceInfoProvider.permissionAccessFineLocation(context)) {
            activePermissionList.add(
                16
            )
        }

        if (deviceInfoProvider.permissionIgnoreBatteryOptimizations(context)) {
            activePermissionList.add(
                32
            )
        }

        // This entry comes from a stored preference rather than a runtime permission check.
        if (preferenceManager.monitoringOptInBackwardCompat) {
            activePermissionList.add(
                128
            )
        }

        if (deviceInfoProvider.permissionPostNotifications(context)) {
            activePermissionList.add(
                256
            )
        }

        // A stored value of zero or less counts as never seen and is sent as null rather than as
        // the epoch.
        val lastInappSeenMillis = preferenceManager.lastInappSeen
        val lastInappSeenFormatted = if (lastInappSeenMillis > 0) {
            Date(lastInappSeenMillis).toStringFormat(utc = UTC)
        } else null

        // Unlike lastInappSeen this preference is nullable, so null and non-positive values are
        // both sent as null.
        val lastHeartbeatMillis = preferenceManager.lastHeartbeatTimestamp
        val lastHeartbeatFormatted = if (lastHeartbeatMillis != null && lastHeartbeatMillis > 0) {
            Date(lastHeartbeatMillis).toStringFormat(utc = UTC)
        } else null

        val request = DeviceInfoRequest(
            version = deviceInfoProvider.version,
            versionCode = deviceInfoProvider.versionCode,
            manufacturer = deviceInfoProvider.manufacturer,
            model = deviceInfoProvider.model,
            osVersion = deviceInfoProvider.sdkVersion,
            locale = deviceInfoProvider.localeTimezone,
            permissions = activePermissionList,
            consumerPkg = preferenceManager.consumerPackageName,
            lastInappSeen = lastInappSeenFormatted,
            fcmToken = preferenceManager.firebaseToken,
            analyticsProps = analyticsProps,
            lastHeartbeat = lastHeartbeatFormatted
        )

        // On failure the stored heartbeat is left as is, so the next call sends the last
        // successful upload time again.
        when (val response = remoteDateSource.updateDeviceInfo(request)) {
            is ApiResponse.Success -> {
                // The time is taken after the response, so the next request reports when this
                // upload finished, not when it started.
                preferenceManager.lastHeartbeatTimestamp = System.currentTimeMillis()
                logger.d(TAG, "updateDeviceInfo success, updated lastHeartbeatTimestamp")
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "updateDeviceInfo failed: ${response.error.message}")
            }
        }
    }

    /**
     * Builds the `analyticsProps` blob sent on connect.
     *
     * Always present: `platform`, `installation_uuid`, `onestep_sdk_version_code`,
     * `onestep_sdk_version_name`.
     *
     * Conditional: `app_bundle_id`, `app_version_code`, `app_version_name`. Only included when the
     * corresponding values are stored in `preferenceManager`.
     *
     * Reads `preferenceManager` and `deviceInfoProvider` only. The call site (`authenticate`) wraps
     * it in try/catch so any error never blocks connect.
     */
    private fun buildConnectAnalyticsProps(): Map<String, Any?> {
        // The four base entries are always present, though installation_uuid may hold null if the
        // preference has none.
        val props = mutableMapOf<String, Any?>(
            "platform" to "Android",
            "installation_uuid" to preferenceManager.installationUUID,
            "onestep_sdk_version_code" to deviceInfoProvider.versionCode,
            "onestep_sdk_version_name" to deviceInfoProvider.version,
        )
        // Optional entries are added only when non-null, so a missing value leaves its key out
        // instead of sending null.
        preferenceManager.consumerPackageName?.let { props["app_bundle_id"] = it }
        preferenceManager.appVersionCode?.let { props["app_version_code"] = it }
        preferenceManager.appVersionName?.let { props["app_version_name"] = it }
        return props
    }


    /**
     * workspaceId and orgId default to null, so a caller that omits them clears those stored
     * values.
     */
    private fun persistPatientIdentity(
        customerDistinctId: String,
        agentId: String?,
        patientId: String?,
        workspaceId: String? = null,
        orgId: String? = null,
    ) {
        // The log carries the customer, agent and patient ids but not org or workspace.
        logger.i(
            TAG,
            "persistPatientIdentity",
            mapOf(
                "customerDistinctId" to customerDistinctId,
                "agent" to agentId,
                "patient" to patientId,
            ),
        )
        // Each setter runs one after another, so a failure partway would leave the earlier ids
        // from this response mixed with the later ids from a previous session.
        preferenceManager.customerDistinctId = customerDistinctId
        preferenceManager.agentId = agentId
        preferenceManager.patientId = patientId
        preferenceManager.workspaceId = workspaceId
        preferenceManager.orgId = orgId
    }

    private fun persistClinicianIdentity(clinicianId: String) {
        logger.i(TAG, "persistClinicianIdentity", mapOf("clinicianId" to clinicianId))
        preferenceManager.customerDistinctId = clinicianId
    }
}
