/*
 * Abstracts device facts the SDK reads: a device identifier and sensor support, which need a
 * Context, plus app version, manufacturer, model and SDK level.
 */
package co.quaneno.android.core.internal.data.provider

import android.content.Context

internal interface DeviceInfoProvider {
    fun getDeviceId(context: Context): String
    fun supportsAccelerometer(context: Context): Boolean
    fun supportsGyroscope(context: Context): Boolean
    fun supportsPedometer(context: Context): Boolean
    fun getVersionCode(): Int
    fun getVersion(): String
    fun getManufacturer(): String
    fun getModel(): String
    fun getSdkVersion(): Int
}
