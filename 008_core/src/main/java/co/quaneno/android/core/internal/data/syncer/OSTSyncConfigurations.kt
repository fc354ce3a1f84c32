/*
 * Models sync settings as a closed, serializable set: three fixed presets, plus a custom form
 * holding an interval, its time unit, and power and Wi-Fi flags.
 */
package co.quaneno.android.core.internal.data.syncer

import java.util.concurrent.TimeUnit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface OSTSyncConfigurations {
    /**
     * Each SerialName is the type tag written to serialized data, so renaming one stops earlier
     * data from decoding.
     */
    @Serializable
    @SerialName("Enhanced")
    data object Enhanced : OSTSyncConfigurations

    @Serializable
    @SerialName("Balanced")
    data object Balanced : OSTSyncConfigurations

    @Serializable
    @SerialName("Efficient")
    data object Efficient : OSTSyncConfigurations

    @Serializable
    @SerialName("Custom")
    data class Custom(
        val interval: Long,
        val timeUnit: TimeUnit,
        val requirePowerLink: Boolean,
        val requireWifi: Boolean,
    ) : OSTSyncConfigurations
}
