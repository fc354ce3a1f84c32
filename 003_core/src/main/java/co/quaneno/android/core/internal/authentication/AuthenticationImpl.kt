/*
 * Signs the device in to the backend, either with app credentials (authenticate and register) or
 * with a user JWT (authenticateAsUser and registerAsUser), and returns an OSTInitResult. A
 * registration counts as successful only when the repository result is not Error and its Success
 * uuid is non-blank. On success the code tags Datadog, updates device info, refreshes config,
 * fetches the analytics JWT and schedules the health-check alarm. When the device is registered to
 * a different customerId, local Room tables, analytics credentials and preferences are wiped
 * before registering again.
 */
package co.quaneno.android.core.internal.authentication

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.utils.PreferenceManager
import com.datadog.android.Datadog

internal class AuthenticationImpl(
    private val appContext: Context,
    private val authRepo: co.quaneno.android.core.internal.data.repository.AuthRepository,
    private val configRepo: co.quaneno.android.core.internal.data.repository.ConfigRepository,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val motionMeasurementDao: MotionMeasurementDao,
    private val bgDao: BgSampleDao,
    private val analyzedBgSampleDao: AnalyzedBgSampleDao,
    private val healthCheckScheduler: HealthCheckScheduler,
    private val analyticsCredentialsRepository: AnalyticsCredentialsRepository
) : Authentication, OSTCoreKoinComponent {

    /**
     * Registration always runs first. Profile attributes are pushed only when it did not return
     * Error and attributes were given. A failed profile update is logged at error level, but res
     * is still returned, so the caller still sees success.
     */
    override suspend fun authenticate(
        distinctId: String,
        appId: String,
        apiKey: String,
        identityVerification: String?,
        userAttributes: OSTUserAttributes?
    ): co.quaneno.android.core.external.models.sdkOut.OSTInitResult {
        val res = register(distinctId, appId, apiKey, identityVerification)
        if (res is co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error) {
            logger.w(TAG, "authenticate() - init failed", mapOf("error" to res.message))
            return res
        }

        if (userAttributes != null) {
            logger.d(TAG, "updating profile attributes: ${userAttributes.attributes}")
            val updateRes = authRepo.updateProfile(userAttributes)
            if (updateRes is co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse.Failure) {
                logger.e(TAG, "update profile attributes failed", updateRes.error)
            }
        }

        return res
    }

    /**
     * Delegates to registerAsUser. The Error branch only adds a warning, and both paths return the
     * same object.
     */
    override suspend fun authenticateAsUser(distinctId: String, jwt: String): co.quaneno.android.core.external.models.sdkOut.OSTInitResult {
        val res = registerAsUser(distinctId, jwt)
        if (res is co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error) {
            logger.w(TAG, "authenticate() - init failed", mapOf("error" to res.message))
            return res
        }

        return res
    }

    /**
     * Picks one of three paths from stored state. An unregistered device gets a fresh
     * registration. A device registered to another customerId has its data cleared and is
     * re-registered. The same customerId gets an immediate Success with no network call.
     */
    private suspend fun register(customerId: String, appId: String, apiKey: String, identityVerification: String?): co.quaneno.android.core.external.models.sdkOut.OSTInitResult {
        val errorMessage = "Device registration failed"
        // If device isn't registered
        if (!authRepo.isRegistered()) {
            // Log message
            logger.i(TAG, "Device not registered")
            // Register device
            val res = authRepo.authenticate(appId, customerId, apiKey, identityVerification)
            // Any result that is not Success yields "". A Success with a null or blank uuid also
            // yields "", which the next check treats as failure.
            val uuid = (res as? co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Success)?.uuid.orEmpty()
            // If registration was successful
            if (res !is co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error && uuid.isNotBlank()) {
                // Set Datadog user info with returned uuid
                Datadog.setUserInfo(uuid, sdkCore = dataDogInstance(appContext))
                // Update log message
                logger.i(TAG, "Device registered successfully")
                // Update device info
                authRepo.updateDeviceInfo()
                // Refresh config
                configRepo.refresh("device registration")
                // Fetch and store analytics JWT. A failure is only logged, and registration still
                // reports success.
                fetchAnalyticsJwt()
                // Schedule health check alarm
                healthCheckScheduler.scheduleHealthCheckAlarm()
                // Return success
                return co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Success(customerId)
            }
            // Set error
            val error = errorMessage
            // Log error
            logger.w(TAG, error)
            // Return error
            return co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error(error)
        }
        // Else if customerId does not equal authenticatedCustomerId
        else if (authRepo.getAuthenticatedCustomerUserId() != customerId) {
            // Log message
            logger.i(TAG, "Device registered with different user, clear local data and re-register")
            // Falls through to the shared re-registration below. The previous customer's samples,
            // credentials and preferences are removed before the new authenticate call runs.
            clearLocalData()
        }
        // Else customerId equals authenticatedCustomerId
        else {
            // Log message
            logger.d(TAG, "Device already registered")
            // Return success
            return co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Success(customerId)
        }
        // Register device
        val r = authRepo.authenticate(appId, customerId, apiKey, identityVerification)
        // Update device info
        authRepo.updateDeviceInfo()
        // Device info was already updated above, and the alarm below is scheduled whichever way
        // this check goes. r is returned unchanged, so an Error from the repository reaches the
        // caller as is.
        val newUuid = (r as? co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Success)?.uuid.orEmpty()
        if (r !is co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error && newUuid.isNotBlank()) {
            Datadog.setUserInfo(newUuid, sdkCore = dataDogInstance(appContext))
            configRepo.refresh("device registration")
            fetchAnalyticsJwt()
        }
        // Schedule health check alarm
        healthCheckScheduler.scheduleHealthCheckAlarm()
        // Return result
        return r
    }

    /** Fetches and stores the analytics JWT; a failure is only logged. */
    private suspend fun fetchAnalyticsJwt() {
        // The result is only inspected for Failure, and the function returns Unit. Callers in both
        // registration paths therefore cannot tell whether the JWT was stored.
        val analyticsJwtResult = analyticsCredentialsRepository.fetchAndStoreAnalyticsJwt()
        if (analyticsJwtResult is co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse.Failure) {
            logger.w(TAG, "Failed to fetch analytics JWT on auth: ${analyticsJwtResult.error.message}")
        }
    }

    /**
     * This method is not private, so it can be called without the wrapper's extra logging. Datadog
     * is tagged with customerId before the network call, even if authentication then fails. The
     * register path tags Datadog with the returned uuid instead.
     */
    suspend fun registerAsUser(customerId: String, jwt: String): co.quaneno.android.core.external.models.sdkOut.OSTInitResult {
        val errorMessage = "Device registration as user failed"
        Datadog.setUserInfo(customerId, sdkCore = dataDogInstance(appContext))
        val res = authRepo.authenticateAsUser(customerId, jwt)
        val uuid = (res as? co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Success)?.uuid.orEmpty()
        // If registration was successful
        if (res !is co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error && uuid.isNotBlank()) {
            logger.i(TAG, "Device registered as user successfully")
            authRepo.updateDeviceInfo()
            configRepo.refresh("device registration")
            // Fetch and store analytics JWT
            fetchAnalyticsJwt()
            // Schedule health check alarm
            healthCheckScheduler.scheduleHealthCheckAlarm()
            // Returns the repository's own Success. register, by contrast, builds a new Success
            // from customerId on first registration.
            return res
        }
        // Set error
        val error = errorMessage
        // Log error
        logger.w(TAG, error)
        // Return error
        return co.quaneno.android.core.external.models.sdkOut.OSTInitResult.Error(error)
    }

    /**
     * Clears the three sample tables, then the analytics credentials, then preferences. If any
     * suspend call throws, the later steps are skipped and the exception propagates out of
     * register.
     */
    private suspend fun clearLocalData() {
        motionMeasurementDao.clearAll()
        bgDao.clearAll()
        analyzedBgSampleDao.clearAll()
        analyticsCredentialsRepository.clearCredentials()
        preferenceManager.clearAll()
    }

    companion object {
        /**
         * Set to the simple class name and used as the tag by every log call in this class.
         */
        private val TAG = AuthenticationImpl::class.java.simpleName
    }
}
