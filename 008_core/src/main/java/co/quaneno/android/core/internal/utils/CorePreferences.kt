/*
 * Declares the contract for the SDK's stored settings and state: credentials and identifiers,
 * feature switches, the cached user profile and custom attributes, timestamps of recent collection
 * and sync work, and flags for permission prompts and probes. Besides properties, it offers an
 * updates flow of strings, per-permission request bookkeeping, a cache write for user attributes,
 * a surgery lookup and clearAll.
 */
package co.quaneno.android.core.internal.utils

import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.SurgeryDto
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations

import kotlinx.coroutines.flow.Flow

internal interface CorePreferences {

    val updates: Flow<String>

    /**
     * Nullable, so callers must handle these values being absent.
     */
    var appId: String?
    var apiKey: String?

    var customEndPoint: String?

    var syncConfigurations: OSTSyncConfigurations

    var enableLogging: Boolean

    var optInBackgroundMonitoring: Boolean

    var consumerPackageName: String?

    var customerDistinctId: String?

    var patientId: String?
    var deviceId: String?
    var workspaceId: String?
    var orgId: String?
    var apiToken: String?

    var measurementsSystem: String?
    var retentionPeriodHours: Int
    var incognitoProfile: Boolean
    var collectLocationData: Boolean

    var collectStepsData: Boolean

    var backgroundRecordingAllowed: Boolean


    var enableAnalytics: Boolean


    var enhanceMonitoringIntensity: Boolean

    // User profile fields
    var firstName: String?
    var lastName: String?

    var email: String?
    var phone: String?

    var profileImageUrl: String?

    var emrId: String?
    var dateOfBirth: String?

    var sex: String?

    var heightCm: Int?
    var weightKg: Int?
    var age: Int?
    var mainSurgeryType: String?
    var mainSurgeryDate: String?
    var mainSurgerySide: String?

    // region Custom User Attributes (All Types)
    var customAttributes: Map<String, Any>
    // end region

    var mockIMU: Int
    var firstSeen: Long
    var installationUUID: String
    var lastInAppWalk: Long
    var lastInAppMeasurementSync: Long

    var lastBgSampleCollected: Long
    var lastBgUploadSync: Long
    var lastBgResultSync: Long

    var lastDailyStepsAggregation: Long // Timestamp of last daily steps aggregation
    var lastLocalStepsUpdateTime: Long // Timestamp of last local steps update

    var recorderLimitMs: Long
    var bgBaseIntervalSeconds: Long // Base interval for background capture jobs

    /**
     * Nullable, so besides true and false it can hold an unset state that plain Boolean switches
     * cannot.
     */
    var remoteTroubleshootingMode: Boolean?

    var permissionExplanationScreenShown: Boolean

    /**
     * Also nullable, giving a third, unset state besides true and false.
     */
    var activityRecognitionPermissionState: Boolean?
    var firebaseToken: String?
    var lastInappSeen: Long

    var activityRecognitionProbeCompleted: Boolean
    var postNotificationsProbeCompleted: Boolean

    /**
     * Both take a permission string, so the bookkeeping is kept for each permission rather than
     * once for all.
     */
    fun setPermissionRequested(permission: String)
    fun hasPermissionRequestedBefore(permission: String): Boolean

    /**
     * Caches user attributes locally.
     * @param userAttributes The user attributes to cache
     */
    fun cacheUserAttributes(userAttributes: OSTUserAttributes)

    // region Surgery
    fun mainSurgeryInfo(): SurgeryDto?

    fun clearAll()
}
