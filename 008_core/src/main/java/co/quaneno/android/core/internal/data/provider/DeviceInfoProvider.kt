package co.quaneno.android.core.internal.data.provider

import android.content.Context

/**
 * [DeviceInfoProvider] instances retrieve device information from android SDK native methods.
 *
 * By not using the native methods directly the code is decoupled from them, which makes
 * unit tests possible; decoupling is done through this interface's methods
 */
internal interface DeviceInfoProvider {
    /**
     * Returns the id sent as deviceId in the connect request. After authentication the stored
     * device id is the agent UUID the server returns, not this value, so the two should not be
     * assumed equal.
     */
    fun getDeviceId(context: Context): String

    /**
     * @return String representing the consumer app version
     */
    val version: String

    /**
     * @return Integer representing the consumer app version code
     */
    val versionCode: Int

    /**
     * @return String representing the device manufacturer
     */
    val manufacturer: String

    /**
     * @return String representing the device model
     */
    val model: String

    /**
     * @return Integer representing the device sdk version used
     */
    val sdkVersion: Int

    /**
     * @return String representing the user device timezone
     */
    val localeTimezone: String

    /**
     * @return String representing the user device language
     */
    val localeLanguage: String

    /**
     * @return Boolean to indicate if device has accelerometer sensor
     */
    fun supportsAccelerometer(context: Context): Boolean

    /**
     * @return Boolean to indicate if device has gyroscope sensor
     */
    fun supportsGyroscope(context: Context): Boolean

    /**
     * @return true if the device has a software or hardware pedometer, false otherwise
     */
    fun supportsPedometer(context: Context): Boolean

    /**
     * @return true if `ACTIVITY_RECOGNITION` permission is granted
     */
    fun permissionActivityRecognition(context: Context): Boolean

    /**
     * @return true if location permission is granted
     */
    fun permissionAccessFineLocation(context: Context): Boolean

    /**
     * @return true if permission `REQUEST_IGNORE_BATTERY_OPTIMIZATIONS` is enabled
     */
    fun permissionIgnoreBatteryOptimizations(context: Context): Boolean

    /**
     * @return true if `POST_NOTIFICATIONS` permission is granted
     */
    fun permissionPostNotifications(context: Context): Boolean
}
