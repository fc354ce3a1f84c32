/*
 * Maps two snake_case boolean keys of a response body to properties for kotlinx.serialization.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes to null, which stays distinct from an explicit false.
 */
@Serializable
data class FeaturesResponse(
    @SerialName("terminate_background_monitoring")
    val terminateBackgroundMonitoring: Boolean? = null,
    @SerialName("remote_troubleshooting_mode")
    val remoteTroubleshootingMode: Boolean? = null,
)
