/*
 * Defines one analytics event record that is both a Room row in the analytics_events table and a
 * JSON payload for kotlinx.serialization. Each renamed property uses camelCase as its database
 * column and snake_case as its JSON key. Unrenamed properties keep their own name in both forms.
 */
package co.quaneno.kmp.ingest

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement

/**
 * eventId is the primary key, so a second row with the same id conflicts with the first. Nullable
 * device and SDK fields default to null and may be left out when decoding. exported is Transient,
 * so it is never written to or read from JSON, and decoded events start as false. Room still keeps
 * it as a column, with no annotation to exclude it.
 */
@Serializable
@Entity(tableName = "analytics_events")
data class IngestEventEntity(
    @PrimaryKey @ColumnInfo(name = "eventId") @SerialName("event_id") val eventId: String,
    @ColumnInfo(name = "eventName") @SerialName("event_name") val eventName: String,
    val message: String,
    @ColumnInfo(name = "logLevel") @SerialName("log_level") val logLevel: IngestLogLevel,
    val timestamp: String,
    val props: JsonElement? = null,
    val timezone: String? = null,
    val locale: String? = null,

    @ColumnInfo(name = "sdkOs") @SerialName("sdk_os") val sdkOs: String,
    @ColumnInfo(name = "sdkIosVersion") @SerialName("sdk_ios_version") val sdkIosVersion: String? = null,
    @ColumnInfo(name = "sdkAndroidVersion") @SerialName("sdk_android_version") val sdkAndroidVersion: String? = null,
    @ColumnInfo(name = "sdkVersionCode") @SerialName("sdk_version_code") val sdkVersionCode: Int? = null,
    @ColumnInfo(name = "sdkVersionName") @SerialName("sdk_version_name") val sdkVersionName: String? = null,
    @ColumnInfo(name = "sdkProcessStartTime") @SerialName("sdk_process_start_time") val sdkProcessStartTime: String? = null,
    @ColumnInfo(name = "sdkAppBundleId") @SerialName("sdk_app_bundle_id") val sdkAppBundleId: String? = null,
    @ColumnInfo(name = "sdkInstallationId") @SerialName("sdk_installation_id") val sdkInstallationId: String? = null,

    @ColumnInfo(name = "batteryLevel") @SerialName("battery_level") val batteryLevel: Double? = null,
    val charging: Boolean? = null,
    @ColumnInfo(name = "isLowPowerMode") @SerialName("is_low_power_mode") val isLowPowerMode: Boolean? = null,
    @ColumnInfo(name = "wifiConnected") @SerialName("wifi_connected") val wifiConnected: Boolean? = null,
    @ColumnInfo(name = "cellularConnected") @SerialName("cellular_connected") val cellularConnected: Boolean? = null,

    @Transient val exported: Boolean = false,
)
