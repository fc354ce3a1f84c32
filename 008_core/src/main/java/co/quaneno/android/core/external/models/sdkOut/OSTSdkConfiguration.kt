package co.quaneno.android.core.external.models.sdkOut

import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.external.models.OSTMonitoringIntensity
import co.quaneno.android.core.external.services.OSTAnalytics
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations

/**
 * Every field has a default, so OSTSdkConfiguration() builds a usable configuration. All fields
 * except mockIMU are var, and the data class equals and hashCode read them, so changing a field
 * after storing the object in a hash set or map key breaks lookup.
 */
data class OSTSdkConfiguration(
    var userAttributes: OSTUserAttributes? = null, // user related information
    var analyticsHandler: OSTAnalytics? = null, // analytics handler
    var additionalConfigurations: Map<String, Any>? = null, // additional feature configurations
    var remoteDataRetentionPeriodHours: Int = -1, // retention period in hours for remote data storage, -1 when not provided
    var incognitoUserProfile: Boolean = false,
    var sendAnalyticsData: Boolean = true, // default is true
    var syncConfigurations: OSTSyncConfigurations = OSTSyncConfigurations.Enhanced, // available sync configurations

    var enableMonitoringFeature: Boolean = false,
    var monitoringNotificationConfig: OSTNotificationConfig? = null,
    var monitoringIntensity: OSTMonitoringIntensity = OSTMonitoringIntensity.Enhanced, // intensity of the monitoring activity

    var collectPedometer: Boolean = false,
    var recorderNotificationConfig: OSTDefaultNotificationConfig? = null,
    var recorderCollectGeoLocation: Boolean = false, // adds geolocation values to the recordings
    var useImperialSystem: OSTMeasurementSystem? = null, // measurement system to use, null when not set

    val mockIMU: Boolean = false
)
