package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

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
    @SerialName("firebase_token") var firebaseToken: String? = null
)
