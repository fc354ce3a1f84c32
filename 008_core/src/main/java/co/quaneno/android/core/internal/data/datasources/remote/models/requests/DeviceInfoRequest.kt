/*
 * Holds the device and app details sent in a request body, encoded by kotlinx.serialization, with
 * SerialName giving snake_case keys for the multi-word fields.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import co.quaneno.android.core.internal.serialization.MetadataMapSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The optional fields default to null, and analyticsProps defaults to an empty map, so callers can
 * leave them out; MetadataMapSerializer is needed because Map<String, Any> has no built-in
 * serializer.
 */
@Serializable
@Keep
internal data class DeviceInfoRequest(
    val version: String,
    @SerialName("version_code") val versionCode: Int,
    val manufacturer: String,
    var model: String,
    @SerialName("google_sdk_version")  var googleSdkVersion: Int,
    var locale: String,
    var permissions: List<Int>,
    @SerialName("app_bundle_id") var appBundleId: String? = null,
    @SerialName("last_inapp_seen") var lastInappSeen: String? = null,
    @SerialName("firebase_token") var firebaseToken: String? = null,
    @SerialName("analytics_props") @Serializable(with = MetadataMapSerializer::class) var analyticsProps: Map<String, Any> = emptyMap(),
    @SerialName("last_heartbeat") var lastHeartbeat: String? = null
)
