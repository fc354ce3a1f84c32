/*
 * Every answer is read from the platform on each call and nothing is cached. Lookups that can come
 * up empty fall back to a value instead of failing: an empty string for the device id, null for
 * the host app's package info, and false when a sensor or system service is missing. Permission
 * checks go through ContextCompat, so the same code runs on every API level.
 */
package co.quaneno.android.core.internal.data.provider

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import co.quaneno.android.core.BuildConfig
import java.util.Locale
import java.util.TimeZone

/** Reads the device, the SDK build and the host app from the platform. */
class DeviceInfoProviderImpl : DeviceInfoProvider {
    /**
     * ANDROID_ID can be null; orEmpty turns that into an empty string, so callers always receive a
     * String.
     */
    @SuppressLint("HardwareIds")
    override fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    override fun getManufacturer(): String = Build.MANUFACTURER
    override fun getModel(): String = Build.MODEL
    override fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    override fun supportsAccelerometer(context: Context): Boolean = hasSensor(context, Sensor.TYPE_ACCELEROMETER)
    override fun supportsGyroscope(context: Context): Boolean = hasSensor(context, Sensor.TYPE_GYROSCOPE)
    /**
     * Only the step counter sensor counts as a pedometer, so a device that has just a step
     * detector reports false here.
     */
    override fun supportsPedometer(context: Context): Boolean = hasSensor(context, Sensor.TYPE_STEP_COUNTER)

    override fun getVersion(): String = BuildConfig.SDK_VERSION_NAME
    override fun getVersionCode(): Int = BuildConfig.SDK_VERSION_CODE
    /**
     * These return the process defaults, for example the zone id "Europe/Berlin" and the ISO
     * language code "en".
     */
    override fun getLocaleTimezone(): String = TimeZone.getDefault().id
    override fun getLocaleLanguage(): String = Locale.getDefault().language

    /**
     * getLongVersionCode merges versionCode and versionCodeMajor into one Long; the result is null
     * when the package lookup fails.
     */
    override fun getConsumerAppVersionCode(context: Context): Long? = packageInfo(context)?.let { PackageInfoCompat.getLongVersionCode(it) }
    override fun getConsumerAppVersionName(context: Context): String? = packageInfo(context)?.versionName

    override fun permissionActivityRecognition(context: Context): Boolean = granted(context, Manifest.permission.ACTIVITY_RECOGNITION)
    override fun permissionAccessFineLocation(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    /**
     * Comparing with true turns a missing PowerManager, where the call chain yields null, into
     * false.
     */
    override fun permissionIgnoreBatteryOptimizations(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isIgnoringBatteryOptimizations(context.packageName) == true
    override fun permissionPostNotifications(context: Context): Boolean = granted(context, Manifest.permission.POST_NOTIFICATIONS)

    /**
     * getDefaultSensor returns null when the device has no sensor of that type, so a missing
     * SensorManager and a missing sensor both give false.
     */
    private fun hasSensor(context: Context, type: Int): Boolean =
        (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.getDefaultSensor(type) != null

    private fun granted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Flag 0 requests only basic package info; NameNotFoundException becomes null, so both
     * consumer-app getters return null instead of throwing.
     */
    private fun packageInfo(context: Context) = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
