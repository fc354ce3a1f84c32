/*
 * Declares the persisted state the core reads and writes: SDK configuration, identifiers, user
 * profile fields, Long counters and times, permission flags and notification settings. The
 * interface has no storage code, so defaults and persistence belong to the implementations.
 * Besides its properties, it exposes a Flow of String values, a way to cache an OSTUserAttributes
 * object, a derived SurgeryDto, and clearAll.
 */
package co.quaneno.android.core.internal.utils

import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.SurgeryDto
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import kotlinx.coroutines.flow.Flow

internal interface CorePreferences {

    /**
     * Nullable members can report "not set" as null. Non-null members such as syncConfigurations,
     * retentionPeriodHours and the Long values further down must always return a value, so
     * implementations need defaults for them.
     */
    var appId: String?
    var apiKey: String?
    var customEndPoint: String?
    var syncConfigurations: OSTSyncConfigurations
    var enableLogging: Boolean
    var optInBackgroundMonitoring: Boolean
    var consumerPackageName: String?
    var appVersionCode: Long?
    var appVersionName: String?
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

    var customAttributes: Map<String, Any>
    /**
     * mockIMU is an Int, not a Boolean, so it can hold more than two states.
     */
    var mockIMU: Int

    var firstSeen: Long
    var installationUUID: String
    var lastInAppWalk: Long
    var lastInAppMeasurementSync: Long
    var lastBgSampleCollected: Long
    var lastBgUploadSync: Long
    var lastBgResultSync: Long
    var lastDailyBackgroundSync: Long
    var lastDailyStepsAggregation: Long
    var lastLocalStepsUpdateTime: Long
    var recorderLimitMs: Long
    var bgBaseIntervalSeconds: Long
    /**
     * Boolean? gives three states, with null distinct from true and false. The same holds for
     * activityRecognitionPermissionState.
     */
    var remoteTroubleshootingMode: Boolean?
    var permissionExplanationScreenShown: Boolean
    var activityRecognitionPermissionState: Boolean?
    var firebaseToken: String?
    var lastInappSeen: Long
    var activityRecognitionProbeCompleted: Boolean
    var postNotificationsProbeCompleted: Boolean
    var hallwayLengthMeters: Int?
    var suppressShortHallwayWarning: Boolean
    var notificationStepsGoal: Int?
    var notificationWalkScore: Float?
    var notificationWalkScoreTimestamp: Long
    var notificationConfigType: String?
    var notificationAppName: String?
    var notificationIcon: Int?
    fun setPermissionRequested(permission: String)
    /**
     * Works as a pair with setPermissionRequested, keyed by the same permission string.
     */
    fun hasPermissionRequestedBefore(permission: String): Boolean

    /**
     * Emits String values; callers collect it as a Flow and need not poll individual properties.
     */
    val updates: Flow<String>

    fun cacheUserAttributes(userAttributes: OSTUserAttributes)
    /**
     * Returns null when no SurgeryDto can be produced, so callers must handle absence.
     */
    fun mainSurgeryInfo(): SurgeryDto?

    fun clearAll()
}
