/*
 * Holds device and app details as a kotlinx.serialization model whose properties map to fixed
 * snake_case keys through SerialName.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.requests

import androidx.annotation.Keep
import co.quaneno.android.core.common.serialization.MetadataMapSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from stripping or renaming the class. The first seven properties have
 * no defaults and must always be passed, while the rest start as null or an empty map.
 * analyticsProps holds values of any type, so it relies on MetadataMapSerializer instead of a
 * generated serializer.
 */
@Keep
@Serializable
data class DeviceInfoRequest(
    @SerialName("version")
    val version: String,
    @SerialName("version_code")
    val versionCode: Int,
    @SerialName("manufacturer")
    val manufacturer: String,
    @SerialName("model")
    var model: String,
    @SerialName("google_sdk_version")
    var googleSdkVersion: Int,
    @SerialName("locale")
    var locale: String,
    @SerialName("permissions")
    var permissions: List<Int>,
    @SerialName("app_bundle_id")
    var appBundleId: String? = null,
    @SerialName("last_inapp_seen")
    var lastInappSeen: String? = null,
    @SerialName("firebase_token")
    var firebaseToken: String? = null,
    @SerialName("analytics_props")
    @Serializable(with = MetadataMapSerializer::class)
    var analyticsProps: Map<String, Any?> = emptyMap(),
    @SerialName("last_heartbeat")
    var lastHeartbeat: String? = null

)
