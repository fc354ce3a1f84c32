package co.quaneno.android.core.internal.authentication

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.utils.PreferenceManager
import com.datadog.android.Datadog

internal class AuthenticationImpl internal constructor(
    private val appContext: Context,
    private val authRepo: AuthRepository,
    private val configRepo: ConfigRepository,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    private val preferenceManager: PreferenceManager,
    private val motionMeasurementDao: MotionMeasurementDao,
    private val bgDao: BgSampleDao,
    private val analyzedBgSampleDao: AnalyzedBgSampleDao,
    private val healthCheckScheduler: HealthCheckScheduler,
) : Authentication, OSTCoreKoinComponent {

    companion object {
        private val TAG = AuthenticationImpl::class.java.simpleName
    }

    override suspend fun authenticate(
        distinctId: String,
        appId: String,
        apiKey: String,
        identityVerification: String?,
        userAttributes: OSTUserAttributes?
    ): OSTInitResult {
        // Step 1: Initialize SDK first
        val initResult = register(
            customerId = distinctId,
            appId = appId,
            apiKey = apiKey,
            identityVerification = identityVerification
        )

        // If initialization failed, return the error
        if (initResult is OSTInitResult.Error) {
            logger.w(TAG, "authenticate() - init failed", mapOf("error" to initResult.message))
            return initResult
        }

        // Without attributes, the profile update is skipped and registration alone decides the
        // result.
        if(userAttributes == null) {
            return initResult
        }

        // Step 2: Set user attributes
        logger.d(TAG, "updating profile attributes: ${userAttributes.attributes}")
        // A failed profile update is only logged; authenticate still returns the successful init
        // result.
        when (val response = authRepo.updateProfile(userAttributes)){
            is ApiResponse.Failure -> {
                // If setting user attributes failed, log the error
                logger.e(TAG, "update profile attributes failed", response.error)
            }
            is ApiResponse.Success -> {
                // If setting user attributes was successful, continue
            }
        }

        return initResult
    }

    override suspend fun authenticateAsUser(
        distinctId: String,
        jwt: String
    ): OSTInitResult {
        // Step 1: Initialize SDK first
        val initResult = registerAsUser(
            customerId = distinctId,
            jwt = jwt
        )

        // If initialization failed, return the error
        if (initResult is OSTInitResult.Error) {
            logger.w(TAG, "authenticate() - init failed", mapOf("error" to initResult.message))
            return initResult
        }

        return initResult
    }

    /**
     * Registers the device for the given customer
     * @param customerId: String the user ID of the customer
     * @param appId: String the app ID of the customer
     * @param apiKey: String the API key of the customer
     * @param identityVerification: String verification token for the user
     */
    private suspend fun register(
        customerId: String,
        appId: String,
        apiKey: String,
        identityVerification: String?
    ): OSTInitResult {
        val errorMessage = "Device registration failed"

        val registered = authRepo.isRegistered()
        // The branch runs a full registration when no device is registered yet. If the stored
        // customer differs, it re-registers after clearing data. If the customer matches, it
        // returns early.
        val result = if (!registered) {
            // not registered yet
            logger.i(TAG, "Device not registered")

            val result = authRepo.authenticate(
                appId =  appId,
                customerUserID = customerId,
                apiKey = apiKey,
                identityVerification = identityVerification
            )

            result

        } else if (customerId != authRepo.getAuthenticatedCustomerUserId()) {
            // registered with different user
            logger.i(TAG, "Device registered with different user, clear local data and re-register")

            // Stored motion, BG samples and preferences are wiped before the new user is
            // authenticated. The result then goes through the same checks and setup steps
            // below.
            clearLocalData()

            val result = authRepo.authenticate(
                appId = appId,
                customerUserID = customerId,
                apiKey = apiKey,
                identityVerification = identityVerification
            )

            authRepo.updateDeviceInfo()

            result
        } else {
            // registered with the same user, do nothing here

            logger.d(TAG, "Device already registered")
            // The repository is not called again for the same user; the success carries the
            // customer ID, not a uuid.
            return OSTInitResult.Success(customerId)
        }

        // Anything other than a Success with a non-blank uuid counts as a failure, including a
        // Success whose uuid is null or blank, so callers only ever see the fixed error message
        // here.
        if (result is OSTInitResult.Error || (result as? OSTInitResult.Success)?.uuid.isNullOrBlank()) {
            // register device failed
            logger.w(TAG, errorMessage)
            return OSTInitResult.Error(errorMessage)
        }

        // The check above guarantees a Success with a uuid here, so Datadog is tagged with the
        // device uuid rather than the customer ID.
        Datadog.setUserInfo((result as OSTInitResult.Success).uuid, sdkCore = appContext.dataDogInstance())

        logger.i(TAG, "Device registered successfully")

        // after device registration success:

        authRepo.updateDeviceInfo()

        // refresh remote configs
        configRepo.refresh("device registration")

        // setup user analytics
        setupAnalytics(result.uuid, appId)

        // schedule the health check alarm
        healthCheckScheduler.scheduleHealthCheckAlarm()

        // The caller gets the customer ID back, not the uuid from the repository.
        return OSTInitResult.Success(customerId)
    }

    suspend fun registerAsUser(
        customerId: String,
        jwt: String
    ): OSTInitResult {
        val errorMessage = "Device registration as user failed"

        // Unlike register, Datadog is tagged with the customer ID before authentication, even if
        // it later fails.
        Datadog.setUserInfo(customerId, sdkCore = appContext.dataDogInstance())

        val result = authRepo.authenticateAsUser(
            customerUserID = customerId,
            jwt = jwt
        )

        if (result is OSTInitResult.Error || (result as? OSTInitResult.Success)?.uuid.isNullOrBlank()) {
            // register device failed
            logger.w(TAG, errorMessage)
            return OSTInitResult.Error(errorMessage)
        }

        logger.i(TAG, "Device registered as user successfully")

        // after device registration success:

        authRepo.updateDeviceInfo()

        // refresh remote configs
        configRepo.refresh("device registration")

        // setup user analytics
        setupAnalytics((result as OSTInitResult.Success).uuid, "")

        // schedule the health check alarm
        healthCheckScheduler.scheduleHealthCheckAlarm()

        // This returns the repository result itself, so the caller receives its uuid.
        return result
    }

    fun setupAnalytics(resultId: String, appId: String){
        // identify user in analytics
        analytics.identifyUser(resultId)

        // register super and user properties for analytics
        val consumerPackageName = preferenceManager.consumerPackageName ?: "N/A"
        val installationUUID = preferenceManager.installationUUID
        // An empty string is sent when no device uuid is stored.
        val agentUUID = authRepo.getAuthenticatedDeviceUUID() ?: ""

        analytics.setSuperProperties(
            mapOf(
                // Core version identifiers
                "onestep_sdk_version_name" to "1.7.0-alpha04",
                "onestep_sdk_version_code" to 10700,

                // Developer/consumer app context
                "app_name" to consumerPackageName,

                // Installation
                "installation_uuid" to installationUUID,

                // Device / agent context
                "agent_uuid" to agentUUID,

                // Derived duration metric
                "hours_since_installation" to (
                        (System.currentTimeMillis() - preferenceManager.firstSeen) / 1000 / 60 / 60)
            )
        )

        // user properties
        val consumerName = preferenceManager.consumerPackageName ?: "N/A"
        analytics.setUserProperties(
            mapOf(
                "SDK Version Code" to 10700,
                "SDK App ID" to appId,
                "OneStep User UUID" to resultId,
                "App Name" to consumerName,
            )
        )

        // track sdk_connect event(Core)
        analytics.trackEvent("sdk_connect", null, true)
    }

    /**
     * Clears the local data tied to the previously authenticated user so none of it carries over
     * to the next one.
     */
    private suspend fun clearLocalData() {
        motionMeasurementDao.clearAll()
        bgDao.clearAll()
        analyzedBgSampleDao.clearAll()
        preferenceManager.clearAll()
    }
}
