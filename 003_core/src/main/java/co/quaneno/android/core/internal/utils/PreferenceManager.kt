/*
 * Persists the SDK's configuration, identity, user profile, permission bookkeeping, sync
 * timestamps and notification settings in one SharedPreferences instance, each as a typed property
 * over a fixed string key from the companion object. Most setters open an editor, queue the write
 * with apply() and then push the key onto a shared flow, so observers learn which key changed and
 * read the new value back through the matching getter. Nullable properties map "absent" either to
 * a sentinel number (-1 or 0), to a contains() check, or to key removal. The step-counter helpers,
 * installationUUID, lastDailyBackgroundSync and clearAll write without emitting.
 */
package co.quaneno.android.core.internal.utils

import android.Manifest
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.SurgeryDto
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Custom preference manager using SharedPreferences for app configuration and runtime state.
 *
 * ## Observing changes
 * Most property setters emit their key on [updates] right after queuing the write with
 * `SharedPreferences.Editor.apply()`, so readers can re-read a key instead of polling.
 */
internal class PreferenceManager(private val sharedPreferences: SharedPreferences) : CorePreferences {

    /**
     * No replay and one extra buffer slot: a collector that subscribes late never sees earlier
     * keys. tryEmit only fails when a subscriber has not yet taken the buffered key, and then that
     * key is dropped.
     */
    private val _updates = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Exposed read-only, so only commitAndNotify can emit. Values are key strings, not new values,
     * so collectors must call the getter for the matching property to get the data.
     */
    override val updates: Flow<String> = _updates.asSharedFlow()

    /**
     * Queues the write with [SharedPreferences.Editor.apply] and emits the changed key on [updates].
     */
    private fun SharedPreferences.Editor.commitAndNotify(key: String) {
        // apply() updates the in-memory map before returning and writes to disk later. That is why
        // a collector that reacts to the emitted key already reads the new value.
        apply()
        // Non-suspending, so setters can run from any thread without a coroutine. The Boolean
        // result is ignored, so a dropped emission is silent.
        _updates.tryEmit(key)
    }

