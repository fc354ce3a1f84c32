/*
 * Declares how device identity, hardware sensor support, SDK and consumer app versions, locale and
 * granted permissions are read. The interface holds no Context, so each method that needs one
 * takes it per call.
 */
package co.quaneno.android.core.internal.data.provider

import android.content.Context

interface DeviceInfoProvider {
    fun getDeviceId(context: Context): String
    fun getManufacturer(): String
    fun getModel(): String
    fun getSdkVersion(): Int
    /**
     * Sensor support checks take a Context, while manufacturer, model and SDK level are read
     * without one.
     */
    fun supportsAccelerometer(context: Context): Boolean
    fun supportsGyroscope(context: Context): Boolean
    fun supportsPedometer(context: Context): Boolean
    fun getVersion(): String
    fun getVersionCode(): Int
    fun getLocaleTimezone(): String
    fun getLocaleLanguage(): String

    // Consumer app version info
    fun getConsumerAppVersionCode(context: Context): Long?
    fun getConsumerAppVersionName(context: Context): String?

    // Permission checks
    fun permissionActivityRecognition(context: Context): Boolean
    fun permissionAccessFineLocation(context: Context): Boolean
    fun permissionIgnoreBatteryOptimizations(context: Context): Boolean
    fun permissionPostNotifications(context: Context): Boolean
}
