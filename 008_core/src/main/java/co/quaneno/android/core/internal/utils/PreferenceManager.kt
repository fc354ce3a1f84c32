/*
 * Keeps the SDK's configuration, identity values, cached user profile, timeline timestamps and
 * permission-tracking flags in one SharedPreferences instance, and exposes each as a typed
 * property. Getters read straight from the preferences and supply a default when the key is
 * absent. Nearly every setter builds an editor, passes it to commitAndNotify, and has the changed
 * key emitted on the updates flow, so other code can react to a change without polling. clearAll
 * and installationUUID write through the edit extension instead and emit nothing. Nullable values
 * are stored in one of three ways: as a sentinel number (0 or -1), as an absent key (tri-state
 * booleans), or as a null string, which removes the key.
 */
package co.quaneno.android.core.internal.utils

import android.Manifest
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit

import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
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
 * Implements CorePreferences on top of the SharedPreferences instance it is given. It holds no
 * cached copies, so every read reflects the current contents of the preferences, including writes
 * made through the same instance elsewhere.
 */
internal class PreferenceManager(
    private val sharedPreferences: SharedPreferences
) : CorePreferences {

    /**
     * The string values are the keys actually stored on the device, so renaming a value orphans
     * data that is already saved. Constants marked internal can also be read by other code in the
     * module, which may rely on these exact strings.
     */
    companion object {
        private const val PREFERENCE_KEY_API_TOKEN = "PREFERENCE_KEY_API_TOKEN"
        private const val PREFERENCE_KEY_APP_ID = "PREFERENCE_KEY_APP_ID"
        private const val PREFERENCE_KEY_API_KEY = "PREFERENCE_KEY_API_KEY"
        private const val PREFERENCE_KEY_WORKSPACE_UUID = "PREFERENCE_KEY_WORKSPACE_UUID"
        private const val PREFERENCE_KEY_ORGANIZATION_UUID = "PREFERENCE_KEY_ORGANIZATION_UUID"
        private const val PREFERENCE_KEY_DEVICE_UUID = "PREFERENCE_KEY_DEVICE_UUID"
        private const val PREFERENCE_KEY_USER_UUID = "PREFERENCE_KEY_USER_UUID"
        private const val PREFERENCE_KEY_USER_ID = "PREFERENCE_KEY_USER_ID"
        private const val PREFERENCE_KEY_PACKAGE_NAME = "PREFERENCE_KEY_PACKAGE_NAME"
        private const val PREFERENCE_KEY_MEASUREMENTS_SYSTEM = "PREFERENCE_KEY_MEASUREMENTS_SYSTEM"
        private const val PREFERENCE_KEY_RETENTION_IN_HOURS = "PREFERENCE_KEY_RETENTION_IN_HOURS"
        private const val PREFERENCE_KEY_INCOGNITO_PROFILE = "PREFERENCE_KEY_INCOGNITO_PROFILE"
        private const val PREFERENCE_KEY_COLLECT_LOCATION_DATA =
            "PREFERENCE_KEY_COLLECT_LOCATION_DATA"
        private const val PREFERENCE_KEY_COLLECT_STEPS_DATA = "PREFERENCE_KEY_COLLECT_STEPS_DATA"
        private const val PREFERENCE_KEY_CUSTOM_END_POINT = "PREFERENCE_KEY_CUSTOM_END_POINT"
        private const val PREFERENCE_KEY_SYNC_CONFIGURATIONS = "PREFERENCE_KEY_SYNC_CONFIGURATIONS"
        private const val PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED =
            "PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED"
        private const val PREFERENCE_KEY_ENABLE_ANALYTICS = "PREFERENCE_KEY_ENABLE_ANALYTICS"
        private const val PREFERENCE_KEY_MONITORING_INTENSITY = "PREFERENCE_KEY_MONITORING_INTENSITY"
        private const val PREFERENCE_KEY_FIRST_SEEN = "PREFERENCE_KEY_FIRST_SEEN"
        private const val PREFERENCE_KEY_INSTALLATION_UUID = "PREFERENCE_KEY_INSTALLATION_UUID"

        /**
         * Timeline keys for in-app activity. They are internal so other module code can address
         * the same stored entries directly.
         */
        internal const val PREFERENCE_KEY_LAST_INAPP_WALK = "PREFERENCE_KEY_LAST_INAPP_WALK"
        internal const val PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC =
            "PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC"

        internal const val PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED =
            "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED"
        internal const val PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC = "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC"
        internal const val PREFERENCE_KEY_LAST_BG_RESULT_SYNC = "PREFERENCE_KEY_LAST_BG_RESULT_SYNC"

        internal const val PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION =
            "PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION"

        /**
         * Unlike most of the constants above, this and the user-attribute keys use short lowercase
         * values; the stored key is the value, not the constant's name.
         */
        internal const val PREFERENCE_KEY_EMAIL = "email"
        private const val PREFERENCE_KEY_MOCK_IMU = "PREFERENCE_KEY_MOCK_IMU"

        // Local steps tracking keys
        internal const val PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME =
            "PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME"
        /**
         * Read by lastKeepAliveTimestamp, which treats a stored -1 as "no value".
         */
        internal const val PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP =
            "PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP"

        // Permission tracking keys
        internal const val PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED =
            "PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED"

        /**
         * Read by recorderLimitMs, which falls back to six minutes when the key is absent.
         */
        private const val PREFERENCE_KEY_MAX_RECORDING_DURATION =
            "PREFERENCE_KEY_MAX_RECORDING_DURATION"
        private const val PREFERENCE_KEY_BG_BASE_INTERVAL =
            "PREFERENCE_KEY_BG_BASE_INTERVAL"

        // Remote troubleshooting
        private const val PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE =
            "PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE"

        // User Attributes
        internal const val PREFERENCE_KEY_FIRST_NAME = "first_name"
        internal const val PREFERENCE_KEY_LAST_NAME = "last_name"
        internal const val PREFERENCE_KEY_PHONE = "phone"
        internal const val PREFERENCE_KEY_PROFILE_IMAGE_URL = "profile_image_url"
        internal const val PREFERENCE_KEY_EMR_ID = "emr_id"
        internal const val PREFERENCE_KEY_DATE_OF_BIRTH = "date_of_birth"
        internal const val PREFERENCE_KEY_SEX = "sex"
        internal const val PREFERENCE_KEY_HEIGHT_CM = "height_cm"
        internal const val PREFERENCE_KEY_WEIGHT_KG = "weight_kg"
        internal const val PREFERENCE_KEY_CUSTOM_ATTRIBUTES = "custom_attributes"
        internal const val PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING =
            "enable_background_recording"
        internal const val PREFERENCE_KEY_ENABLE_LOGGING = "enable_logging"
        internal const val PREFERENCE_KEY_AGE = "profile_age"
        internal const val PREFERENCE_KEY_MAIN_SURGERY_TYPE = "profile_main_surgery_type"
        internal const val PREFERENCE_KEY_MAIN_SURGERY_DATE = "profile_main_surgery_date"
        internal const val PREFERENCE_KEY_MAIN_SURGERY_SIDE = "profile_main_surgery_side"

        // Permission state tracking keys
        internal const val PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE =
            "activity_recognition_permission_state"

        // Permission explanation screen keys
        internal const val PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN =
            "permission_explanation_screen_shown"

        // Permission probing keys
        internal const val KEY_AR_PROBE_COMPLETED = "permission_probe_ar"
        internal const val KEY_NOTIF_PROBE_COMPLETED = "permission_probe_notif"

        /**
         * Backs the firebaseToken property; it follows the same string pattern, where writing null
         * removes the entry.
         */
        internal const val PREFERENCE_KEY_FIREBASE_TOKEN = "PREFERENCE_KEY_FIREBASE_TOKEN"

        internal const val PREFERENCE_KEY_LAST_INAPP_SEEN = "PREFERENCE_KEY_LAST_INAPP_SEEN"
    }

    // Update feed emitting the key of each changed preference
    private val _updates = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    /**
     * The flow has no replay, so a collector only sees keys changed after it subscribes.
     * extraBufferCapacity of 1 lets tryEmit succeed without suspending while one slot is free; if
     * a subscribed collector has not taken the buffered key yet, the next tryEmit fails and that
     * key is not delivered. When nobody is collecting, emitted keys are simply dropped.
     */
    override val updates: Flow<String> = _updates.asSharedFlow()

    // Helper to apply the edit and emit an update by key
    private fun commitAndNotify(editor: SharedPreferences.Editor, key: String) {
        // apply updates the in-memory preferences map at once and writes to disk in the
        // background. Because apply runs before the emit, a collector that reads the property on
        // receiving the key sees the new value.
        editor.apply()
        // The Boolean result of tryEmit is ignored, so a key that cannot be buffered is lost
        // without any error.
        _updates.tryEmit(key)
    }

    /**
     * Pattern for the nullable String properties: the getter returns null when the key is absent,
     * and the platform treats putString with null as a remove, so assigning null clears the key
     * and later reads return null.
     */
    override var appId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_APP_ID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_APP_ID, value),
            PREFERENCE_KEY_APP_ID
        )

    override var apiKey: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_API_KEY, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_API_KEY, value),
            PREFERENCE_KEY_API_KEY
        )

    override var customEndPoint: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_END_POINT, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOM_END_POINT, value),
            PREFERENCE_KEY_CUSTOM_END_POINT
        )

    /**
     * Stored as JSON text produced by kotlinx.serialization. An absent or empty entry reads back
     * as Enhanced, so callers always get a usable value.
     */
    override var syncConfigurations: OSTSyncConfigurations
        get() {
            val stored = sharedPreferences.getString(PREFERENCE_KEY_SYNC_CONFIGURATIONS, null)
            return if (stored.isNullOrEmpty()) {
                OSTSyncConfigurations.Enhanced
            } else {
                try {
                    // Uses the default Json configuration, which must match the encoder in the
                    // setter below. Only SerializationException is caught; any other exception
                    // thrown here reaches the caller.
                    Json.decodeFromString(OSTSyncConfigurations.serializer(), stored)
                } catch (e: SerializationException) {
                    // A corrupt stored value is logged and replaced by Enhanced on read. The
                    // stored text itself is left in place until the next write.
                    Log.e("ActivityRecognitionUtil", "Failed to deserialize OSTSyncConfigurations", e)
                    OSTSyncConfigurations.Enhanced
                }
            }
        }
        set(value) {
            // Encoding with the same serializer and default Json keeps the stored text readable by
            // the getter above.
            val stored = Json.encodeToString(OSTSyncConfigurations.serializer(), value)
            commitAndNotify(
                sharedPreferences.edit().putString(PREFERENCE_KEY_SYNC_CONFIGURATIONS, stored),
                PREFERENCE_KEY_SYNC_CONFIGURATIONS
            )
        }

    /**
     * Logging is off until something explicitly sets it to true.
     */
    override var enableLogging: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_LOGGING, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_LOGGING, value),
            PREFERENCE_KEY_ENABLE_LOGGING
        )

    /**
     * Backed by the "enable_background_recording" key, not by
     * PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED, which backs backgroundRecordingAllowed.
     */
    override var optInBackgroundMonitoring: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putBoolean(PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING, value),
            PREFERENCE_KEY_ENABLE_BACKGROUND_RECORDING
        )

    override var consumerPackageName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PACKAGE_NAME, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_PACKAGE_NAME, value),
            PREFERENCE_KEY_PACKAGE_NAME
        )

    /**
     * Stored under the USER_ID key, while patientId below uses the USER_UUID key. The two values
     * live separately.
     */
    override var customerDistinctId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_USER_ID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_USER_ID, value),
            PREFERENCE_KEY_USER_ID
        )

    override var patientId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_USER_UUID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_USER_UUID, value),
            PREFERENCE_KEY_USER_UUID
        )

    override var deviceId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_DEVICE_UUID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_DEVICE_UUID, value),
            PREFERENCE_KEY_DEVICE_UUID
        )

    override var workspaceId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_WORKSPACE_UUID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_WORKSPACE_UUID, value),
            PREFERENCE_KEY_WORKSPACE_UUID
        )

    override var orgId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_ORGANIZATION_UUID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_ORGANIZATION_UUID, value),
            PREFERENCE_KEY_ORGANIZATION_UUID
        )

    override var apiToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_API_TOKEN, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_API_TOKEN, value),
            PREFERENCE_KEY_API_TOKEN
        )

    override var measurementsSystem: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, value),
            PREFERENCE_KEY_MEASUREMENTS_SYSTEM
        )

    /**
     * Reads 0 when nothing has been stored, so callers cannot tell an explicit 0 from an unset
     * value.
     */
    override var retentionPeriodHours: Int
        get() = sharedPreferences.getInt(PREFERENCE_KEY_RETENTION_IN_HOURS, 0)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_RETENTION_IN_HOURS, value),
            PREFERENCE_KEY_RETENTION_IN_HOURS
        )

    override var incognitoProfile: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_INCOGNITO_PROFILE, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_INCOGNITO_PROFILE, value),
            PREFERENCE_KEY_INCOGNITO_PROFILE
        )

    /**
     * Defaults to true, so location collection is on until it is explicitly turned off;
     * collectStepsData, backgroundRecordingAllowed, enableAnalytics and enhanceMonitoringIntensity
     * use the same default.
     */
    override var collectLocationData: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_COLLECT_LOCATION_DATA, true)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_COLLECT_LOCATION_DATA, value),
            PREFERENCE_KEY_COLLECT_LOCATION_DATA
        )

    override var collectStepsData: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_COLLECT_STEPS_DATA, true)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_COLLECT_STEPS_DATA, value),
            PREFERENCE_KEY_COLLECT_STEPS_DATA
        )

    override var backgroundRecordingAllowed: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED, true)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putBoolean(PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED, value),
            PREFERENCE_KEY_BACKGROUND_RECORDING_ALLOWED
        )

    override var enableAnalytics: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_ANALYTICS, true)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_ANALYTICS, value),
            PREFERENCE_KEY_ENABLE_ANALYTICS
        )

    override var enhanceMonitoringIntensity: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_MONITORING_INTENSITY, true)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_MONITORING_INTENSITY, value),
            PREFERENCE_KEY_MONITORING_INTENSITY
        )

    override var firstName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIRST_NAME, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_FIRST_NAME, value),
            PREFERENCE_KEY_FIRST_NAME
        )

    override var lastName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_LAST_NAME, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_LAST_NAME, value),
            PREFERENCE_KEY_LAST_NAME
        )

    override var email: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_EMAIL, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_EMAIL, value),
            PREFERENCE_KEY_EMAIL
        )

    override var phone: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PHONE, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_PHONE, value),
            PREFERENCE_KEY_PHONE
        )

    override var profileImageUrl: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PROFILE_IMAGE_URL, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_PROFILE_IMAGE_URL, value),
            PREFERENCE_KEY_PROFILE_IMAGE_URL
        )

    override var emrId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_EMR_ID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_EMR_ID, value),
            PREFERENCE_KEY_EMR_ID
        )

    override var dateOfBirth: String?  // ISO-8601 string
        get() = sharedPreferences.getString(PREFERENCE_KEY_DATE_OF_BIRTH, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_DATE_OF_BIRTH, value),
            PREFERENCE_KEY_DATE_OF_BIRTH
        )

    override var sex: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_SEX, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_SEX, value),
            PREFERENCE_KEY_SEX
        )

    /**
     * 0 stands for "no value". Assigning 180 stores 180 and reads back 180; assigning null stores
     * 0, which reads back as null. The key stays present after a null write, and a real 0 cannot
     * be told apart from null. weightKg and age use the same encoding.
     */
    override var heightCm: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_HEIGHT_CM, 0).let { if (it == 0) null else it }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_HEIGHT_CM, value ?: 0),
            PREFERENCE_KEY_HEIGHT_CM
        )

    override var weightKg: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_WEIGHT_KG, 0).let { if (it == 0) null else it }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_WEIGHT_KG, value ?: 0),
            PREFERENCE_KEY_WEIGHT_KG
        )

    override var age: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_AGE, 0).let { if (it == 0) null else it }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_AGE, value ?: 0),
            PREFERENCE_KEY_AGE
        )

    override var mainSurgeryType: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MAIN_SURGERY_TYPE, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MAIN_SURGERY_TYPE, value),
            PREFERENCE_KEY_MAIN_SURGERY_TYPE
        )

    override var mainSurgeryDate: String?  // ISO-8601 string
        get() = sharedPreferences.getString(PREFERENCE_KEY_MAIN_SURGERY_DATE, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MAIN_SURGERY_DATE, value),
            PREFERENCE_KEY_MAIN_SURGERY_DATE
        )

    override var mainSurgerySide: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MAIN_SURGERY_SIDE, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MAIN_SURGERY_SIDE, value),
            PREFERENCE_KEY_MAIN_SURGERY_SIDE
        )

    /**
     * Stored as Gson JSON. When the key is absent the getter parses "{}" and returns an empty map.
     * Values are typed Any, so numbers parsed by Gson come back as Double: storing mapOf("count"
     * to 3) reads back with 3.0.
     */
    override var customAttributes: Map<String, Any>
        get() {
            val json = sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, "{}")
            // A new Gson instance is created per read. The anonymous TypeToken subclass keeps the
            // generic Map<String, Any> type at runtime, so Gson can build the map.
            return Gson().fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
        }
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, Gson().toJson(value)),
            PREFERENCE_KEY_CUSTOM_ATTRIBUTES
        )


    /**
     * Removes every key, including installationUUID, firstSeen and the timeline timestamps. The
     * edit extension applies asynchronously and nothing is emitted on updates, so collectors are
     * not told that values reverted to their defaults.
     */
    override fun clearAll() {
        sharedPreferences.edit { clear() }
    }

    /**
     * Stores an OSTMockIMU ordinal as a plain Int and defaults to the ordinal of NONE. Reordering
     * the enum's constants would change what previously stored numbers mean.
     */
    override var mockIMU: Int
        get() = sharedPreferences.getInt(PREFERENCE_KEY_MOCK_IMU, OSTMockIMU.NONE.ordinal)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putInt(PREFERENCE_KEY_MOCK_IMU, value),
            PREFERENCE_KEY_MOCK_IMU
        )



    /**
     * Reads 0L until set.
     */
    override var firstSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FIRST_SEEN, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_FIRST_SEEN, value),
            PREFERENCE_KEY_FIRST_SEEN
        )

    /**
     * Returns an empty string when nothing is stored; the elvis covers the platform type of
     * getString. The setter goes through the edit extension rather than commitAndNotify, so
     * changing it emits nothing on updates.
     */
    override var installationUUID: String
        get() = sharedPreferences.getString(PREFERENCE_KEY_INSTALLATION_UUID, "") ?: ""
        set(value) = sharedPreferences.edit { putString(PREFERENCE_KEY_INSTALLATION_UUID, value) }

    // in-app timeline
    override var lastInAppWalk: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_WALK, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_WALK, value),
            PREFERENCE_KEY_LAST_INAPP_WALK
        )

    /**
     * Like the other timeline timestamps here, it reads 0L until first set.
     */
    override var lastInAppMeasurementSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putLong(PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC, value),
            PREFERENCE_KEY_LAST_INAPP_MEASUREMENT_SYNC
        )

    // background timeline
    override var lastBgSampleCollected: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putLong(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED, value),
            PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED
        )

    override var lastBgUploadSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC, value),
            PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC
        )

    override var lastBgResultSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_RESULT_SYNC, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_RESULT_SYNC, value),
            PREFERENCE_KEY_LAST_BG_RESULT_SYNC
        )

    // daily steps aggregation timeline
    override var lastDailyStepsAggregation: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, value),
            PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION
        )

    // Local steps tracking
    override var lastLocalStepsUpdateTime: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit()
                .putLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, value),
            PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME
        )

    /**
     * Declared only on this class, not overridden from CorePreferences, so callers need a
     * PreferenceManager reference to use it.
     */
    var lastKeepAliveTimestamp: Long?
        get() {
            // -1 marks "no value". Storing -1L through the setter therefore also reads back as
            // null.
            val value = sharedPreferences.getLong(PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP, -1L)
            return if (value == -1L) null else value
        }
        set(value) {
            // Null removes the key entirely instead of writing the sentinel, yet the key is still
            // emitted so collectors see the change.
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP),
                    PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP, value),
                    PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP
                )
            }
        }

    // Permission tracking
    override fun setPermissionRequested(permission: String) {
        // The key comes from permissionKey; RECORD_AUDIO is the only permission that maps to its
        // own key. The flag is only ever set to true here, and this class has no setter that
        // clears it.
        val key = permissionKey(permission) ?: ""
        commitAndNotify(
            sharedPreferences.edit().putBoolean(key, true),
            key
        )
    }

    override fun hasPermissionRequestedBefore(permission: String): Boolean {
        // Uses the same key mapping as setPermissionRequested, and returns false when that key has
        // never been written.
        return sharedPreferences.getBoolean(permissionKey(permission) ?: "", false)
    }

    /**
     * Defaults to 6 * 60 * 1000 = 360000 ms, which is six minutes, when unset.
     */
    override var recorderLimitMs: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_MAX_RECORDING_DURATION, 6 * 60 * 1000L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_MAX_RECORDING_DURATION, value),
            PREFERENCE_KEY_MAX_RECORDING_DURATION
        )

    /**
     * Defaults to 60 seconds when unset.
     */
    override var bgBaseIntervalSeconds: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_BG_BASE_INTERVAL, 60L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_BG_BASE_INTERVAL, value),
            PREFERENCE_KEY_BG_BASE_INTERVAL
        )

    /**
     * Tri-state through key presence: absent reads null, and present reads the stored Boolean. The
     * false passed to getBoolean is never used, because the key is known to exist at that point.
     */
    override var remoteTroubleshootingMode: Boolean?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)) {
            sharedPreferences.getBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, false)
        } else {
            null
        }
        set(value) {
            // Null removes the key so the getter returns to null. A stored false would read back
            // as false, not null.
            if (value != null) {
                commitAndNotify(
                    sharedPreferences.edit().putBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, value),
                    PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE),
                    PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE
                )
            }
        }

    /**
     * Maps a manifest permission string to its tracking key; every other permission yields null.
     */
    private fun permissionKey(permission: String): String? {
        return when (permission) {
            Manifest.permission.RECORD_AUDIO -> PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED
            else -> null
        }
    }

    /**
     * Only non-null attributes overwrite stored values, so a missing attribute leaves the earlier
     * cached value in place. customAttributes is always replaced, even when the new map is empty.
     * Each assignment emits its own key, so one call can emit up to fifteen keys in a row, and a
     * collector with the one-slot buffer may miss some of them.
     */
    override fun cacheUserAttributes(userAttributes: OSTUserAttributes) {
        userAttributes.firstName?.let { this.firstName = it }
        userAttributes.lastName?.let { this.lastName = it }
        userAttributes.email?.let { this.email = it }
        userAttributes.phone?.let { this.phone = it }
        userAttributes.profileImageUrl?.let { this.profileImageUrl = it }
        userAttributes.emrId?.let { this.emrId = it }
        // Dates are stored as the text returned by toIsoString, and the date getters hand back
        // that string, not a date object.
        userAttributes.dateOfBirth?.let { this.dateOfBirth = it.toIsoString() }
        userAttributes.sex?.let { this.sex = it }
        userAttributes.heightCm?.let { this.heightCm = it }
        userAttributes.weightKg?.let { this.weightKg = it }
        userAttributes.age?.let { this.age = it }
        // The surgery type and side are stored as their description text, so the getters and
        // mainSurgeryInfo return that text, not the original values.
        userAttributes.mainSurgeryType?.let { this.mainSurgeryType = it.description }
        userAttributes.mainSurgeryDate?.let { this.mainSurgeryDate = it.toIsoString() }
        userAttributes.mainSurgerySide?.let { this.mainSurgerySide = it.description }
        this.customAttributes = userAttributes.customAttributes
    }

    /**
     * Reads each stored field once into a local and builds a SurgeryDto only when type, side and
     * date are all present. If any one is missing, for example the date was never cached, the
     * result is null.
     */
    override fun mainSurgeryInfo(): SurgeryDto? {
        val type = mainSurgeryType
        val side = mainSurgerySide
        val date = mainSurgeryDate
        if (type != null && side != null && date != null) {
            return SurgeryDto(type, side, date)
        }
        return null
    }

    /**
     * False until the explanation screen is marked as shown; nothing in this class resets it apart
     * from clearAll.
     */
    override var permissionExplanationScreenShown: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, value),
            PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN
        )

    // Activity Recognition permission probing
    override var activityRecognitionProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_AR_PROBE_COMPLETED, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(KEY_AR_PROBE_COMPLETED, value),
            KEY_AR_PROBE_COMPLETED
        )

    // Post Notifications permission probing
    override var postNotificationsProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_NOTIF_PROBE_COMPLETED, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(KEY_NOTIF_PROBE_COMPLETED, value),
            KEY_NOTIF_PROBE_COMPLETED
        )

    // Permission state tracking - null means unknown/not yet tracked, true means granted, false means revoked
    override var activityRecognitionPermissionState: Boolean?
        get() {
            // Key presence is the "known" marker, so a stored false means revoked rather than
            // unknown. Clearing to null removes the key in the setter below.
            return if (sharedPreferences.contains(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE)) {
                sharedPreferences.getBoolean(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE, false)
            } else {
                null
            }
        }
        set(value) {
            // Each branch still emits the key, so collectors are notified whether the state is
            // stored or removed.
            if (value != null) {
                commitAndNotify(
                    sharedPreferences.edit()
                        .putBoolean(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE, value),
                    PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE),
                    PREFERENCE_KEY_ACTIVITY_RECOGNITION_STATE
                )
            }
        }

    /**
     * Like the other nullable strings, assigning null removes the stored entry.
     */
    override var firebaseToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIREBASE_TOKEN, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_FIREBASE_TOKEN, value),
            PREFERENCE_KEY_FIREBASE_TOKEN
        )


    /**
     * Reads 0L until set, like the other timestamps in this class.
     */
    override var lastInappSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_SEEN, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_SEEN, value),
            PREFERENCE_KEY_LAST_INAPP_SEEN
        )
}