    /**
     * Each String? setter passes the value straight to putString. On Android, a null value there
     * acts like remove(), so assigning null deletes the key and the getter then returns null.
     */
    override var appId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_APP_ID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_APP_ID, value)
            .commitAndNotify(PREFERENCE_KEY_APP_ID)

    override var apiKey: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_API_KEY, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_API_KEY, value)
            .commitAndNotify(PREFERENCE_KEY_API_KEY)

    override var customEndPoint: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_END_POINT, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOM_END_POINT, value)
            .commitAndNotify(PREFERENCE_KEY_CUSTOM_END_POINT)

    /**
     * Stored as a kotlinx.serialization JSON string. Reads fall back to
     * OSTSyncConfigurations.Enhanced when the key is unset, empty or undecodable, so callers never
     * receive null.
     */
    override var syncConfigurations: OSTSyncConfigurations
        get() {
            val json = sharedPreferences.getString(PREFERENCE_KEY_SYNC_CONFIGURATIONS, null)
            // Covers both a key that was never written and a stored empty string. Either one would
            // otherwise reach the decoder and throw.
            if (json.isNullOrEmpty()) return OSTSyncConfigurations.Enhanced
            return try {
                // Uses the generated serializer of OSTSyncConfigurations, so stored JSON must
                // match that class's current serial form. A renamed or removed field makes older
                // stored values fail to decode and take the fallback below.
                Json.decodeFromString(OSTSyncConfigurations.serializer(), json)
            } catch (e: SerializationException) {
                // Only SerializationException is caught here. Any other exception thrown while
                // decoding propagates to the caller of the getter.
                Log.e("ActivityRecognitionUtil", "Failed to deserialize OSTSyncConfigurations", e)
                OSTSyncConfigurations.Enhanced
            }
        }
        set(value) = sharedPreferences.edit()
            .putString(PREFERENCE_KEY_SYNC_CONFIGURATIONS, Json.encodeToString(OSTSyncConfigurations.serializer(), value))
            .commitAndNotify(PREFERENCE_KEY_SYNC_CONFIGURATIONS)

    /**
     * Reads false when the key has never been written, so logging stays off until a setter runs.
     */
    override var enableLogging: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_LOGGING, false)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_LOGGING, value)
            .commitAndNotify(PREFERENCE_KEY_ENABLE_LOGGING)

    override var optInBackgroundMonitoring: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING, false)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING, value)
            .commitAndNotify(PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING)

    override var consumerPackageName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PACKAGE_NAME, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_PACKAGE_NAME, value)
            .commitAndNotify(PREFERENCE_KEY_PACKAGE_NAME)

    /**
     * Has no nullable Long API, so -1 marks "unset". Setting null stores -1, and reading -1 yields
     * null. A real version code of -1 therefore also reads back as null.
     */
    override var appVersionCode: Long?
        get() {
            val v = sharedPreferences.getLong(PREFERENCE_KEY_APP_VERSION_CODE, -1)
            // Example: after appVersionCode = 42 the getter returns 42. After appVersionCode =
            // null, the stored -1 is turned back into null.
            return if (v == -1L) null else v
        }
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_APP_VERSION_CODE, value ?: -1)
            .commitAndNotify(PREFERENCE_KEY_APP_VERSION_CODE)

    override var appVersionName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_VERSION_NAME, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_VERSION_NAME, value)
            .commitAndNotify(PREFERENCE_KEY_VERSION_NAME)

    override var customerDistinctId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_USER_ID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_USER_ID, value)
            .commitAndNotify(PREFERENCE_KEY_USER_ID)

    override var patientId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_USER_UUID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_USER_UUID, value)
            .commitAndNotify(PREFERENCE_KEY_USER_UUID)

    override var deviceId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_DEVICE_UUID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_DEVICE_UUID, value)
            .commitAndNotify(PREFERENCE_KEY_DEVICE_UUID)

    override var workspaceId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_WORKSPACE_UUID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_WORKSPACE_UUID, value)
            .commitAndNotify(PREFERENCE_KEY_WORKSPACE_UUID)

    override var orgId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_ORGANIZATION_UUID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_ORGANIZATION_UUID, value)
            .commitAndNotify(PREFERENCE_KEY_ORGANIZATION_UUID)

    override var apiToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_API_TOKEN, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_API_TOKEN, value)
            .commitAndNotify(PREFERENCE_KEY_API_TOKEN)

    override var measurementsSystem: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, value)
            .commitAndNotify(PREFERENCE_KEY_MEASUREMENTS_SYSTEM)

    /**
     * Reads 0 until a value is written. Callers get 0, not null, when retention has never been
     * configured.
     */
    override var retentionPeriodHours: Int
        get() = sharedPreferences.getInt(PREFERENCE_KEY_RETENTION_IN_HOURS, 0)
        set(value) = sharedPreferences.edit().putInt(PREFERENCE_KEY_RETENTION_IN_HOURS, value)
            .commitAndNotify(PREFERENCE_KEY_RETENTION_IN_HOURS)

    override var incognitoProfile: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_INCOGNITO_PROFILE, false)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_INCOGNITO_PROFILE, value)
            .commitAndNotify(PREFERENCE_KEY_INCOGNITO_PROFILE)

    /**
     * Unlike most Boolean properties here, this one defaults to true when unset. A fresh install
     * therefore collects location data until the flag is written false.
     */
    override var collectLocationData: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_COLLECT_LOCATION_DATA, true)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_COLLECT_LOCATION_DATA, value)
            .commitAndNotify(PREFERENCE_KEY_COLLECT_LOCATION_DATA)

    /**
     * Also defaults to true when unset, like collectLocationData.
     */
    override var collectStepsData: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_COLLECT_STEPS_DATA, true)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_COLLECT_STEPS_DATA, value)
            .commitAndNotify(PREFERENCE_KEY_COLLECT_STEPS_DATA)

    /**
     * Defaults to true when unset. Compare optInBackgroundMonitoring above, which defaults to
     * false.
     */
    override var backgroundRecordingAllowed: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED, true)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED, value)
            .commitAndNotify(PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED)

    /**
     * Defaults to true when unset.
     */
    override var enableAnalytics: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_ANALYTICS, true)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_ANALYTICS, value)
            .commitAndNotify(PREFERENCE_KEY_ENABLE_ANALYTICS)

    /**
     * Defaults to true when unset.
     */
    override var enhanceMonitoringIntensity: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_MONITORING_INTENSITY, true)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_MONITORING_INTENSITY, value)
            .commitAndNotify(PREFERENCE_KEY_MONITORING_INTENSITY)

    /**
     * This and the following profile fields are filled by cacheUserAttributes. Each one can also
     * be set on its own, and every setter emits its own key.
     */
    override var firstName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIRST_NAME, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_FIRST_NAME, value)
            .commitAndNotify(PREFERENCE_KEY_FIRST_NAME)

    override var lastName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_LAST_NAME, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_LAST_NAME, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_NAME)

    override var email: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_EMAIL, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_EMAIL, value)
            .commitAndNotify(PREFERENCE_KEY_EMAIL)

    override var phone: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PHONE, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_PHONE, value)
            .commitAndNotify(PREFERENCE_KEY_PHONE)

    override var profileImageUrl: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PROFILE_IMAGE_URL, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_PROFILE_IMAGE_URL, value)
            .commitAndNotify(PREFERENCE_KEY_PROFILE_IMAGE_URL)

    override var emrId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_EMR_ID, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_EMR_ID, value)
            .commitAndNotify(PREFERENCE_KEY_EMR_ID)

    override var dateOfBirth: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_DATE_OF_BIRTH, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_DATE_OF_BIRTH, value)
            .commitAndNotify(PREFERENCE_KEY_DATE_OF_BIRTH)

    override var sex: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_SEX, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_SEX, value)
            .commitAndNotify(PREFERENCE_KEY_SEX)

    /**
     * Zero is the "unset" sentinel. Example: heightCm = null stores 0, and the getter returns
     * null. heightCm = 0 does the same, so a literal 0 cannot be stored and read back.
     */
    override var heightCm: Int?
        get() {
            val v = sharedPreferences.getInt(PREFERENCE_KEY_HEIGHT_CM, 0)
            return if (v == 0) null else v
        }
        set(value) = sharedPreferences.edit().putInt(PREFERENCE_KEY_HEIGHT_CM, value ?: 0)
            .commitAndNotify(PREFERENCE_KEY_HEIGHT_CM)

    /**
     * Same 0-means-null convention as heightCm.
     */
    override var weightKg: Int?
        get() {
            val v = sharedPreferences.getInt(PREFERENCE_KEY_WEIGHT_KG, 0)
            return if (v == 0) null else v
        }
        set(value) = sharedPreferences.edit().putInt(PREFERENCE_KEY_WEIGHT_KG, value ?: 0)
            .commitAndNotify(PREFERENCE_KEY_WEIGHT_KG)

    /**
     * Same 0-means-null convention as heightCm. An age of 0 reads back as null.
     */
    override var age: Int?
        get() {
            val v = sharedPreferences.getInt(PREFERENCE_KEY_AGE, 0)
            return if (v == 0) null else v
        }
        set(value) = sharedPreferences.edit().putInt(PREFERENCE_KEY_AGE, value ?: 0)
            .commitAndNotify(PREFERENCE_KEY_AGE)

    override var mainSurgeryType: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MAIN_SURGERY_TYPE, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_MAIN_SURGERY_TYPE, value)
            .commitAndNotify(PREFERENCE_KEY_MAIN_SURGERY_TYPE)

    override var mainSurgeryDate: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MAIN_SURGERY_DATE, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_MAIN_SURGERY_DATE, value)
            .commitAndNotify(PREFERENCE_KEY_MAIN_SURGERY_DATE)

    override var mainSurgerySide: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MAIN_SURGERY_SIDE, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_MAIN_SURGERY_SIDE, value)
            .commitAndNotify(PREFERENCE_KEY_MAIN_SURGERY_SIDE)

    /**
     * Stored as a Gson JSON object. When the key is unset, "{}" is parsed, so the getter returns
     * an empty map. A new Gson instance is built on every get and set.
     */
    override var customAttributes: Map<String, Any>
        get() {
            // An anonymous TypeToken subclass keeps the generic Map<String, Any> type, which would
            // otherwise be erased at runtime.
            val type = object : TypeToken<Map<String, Any>>() {}.type
            // With default settings, Gson turns JSON numbers in an untyped map into Double.
            // Example: storing mapOf("visits" to 3) reads back with "visits" as 3.0, so callers
            // comparing against Int values must convert.
            return Gson().fromJson(
                sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, "{}"),
                type
            )
        }
        set(value) = sharedPreferences
            .edit().putString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, Gson().toJson(value))
            .commitAndNotify(PREFERENCE_KEY_CUSTOM_ATTRIBUTES)

    /**
     * Removes every key in this SharedPreferences instance, including installationUUID, the
     * step-counter values and the permission flags. Afterwards each getter returns its default.
     * edit { } applies asynchronously, and nothing is emitted on updates.
     */
    override fun clearAll() {
        sharedPreferences.edit { clear() }
    }

    /**
     * Stores the enum ordinal, not its name. Reordering OSTMockIMU entries changes which mock a
     * stored number selects. When unset, it reads as NONE's ordinal.
     */
    override var mockIMU: Int
        get() = sharedPreferences.getInt(PREFERENCE_KEY_MOCK_IMU, OSTMockIMU.NONE.ordinal)
        set(value) = sharedPreferences.edit().putInt(PREFERENCE_KEY_MOCK_IMU, value)
            .commitAndNotify(PREFERENCE_KEY_MOCK_IMU)

    /**
     * Reads 0 until first written, so 0 means "never recorded".
     */
    override var firstSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FIRST_SEEN, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_FIRST_SEEN, value)
            .commitAndNotify(PREFERENCE_KEY_FIRST_SEEN)

    /**
     * The getter never returns null. An unset key yields "", because getString's default and the
     * elvis both supply it. The setter uses edit { }, which applies without emitting on updates.
     */
    override var installationUUID: String
        get() = sharedPreferences.getString(PREFERENCE_KEY_INSTALLATION_UUID, "") ?: ""
        set(value) = sharedPreferences.edit { putString(PREFERENCE_KEY_INSTALLATION_UUID, value) }

    /**
     * This and the following last* timestamps read 0 when unset. Callers comparing against the
     * current time see an unset value as the oldest possible time.
     */
    override var lastInAppWalk: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_WALK, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_WALK, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_INAPP_WALK)

    override var lastInAppMeasurementSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC)

    override var lastBgSampleCollected: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED)

    override var lastBgUploadSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC)

    override var lastBgResultSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_RESULT_SYNC, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_RESULT_SYNC, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_BG_RESULT_SYNC)

    /**
     * Written through edit { } rather than commitAndNotify, so updates to this key are never
     * emitted and observers will not see them.
     */
    override var lastDailyBackgroundSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_DAILY_BACKGROUND_SYNC, 0)
        set(value) = sharedPreferences.edit { putLong(PREFERENCE_KEY_LAST_DAILY_BACKGROUND_SYNC, value) }

    override var lastDailyStepsAggregation: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION)

    override var lastLocalStepsUpdateTime: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME)

    /**
     * Not part of CorePreferences, so it is reachable only through this concrete class. Its
     * persisted key string is the value of PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, not the
     * property name.
     */
    var lastHeartbeatTimestamp: Long?
        get() {
            val v = sharedPreferences.getLong(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, -1)
            return if (v == -1L) null else v
        }
        set(value) {
            // null removes the key rather than storing the sentinel. Either way the getter returns
            // null, because getLong then falls back to -1.
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP)
                    .commitAndNotify(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP)
            } else {
                sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, value)
                    .commitAndNotify(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP)
            }
        }

    /**
     * Reads 360000 when unset. The stored value is returned as-is, with no range check.
     */
    override var recorderLimitMs: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_MAX_RECORDING_DURATION, 360000L)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_MAX_RECORDING_DURATION, value)
            .commitAndNotify(PREFERENCE_KEY_MAX_RECORDING_DURATION)

    /**
     * Reads 60 when unset.
     */
    override var bgBaseIntervalSeconds: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_BG_BASE_INTERVAL, 60)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_BG_BASE_INTERVAL, value)
            .commitAndNotify(PREFERENCE_KEY_BG_BASE_INTERVAL)

    /**
     * Three states: true, false, or null when the key has never been written or was removed.
     * contains() tells "explicitly false" apart from "unset", which a plain getBoolean default
     * cannot.
     */
    override var remoteTroubleshootingMode: Boolean?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)) {
            sharedPreferences.getBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, false)
        } else {
            null
        }
        set(value) {
            // Assigning null removes the key so the getter reports null again. The removal still
            // emits the key on updates.
            if (value != null) {
                sharedPreferences.edit().putBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, value)
                    .commitAndNotify(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)
            } else {
                sharedPreferences.edit().remove(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)
                    .commitAndNotify(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)
            }
        }

    /**
     * Maps a platform permission name to the preference key that records whether it was requested.
     * RECORD_AUDIO is the only permission mapped here.
     */
    private fun permissionKey(permission: String): String? = when (permission) {
        Manifest.permission.RECORD_AUDIO -> PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED
        else -> null
    }

    /**
     * For RECORD_AUDIO, stores true under PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED and emits that
     * key. The flag is only ever set, never cleared, except by clearAll.
     */
    override fun setPermissionRequested(permission: String) {
        val key = permissionKey(permission) ?: ""
        sharedPreferences.edit().putBoolean(key, true)
            .commitAndNotify(key)
    }

    /**
     * For RECORD_AUDIO, returns whether setPermissionRequested was called since install or the
     * last clearAll. The result is false until then.
     */
    override fun hasPermissionRequestedBefore(permission: String): Boolean {
        val key = permissionKey(permission) ?: ""
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * Copies a profile into the individual properties. Each non-null field runs its own setter, so
     * one call can emit many keys on updates. A null field is skipped and leaves the earlier
     * cached value in place, so null cannot clear a field through this method.
     */
    override fun cacheUserAttributes(userAttributes: OSTUserAttributes) {
        userAttributes.firstName?.let { firstName = it }
        userAttributes.lastName?.let { lastName = it }
        userAttributes.email?.let { email = it }
        userAttributes.phone?.let { phone = it }
        userAttributes.profileImageUrl?.let { profileImageUrl = it }
        userAttributes.emrId?.let { emrId = it }
        // Dates are stored as strings from toIsoString, so mainSurgeryDate and dateOfBirth read
        // back as strings, not date objects.
        userAttributes.dateOfBirth?.let { dateOfBirth = it.toIsoString() }
        userAttributes.sex?.let { sex = it }
        userAttributes.heightCm?.let { heightCm = it }
        userAttributes.weightKg?.let { weightKg = it }
        userAttributes.age?.let { age = it }
        // Stores the surgery type's description string. mainSurgeryInfo later passes this string
        // into SurgeryDto unchanged.
        userAttributes.mainSurgeryType?.let { mainSurgeryType = it.description }
        userAttributes.mainSurgeryDate?.let { mainSurgeryDate = it.toIsoString() }
        userAttributes.mainSurgerySide?.let { mainSurgerySide = it.description }
        // Unlike the fields above, this runs unconditionally. The stored custom attributes are
        // always replaced, and an empty map wipes earlier ones.
        customAttributes = userAttributes.customAttributes
    }

    /**
     * Builds the DTO from the three cached surgery strings, so it only reflects data written
     * earlier, usually by cacheUserAttributes.
     */
    override fun mainSurgeryInfo(): SurgeryDto? {
        // Return null if any required field is missing
        val type = mainSurgeryType ?: return null
        val side = mainSurgerySide ?: return null
        val date = mainSurgeryDate ?: return null

        // Arguments are positional in the order type, side, date. Reordering the locals here would
        // swap fields in the DTO without any compile error, since all three are strings.
        return SurgeryDto(type, side, date)
    }

    /**
     * Defaults to false until the setter is called.
     */
    override var permissionExplanationScreenShown: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, false)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, value)
            .commitAndNotify(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN)

    /**
     * This and postNotificationsProbeCompleted default to false, so each probe counts as pending
     * until its flag is set.
     */
    override var activityRecognitionProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_AR_PROBE_COMPLETED, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_AR_PROBE_COMPLETED, value)
            .commitAndNotify(KEY_AR_PROBE_COMPLETED)

    override var postNotificationsProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_NOTIF_PROBE_COMPLETED, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_NOTIF_PROBE_COMPLETED, value)
            .commitAndNotify(KEY_NOTIF_PROBE_COMPLETED)

    /**
     * Same three-state contains() pattern as remoteTroubleshootingMode. null means no permission
     * state has been recorded yet.
     */
    override var activityRecognitionPermissionState: Boolean?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE)) {
            sharedPreferences.getBoolean(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE, false)
        } else {
            null
        }
        set(value) {
            if (value != null) {
                sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE, value)
                    .commitAndNotify(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE)
            } else {
                sharedPreferences.edit().remove(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE)
                    .commitAndNotify(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE)
            }
        }

    /**
     * A String? setter like the ones above. Assigning null removes the stored token.
     */
    override var firebaseToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIREBASE_TOKEN, null)
        set(value) = sharedPreferences.edit().putString(PREFERENCE_KEY_FIREBASE_TOKEN, value)
            .commitAndNotify(PREFERENCE_KEY_FIREBASE_TOKEN)

    /**
     * Reads 0 when unset.
     */
    override var lastInappSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_SEEN, 0)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_SEEN, value)
            .commitAndNotify(PREFERENCE_KEY_LAST_INAPP_SEEN)

    /**
     * Uses contains() rather than a sentinel, so 0 is a real stored length. Example: storing 0
     * reads back 0, while removing the key reads back null.
     */
    override var hallwayLengthMeters: Int?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_HALLWAY_LENGTH_METERS)) {
            sharedPreferences.getInt(PREFERENCE_KEY_HALLWAY_LENGTH_METERS, 0)
        } else null
        set(value) {
            val editor = sharedPreferences.edit()
            // A single editor handles both branches, so removal and put share one apply and one
            // emission below.
            if (value == null) editor.remove(PREFERENCE_KEY_HALLWAY_LENGTH_METERS)
            else editor.putInt(PREFERENCE_KEY_HALLWAY_LENGTH_METERS, value)
            editor.commitAndNotify(PREFERENCE_KEY_HALLWAY_LENGTH_METERS)
        }

    override var suppressShortHallwayWarning: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING, false)
        set(value) = sharedPreferences.edit().putBoolean(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING, value)
            .commitAndNotify(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING)

    /**
     * -1 is the "unset" sentinel on read. The setter removes the key for null, but an explicitly
     * stored -1 also reads back as null.
     */
    override var notificationStepsGoal: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL, -1).takeIf { it != -1 }
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL)
            } else {
                sharedPreferences.edit().putInt(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL, value)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL)
            }
        }

    /**
     * Float.MIN_VALUE is the smallest positive Float, not the most negative one, and it serves as
     * the "unset" marker. Storing that exact value reads back as null, while 0f and negative
     * scores read back unchanged.
     */
    override var notificationWalkScore: Float?
        get() = sharedPreferences.getFloat(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE, Float.MIN_VALUE).takeIf { it != Float.MIN_VALUE }
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE)
            } else {
                sharedPreferences.edit().putFloat(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE, value)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE)
            }
        }

    override var notificationWalkScoreTimestamp: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP, 0L)
        set(value) = sharedPreferences.edit().putLong(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP, value)
            .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP)

    /**
     * Explicit remove() for null, with the same effect as putString(null) in the String? setters
     * above.
     */
    override var notificationConfigType: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, null)
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE)
            } else {
                sharedPreferences.edit().putString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, value)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE)
            }
        }

    override var notificationAppName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_APP_NAME, null)
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_APP_NAME)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_APP_NAME)
            } else {
                sharedPreferences.edit().putString(PREFERENCE_KEY_NOTIFICATION_APP_NAME, value)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_APP_NAME)
            }
        }

    /**
     * Same -1 sentinel as notificationStepsGoal: the key is removed on null, and a stored -1 reads
     * back as null.
     */
    override var notificationIcon: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_NOTIFICATION_ICON, -1).takeIf { it != -1 }
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_ICON)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_ICON)
            } else {
                sharedPreferences.edit().putInt(PREFERENCE_KEY_NOTIFICATION_ICON, value)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_ICON)
            }
        }

    // ── Step counter baseline state ─────────────
    // Not part of [CorePreferences]; these setters write without emitting on [updates].
    fun getStepCounterMidnightBaseline(): Int = sharedPreferences.getInt("step_counter_midnight_baseline", 0)
    /**
     * These keys are string literals outside the companion object, so any rename must change both
     * the getter and the setter. Writes apply asynchronously through edit { }.
     */
    fun setStepCounterMidnightBaseline(value: Int) { sharedPreferences.edit { putInt("step_counter_midnight_baseline", value) } }
    /**
     * Returns null until a reset date has been written. The setter accepts null, which removes the
     * key.
     */
    fun getStepCounterLastResetDate(): String? = sharedPreferences.getString("step_counter_last_reset_date", null)
    fun setStepCounterLastResetDate(value: String?) { sharedPreferences.edit { putString("step_counter_last_reset_date", value) } }
    fun getStepCounterPreviousValue(): Int = sharedPreferences.getInt("step_counter_previous_value", 0)
    fun setStepCounterPreviousValue(value: Int) { sharedPreferences.edit { putInt("step_counter_previous_value", value) } }
    /**
     * Defaults to false, so nothing is pending until the setter stores true.
     */
    fun getStepCounterPendingRebootRebaseline(): Boolean = sharedPreferences.getBoolean("step_counter_pending_reboot_rebaseline", false)
    fun setStepCounterPendingRebootRebaseline(value: Boolean) { sharedPreferences.edit { putBoolean("step_counter_pending_reboot_rebaseline", value) } }

    /**
     * The string values are the persisted key names. Changing one orphans data already stored
     * under the old name, and the getter falls back to its default.
     */
    companion object {
        private const val PREFERENCE_KEY_MOCK_IMU = "PREFERENCE_KEY_MOCK_IMU"
        private const val PREFERENCE_KEY_MAX_RECORDING_DURATION = "PREFERENCE_KEY_MAX_RECORDING_DURATION"
        private const val PREFERENCE_KEY_BG_BASE_INTERVAL = "PREFERENCE_KEY_BG_BASE_INTERVAL"
        private const val PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE = "PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE"
        private const val PREFERENCE_KEY_API_TOKEN = "PREFERENCE_KEY_API_TOKEN"
        private const val PREFERENCE_KEY_APP_ID = "PREFERENCE_KEY_APP_ID"
        private const val PREFERENCE_KEY_API_KEY = "PREFERENCE_KEY_API_KEY"
        private const val PREFERENCE_KEY_WORKSPACE_UUID = "PREFERENCE_KEY_WORKSPACE_UUID"
        private const val PREFERENCE_KEY_ORGANIZATION_UUID = "PREFERENCE_KEY_ORGANIZATION_UUID"
        private const val PREFERENCE_KEY_DEVICE_UUID = "PREFERENCE_KEY_DEVICE_UUID"
        private const val PREFERENCE_KEY_USER_UUID = "PREFERENCE_KEY_USER_UUID"
        private const val PREFERENCE_KEY_USER_ID = "PREFERENCE_KEY_USER_ID"
        private const val PREFERENCE_KEY_PACKAGE_NAME = "PREFERENCE_KEY_PACKAGE_NAME"
        private const val PREFERENCE_KEY_APP_VERSION_CODE = "PREFERENCE_KEY_APP_VERSION_CODE"
        private const val PREFERENCE_KEY_VERSION_NAME = "PREFERENCE_KEY_APP_VERSION_NAME"
        private const val PREFERENCE_KEY_MEASUREMENTS_SYSTEM = "PREFERENCE_KEY_MEASUREMENTS_SYSTEM"
        private const val PREFERENCE_KEY_RETENTION_IN_HOURS = "PREFERENCE_KEY_RETENTION_IN_HOURS"
        private const val PREFERENCE_KEY_INCOGNITO_PROFILE = "PREFERENCE_KEY_INCOGNITO_PROFILE"
        private const val PREFERENCE_KEY_COLLECT_LOCATION_DATA = "PREFERENCE_KEY_COLLECT_LOCATION_DATA"
        private const val PREFERENCE_KEY_COLLECT_STEPS_DATA = "PREFERENCE_KEY_COLLECT_STEPS_DATA"
        private const val PREFERENCE_KEY_CUSTOM_END_POINT = "PREFERENCE_KEY_CUSTOM_END_POINT"
        private const val PREFERENCE_KEY_SYNC_CONFIGURATIONS = "PREFERENCE_KEY_SYNC_CONFIGURATIONS"
        private const val PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED = "PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED"
        private const val PREFERENCE_KEY_ENABLE_ANALYTICS = "PREFERENCE_KEY_ENABLE_ANALYTICS"
        private const val PREFERENCE_KEY_MONITORING_INTENSITY = "PREFERENCE_KEY_MONITORING_INTENSITY"
        private const val PREFERENCE_KEY_FIRST_SEEN = "PREFERENCE_KEY_FIRST_SEEN"
        private const val PREFERENCE_KEY_INSTALLATION_UUID = "PREFERENCE_KEY_INSTALLATION_UUID"
        /**
         * Keys from here on, apart from the hallway ones, are non-private. Code outside this class
         * can compare them with keys received from updates.
         */
        const val PREFERENCE_KEY_LAST_INAPP_WALK = "PREFERENCE_KEY_LAST_INAPP_WALK"
        const val PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC = "PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC"
        const val PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED = "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED"
        const val PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC = "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC"
        const val PREFERENCE_KEY_LAST_BG_RESULT_SYNC = "PREFERENCE_KEY_LAST_BG_RESULT_SYNC"
        const val PREFERENCE_KEY_LAST_DAILY_BACKGROUND_SYNC = "PREFERENCE_KEY_LAST_DAILY_BACKGROUND_SYNC"
        const val PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION = "PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION"
        /**
         * Lowercase keys like this one sit in the same preferences file as the upper-case ones, so
         * every string in this object must stay distinct.
         */
        const val PREFERENCE_KEY_EMAIL = "email"
        const val PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME = "PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME"
        /**
         * The property lastHeartbeatTimestamp reads and writes under this stored string.
         */
        const val PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP = "PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP"
        const val PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED = "PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED"
        const val PREFERENCE_KEY_FIRST_NAME = "first_name"
        const val PREFERENCE_KEY_LAST_NAME = "last_name"
        const val PREFERENCE_KEY_PHONE = "phone"
        const val PREFERENCE_KEY_PROFILE_IMAGE_URL = "profile_image_url"
        const val PREFERENCE_KEY_EMR_ID = "emr_id"
        const val PREFERENCE_KEY_DATE_OF_BIRTH = "date_of_birth"
        const val PREFERENCE_KEY_SEX = "sex"
        const val PREFERENCE_KEY_HEIGHT_CM = "height_cm"
        const val PREFERENCE_KEY_WEIGHT_KG = "weight_kg"
        const val PREFERENCE_KEY_CUSTOM_ATTRIBUTES = "custom_attributes"
        const val PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING = "enable_background_recording"
        const val PREFERENCE_KEY_ENABLE_LOGGING = "enable_logging"
        const val PREFERENCE_KEY_AGE = "profile_age"
        const val PREFERENCE_KEY_MAIN_SURGERY_TYPE = "profile_main_surgery_type"
        const val PREFERENCE_KEY_MAIN_SURGERY_DATE = "profile_main_surgery_date"
        const val PREFERENCE_KEY_MAIN_SURGERY_SIDE = "profile_main_surgery_side"
        const val PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE = "activity_recognition_permission_state"
        const val PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN = "permission_explanation_screen_shown"
        const val KEY_AR_PROBE_COMPLETED = "permission_probe_ar"
        const val KEY_NOTIF_PROBE_COMPLETED = "permission_probe_notif"
        const val PREFERENCE_KEY_FIREBASE_TOKEN = "PREFERENCE_KEY_FIREBASE_TOKEN"
        const val PREFERENCE_KEY_LAST_INAPP_SEEN = "PREFERENCE_KEY_LAST_INAPP_SEEN"
        private const val PREFERENCE_KEY_HALLWAY_LENGTH_METERS = "PREFERENCE_KEY_HALLWAY_LENGTH_METERS"
        private const val PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING = "PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING"
        const val PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL = "notification_steps_goal"
        const val PREFERENCE_KEY_NOTIFICATION_WALK_SCORE = "notification_walk_score"
        const val PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP = "notification_walk_score_timestamp"
        const val PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE = "notification_config_type"
        const val PREFERENCE_KEY_NOTIFICATION_APP_NAME = "notification_app_name"
        const val PREFERENCE_KEY_NOTIFICATION_ICON = "notification_icon"
    }
}
