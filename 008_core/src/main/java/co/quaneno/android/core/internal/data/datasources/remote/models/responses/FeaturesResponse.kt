/*
 * Holds the feature-flag and limit values that a remote JSON response carries, decoded with
 * kotlinx.serialization from snake_case keys into camelCase properties.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the payload decodes as
 * null, leaving "not sent" apart from an explicit false or 0.
 */
@Serializable
data class FeaturesResponse(
    @SerialName("terminate_network_traffic")
    val terminateNetworkTraffic: Boolean? = null,
    @SerialName("terminate_background_monitoring")
    val terminateBackgroundMonitoring: Boolean? = null,
    @SerialName("recording_limit_ms")
    val recordingLimitMs: Long? = null,
    @SerialName("disable_android_sdk_mixpanel")
    val disableAndroidSdkMixpanel: Boolean? = null,
    @SerialName("remote_troubleshooting_mode")
    val remoteTroubleshootingMode: Boolean? = null,
    @SerialName("bg_activity_recognition_trigger_base_interval_in_seconds")
    val bgActivityRecognitionTriggerBaseIntervalInSeconds: Long? = null
)
