/*
 * Keeps the SDK's authenticated identity in step with the server, using PreferenceManager as the
 * shared store that every method reads or writes. authenticate sends a connect request and, on
 * success, persists customer, agent, patient, workspace and org ids; the authenticated* getters
 * then read those values back on each access. The profile and custom-metadata calls forward to
 * AuthRemoteDataSource and pass its ApiResponse through, adding logging, local caching or a merge.
 * updateDeviceInfo sends a device snapshot with permission codes and ISO timestamps; on success it
 * records a heartbeat and fills in any missing patient or agent id from the server's reply. logout
 * disconnects and clears cookies but keeps the stored identity.
 */
package co.quaneno.android.core.platform.auth

import android.content.Context

import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.ExtCookiesStorage
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.common.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.common.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.common.data.datasources.remote.models.responses.UpdateAgentResponse
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.UTC
import co.quaneno.android.core.common.utils.deserialize
import co.quaneno.android.core.common.utils.serialize
import co.quaneno.android.core.common.utils.toStringFormat
import co.quaneno.android.core.common.utils.PreferenceManager

import java.util.Date

import kotlinx.serialization.json.JsonObject

import androidx.annotation.VisibleForTesting

class AuthRepositoryImpl(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val remoteDateSource: AuthRemoteDataSource,
    private val logger: OSTLogHandler,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val cookieJar: ExtCookiesStorage,
) : AuthRepository, OSTCoreKoinComponent {

    companion object {
        /**
         * simpleName is nullable for anonymous or local classes, so the literal keeps log tags
         * non-null.
         */
        private val TAG = AuthRepositoryImpl::class.simpleName ?: "AuthRepositoryImpl"

        @VisibleForTesting
        const val UPDATE_SUCCESS_MESSAGE: String = "Update profile success"
        const val UPDATE_ERROR_MESSAGE: String = "Update profile error"
        /**
         * Fallback message for a connect failure whose error carries no message of its own.
         */
        const val SDK_CONNECT_ERROR: String = "SDK connect error"
    }

    /**
     * Each getter reads the preference on every access, so it sees later writes from
     * persistPatientIdentity, persistEnrolledPatientIdentity and adoptServerResolvedIdentity
     * without any caching here.
     */
    override val authenticatedCustomerId: String? get() = preferenceManager.customerDistinctId
    override val authenticatedAgentId: String? get() = preferenceManager.agentId
    override val authenticatedPatientId: String? get() = preferenceManager.patientId
    override val authenticatedOrgId: String? get() = preferenceManager.orgId

    override suspend fun authenticate(
        distinctId: String,
        clientToken: String,
        identityVerification: String?
    ): OSTResult<OSTPatientId> {
        logger.d(TAG, "authenticate")

        // Analytics props are best-effort; a failure to build them falls back to an empty map.
        val analyticsProps: Map<String, Any?> = try {
            buildConnectAnalyticsProps()
        } catch (e: Exception) {
            logger.w(TAG, "Failed to build connect analytics props: ${e.message}")
            emptyMap()
        }

        // The device id is read fresh from the provider on each call; a null identityVerification
        // is passed through unchanged.
        val connectArgs = ConnectV2Request(
            clientToken = clientToken,
            distinctId = distinctId,
            deviceId = deviceInfoProvider.getDeviceId(context),
            identityVerification = identityVerification,
            analyticsProps = analyticsProps,
        )

        return when (val result = remoteDateSource.connect(args = connectArgs)) {
            is ApiResponse.Success -> {
                // Identity is persisted before Success is returned, so the getters already hold
                // the new ids when the caller resumes; workspace and org are assigned as the
                // response carries them and replace any earlier values.
                persistPatientIdentity(
                    customerDistinctId = distinctId,
                    agentId = result.value.agentUuid,
                    patientId = result.value.patientUuid,
                    workspaceId = result.value.workspaceUUid,
                    orgId = result.value.orgUuid,
                )
                OSTResult.Success(data = OSTPatientId.fromString(result.value.patientUuid))
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "SDK connect error, code: ${result.errorCode}, message: ${result.error.message}")
                // Every connect failure maps to VerificationFailed, whatever its error code;
                // nothing is persisted on this branch, so any previously stored identity remains.
                OSTError.Type.VerificationFailed.asErrorResult(result.error.message ?: SDK_CONNECT_ERROR)
            }
        }
    }

    override fun persistEnrolledPatientIdentity(patientId: OSTPatientId) {
        logger.i(TAG, "persistEnrolledPatientIdentity", buildMap { put("patient", patientId.value) })
        // Only the patient id is written; customer distinct id, agent id, workspace and org keep
        // whatever they held.
        preferenceManager.patientId = patientId.value
    }

    override suspend fun updateUserInfo(
        patientId: OSTPatientId,
        userAttributes: OSTUserAttributes
    ): ApiResponse<Unit> {
        logger.d(TAG, "updateUserInfo")
        // Cache the attributes before the network call so they're available if the call fails.
        preferenceManager.cacheUserAttributes(userAttributes)
        val networkUpdateProfile = NetworkUpdateProfile.fromUserAttributes(userAttributes)
        // Both branches return the remote result unchanged; the when adds only logging.
        return when (val result = remoteDateSource.updateUserInfo(
            patientId = patientId.value,
            args = networkUpdateProfile
        )) {
            is ApiResponse.Success -> {
                logger.d(TAG, UPDATE_SUCCESS_MESSAGE)
                result
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "$UPDATE_ERROR_MESSAGE: ${result.error.message}")
                result
            }
        }
    }

    override suspend fun getUserInfo(patientId: OSTPatientId): ApiResponse<OSTUserAttributes> {
        logger.d(TAG, "getUserInfo")
        return when (val result = remoteDateSource.getUserInfo(patientId = patientId.value)) {
            is ApiResponse.Success -> {
                // A success is re-wrapped so the network profile reaches the caller as
                // OSTUserAttributes; failures pass through as-is.
                ApiResponse.Success(result.value.toUserAttributes())
            }

            is ApiResponse.Failure -> {
                logger.w(TAG, "getUserInfo failed: ${result.error.message}")
                result
            }
        }
    }

    override suspend fun updateCustomMetadata(
        patientId: OSTPatientId,
        metadata: Map<String, Any?>
    ): ApiResponse<Map<String, Any?>> {
        logger.d(TAG, "updateCustomMetadata")
        // Convert Map<String, Any> to JsonObject
        val jsonObject = JsonObject(metadata.serialize())
        return when (val result = remoteDateSource.updateCustomMetadata(
            patientId = patientId.value,
            args = jsonObject
        )) {
            is ApiResponse.Success -> {
                // Convert JsonObject response back to Map<String, Any>
                val networkMetadata = result.value.deserialize()
                // Merge the returned attributes into the persisted custom attributes
                preferenceManager.customAttributes =
                    preferenceManager.customAttributes + networkMetadata
                // The server reply is merged over the stored map, so returned keys win and
                // unreturned keys stay, but the caller gets only the reply: stored {a=1, b=2} with
                // reply {b=3} persists {a=1, b=3} and returns {b=3}.
                ApiResponse.Success(networkMetadata)
            }

            is ApiResponse.Failure -> {
                // On failure the stored custom attributes are left untouched.
                logger.w(TAG, "updateCustomMetadata failed: ${result.error.message}")
                result
            }
        }
    }

    /**
     * Errors are logged and swallowed; the caller gets no result and nothing is thrown from the
     * failure branch.
     */
    override suspend fun updateDeviceInfo(analyticsProps: Map<String, Any?>) {
        logger.d(TAG, "updateDeviceInfo")

        // Each granted item adds its own code to a list in check order; with only fine location
        // and notifications granted the list is [16, 256].
        val permissions = mutableListOf<Int>()
        if (deviceInfoProvider.permissionActivityRecognition(context)) {
            permissions += 8 // PermissionActivityRecognition
        }
        if (deviceInfoProvider.permissionAccessFineLocation(context)) {
            permissions += 16 // PermissionAccessFineLocation
        }
        if (deviceInfoProvider.permissionIgnoreBatteryOptimizations(context)) {
            permissions += 32 // PermissionIgnoreBatteryOptimizations
        }
        // This entry comes from a stored preference, not from a runtime permission check.
        if (preferenceManager.monitoringOptInBackwardCompat) {
            permissions += 128 // Monitoring opt-in
        }
        if (deviceInfoProvider.permissionPostNotifications(context)) {
            permissions += 256 // PermissionPostNotifications
        }

        val lastInappSeenRaw = preferenceManager.lastInappSeen
        // A zero or negative value means no in-app message has been recorded, so null is sent
        // instead of a 1970 date.
        val lastInappSeenIso = if (lastInappSeenRaw > 0) {
            Date(lastInappSeenRaw).toStringFormat(timeZone = UTC)
        } else {
            null
        }

        val lastHeartbeatRaw = preferenceManager.lastHeartbeatTimestamp
        // The stored heartbeat is nullable; null or a non-positive value sends null, otherwise it
        // is formatted in UTC.
        val lastHeartbeatIso = lastHeartbeatRaw?.takeIf { it > 0 }?.let { Date(it).toStringFormat(timeZone = UTC) }

        val deviceInfoRequest = DeviceInfoRequest(
            version = deviceInfoProvider.getVersion(),
            versionCode = deviceInfoProvider.getVersionCode(),
            manufacturer = deviceInfoProvider.getManufacturer(),
            model = deviceInfoProvider.getModel(),
            googleSdkVersion = deviceInfoProvider.getSdkVersion(),
            locale = deviceInfoProvider.getLocaleTimezone(),
            permissions = permissions,
            appBundleId = preferenceManager.consumerPackageName,
            lastInappSeen = lastInappSeenIso,
            firebaseToken = preferenceManager.firebaseToken,
            analyticsProps = analyticsProps,
            lastHeartbeat = lastHeartbeatIso
        )

        when (val result = remoteDateSource.updateDeviceInfo(deviceInfoRequest)) {
            is ApiResponse.Success -> {
                // The heartbeat time advances only after a successful update, so the next request
                // reports the last success; a failed call keeps the older value.
                preferenceManager.lastHeartbeatTimestamp = System.currentTimeMillis()
                logger.d(TAG, "updateDeviceInfo success, updated lastHeartbeatTimestamp")
                // Runs after the heartbeat is stored, so an identity mismatch still counts as a
                // successful update.
                adoptServerResolvedIdentity(result.value)
            }

            is ApiResponse.Failure -> {
                // A failure neither updates the heartbeat nor touches the stored identity.
                logger.w(TAG, "updateDeviceInfo failed: ${result.error.message}")
            }
        }
    }

    // Adopts the patient id the server resolves for this session. Only ever fills missing
    // values and never overwrites one already persisted; agent_id is filled only when unset,
    // never compared.
    private fun adoptServerResolvedIdentity(updateAgentResponse: UpdateAgentResponse) {
        // With no patient id in the reply the method returns at once, so the agent id is not
        // filled either.
        val serverPatientId = updateAgentResponse.patientUuid ?: return
        val persistedPatientId = preferenceManager.patientId
        if (persistedPatientId == null) {
            logger.event(
                SdkEvent.ADOPT_SERVER_RESOLVED_IDENTITY, TAG,
                message = "persisting patient id resolved from our session",
                extras = buildMap { put("patient", serverPatientId) },
            )
            preferenceManager.patientId = serverPatientId
        } else if (persistedPatientId != serverPatientId) {
            // The mismatch branch returns before the agent check, so a stored agent id is never
            // paired with a differing server patient id.
            logger.event(
                SdkEvent.SERVER_IDENTITY_MISMATCH, TAG,
                5,
                "keeping the persisted patient id, not adopting the server's",
            )
            return
        }
        // Reached only when the patient id was just adopted or already equals the server's.
        if (preferenceManager.agentId == null) {
            updateAgentResponse.agentUuid?.let { preferenceManager.agentId = it }
        }
    }

    /**
     * Logout: tells the server, then clears the stored cookies. The persisted
     * identity (`customerDistinctId`, `agentId`, `patientId`) is kept.
     */
    override suspend fun logout(): ApiResponse<Unit> {
        logger.d(TAG, "logout")
        // The disconnect result is handed back to the caller unchanged after the cookies are
        // cleared.
        val apiResponse = remoteDateSource.disconnect()
        // Cookies are cleared regardless of the network result.
        cookieJar.clearAllCookies()
        return apiResponse
    }

    override fun clearUserInfo() {
        logger.d(TAG, "clearUserInfo")
        // Only the cached user attributes are cleared here; cookies and the stored ids are not
        // touched by this method.
        preferenceManager.clearUserAttributes()
    }

    /**
     * Read from preferences on every access, like the identity getters.
     */
    override val storedClientToken: String? get() = preferenceManager.clientToken

    // MARK-- Private

    /**
     * Build the analytics-props snapshot sent with /connect. The app fields
     * are added only when they are known.
     */
    private fun buildConnectAnalyticsProps(): Map<String, Any?> {
        val props = mutableMapOf<String, Any?>()
        // Static fields
        props["platform"] = "Android"
        // Values may be null; the map keeps the key with a null value rather than dropping it.
        props["installation_uuid"] = preferenceManager.installationUUID
        // SDK fields
        props["onestep_sdk_version_code"] = deviceInfoProvider.getVersionCode()
        props["onestep_sdk_version_name"] = deviceInfoProvider.getVersion()
        // App fields (best-effort)
        preferenceManager.consumerPackageName?.let { props["app_bundle_id"] = it }
        preferenceManager.appVersionCode?.let { props["app_version_code"] = it }
        preferenceManager.appVersionName?.let { props["app_version_name"] = it }
        return props
    }

    /**
     * All five values are assigned without checks, so omitting workspaceId or orgId stores null
     * over any earlier value.
     */
    private fun persistPatientIdentity(
        customerDistinctId: String,
        agentId: String,
        patientId: String,
        workspaceId: String? = null,
        orgId: String? = null,
    ) {
        // Workspace and org ids are persisted but left out of this log entry.
        logger.i(
            TAG, "persistPatientIdentity",
            buildMap {
                put("customerDistinctId", customerDistinctId)
                put("agent", agentId)
                put("patient", patientId)
            },
        )
        preferenceManager.customerDistinctId = customerDistinctId
        preferenceManager.agentId = agentId
        preferenceManager.patientId = patientId
        preferenceManager.workspaceId = workspaceId
        preferenceManager.orgId = orgId
    }
}
