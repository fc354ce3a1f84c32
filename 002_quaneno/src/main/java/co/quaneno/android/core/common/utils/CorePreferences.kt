package co.quaneno.android.core.common.utils

import co.quaneno.android.core.OSTInternalApi
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.monitoring.NotificationConfigType
import kotlinx.coroutines.flow.Flow

@OSTInternalApi
interface CorePreferences {

    val updates: Flow<String>

    var customEndPoint: String?

    /** Legacy raw monitoring opt-in flag. */
    val monitoringOptInBackwardCompat: Boolean

    var consumerPackageName: String?

    var appVersionCode: Long?

    var appVersionName: String?

    var customerDistinctId: String?

    var agentId: String?

    var patientId: String?

    var workspaceId: String?

    var orgId: String?

    var clientToken: String?

    var measurementsSystem: String?

    var collectLocationData: Boolean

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

    var customAttributes: Map<String, Any>

    var firstSeen: Long

    var installationUUID: String

    var lastDailyStepsAggregation: Long

    /** Wall-clock ms of the last local-step count update. */
    var lastLocalStepsUpdateTime: Long

    var cachedTroubleshootingMode: Boolean?

    var cachedMonitoringKillSwitch: Boolean?

    var featuresLastFetchTimestamp: Long

    var permissionExplanationScreenShown: Boolean

    var firebaseToken: String?

    var lastInappSeen: Long

    var activityRecognitionProbeCompleted: Boolean

    var postNotificationsProbeCompleted: Boolean

    // region Notification Config Override

    var notificationStepsGoal: Int?
    var notificationWalkScore: Float?
    var notificationWalkScoreTimestamp: Long
    var notificationConfigType: NotificationConfigType?

    /** Raw stored notification config type name; null unless overridden. */
    val notificationConfigTypeRaw: String? get() = null

    var notificationDismissible: Boolean
    var notificationAppName: String?
    // endregion

    // region Recording Notification Config Override (separate from background monitoring)

    /** Notification config type for the recording notification. */
    var recordingNotificationConfigType: NotificationConfigType? get() = null; set(value) {}
    var recordingNotificationAppName: String? get() = null; set(value) {}
    var recordingNotificationIcon: Int? get() = null; set(value) {}
    var recordingNotificationIconName: String? get() = null; set(value) {}

    /**
     * Persists the recording notification's icon (drawable resource ID) and its name.
     */
    fun setRecordingNotificationIcon(icon: Int?, name: String?) {
        // Icon ID and name are written together so they stay paired; with the no-op defaults
        // above, neither is stored.
        recordingNotificationIcon = icon
        recordingNotificationIconName = name
    }
    // endregion

    var notificationIcon: Int?
    var notificationIconName: String?
    fun setNotificationIcon(icon: Int?, name: String?)

    /** Background-monitoring preference, or null when not yet set. */
    var monitoringPreferenceV2: String?

    var monitoringEnrollmentPolicy: String?

    fun setPermissionRequested(permission: String)

    fun hasPermissionRequestedBefore(permission: String): Boolean

    fun cacheUserAttributes(userAttributes: OSTUserAttributes)

    fun clearUserAttributes()

    /** Full reset of the stored preferences. */
    fun clearAll()

    /** Session-only reset. */
    fun clearUserSession()
}
