/*
 * Stores app, user-profile, notification and monitoring settings in one SharedPreferences instance
 * and exposes each value as a typed property. Every write made through commitAndNotify also sends
 * that key on the updates flow. Nullable numbers are stored as a sentinel (0, -1 or
 * Float.MIN_VALUE) or as a missing key, and the getters turn that back into null.
 * cacheUserAttributes fills the profile fields and clearUserAttributes empties them.
 * clearUserSession wipes the whole store but snapshots and rewrites a fixed set of device, app and
 * notification values, while clearAll keeps nothing.
 */
package co.quaneno.android.core.common.utils

import android.content.SharedPreferences
import androidx.core.content.edit
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.monitoring.NotificationConfigType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Holds no cached copies: each getter reads the injected SharedPreferences directly, so values
 * written elsewhere to the same instance are seen on the next read, though those writes are not
 * sent on updates.
 */
class PreferenceManager(private val sharedPreferences: SharedPreferences) : CorePreferences {

    /**
     * Has no replay, so a collector only receives keys written after it starts collecting. The one
     * extra buffer slot lets tryEmit succeed without suspending while a collector is busy; if a
     * key is still waiting when another arrives, tryEmit returns false and the newer key is not
     * delivered.
     */
    private val _updates = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Collectors get only the key string of each write, not the new value, and must read the
     * matching property themselves.
     */
    override val updates: Flow<String> = _updates.asSharedFlow()

    /**
     * apply() updates the in-memory map before it returns and writes to disk in the background, so
     * a collector that reads the property when the key arrives sees the new value; emitting first
     * could let it read the old one.
     */
    private fun commitAndNotify(editor: SharedPreferences.Editor, key: String) {
        editor.apply()
        _updates.tryEmit(key)
    }

    /**
     * Several keys change through one editor and one apply, so a reader sees all of them change
     * together; each key is then emitted in the order given.
     */
    private fun commitAndNotifyAll(editor: SharedPreferences.Editor, vararg keys: String) {
        editor.apply()
        keys.forEach { _updates.tryEmit(it) }
    }

    /**
     * Each String property reads with a null default and writes through commitAndNotify; putString
     * with a null value removes the key, so assigning null clears it and later reads return null.
     */
    override var customerDistinctId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CUSTOMER_DISTINCT_ID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOMER_DISTINCT_ID, value),
            PREFERENCE_KEY_CUSTOMER_DISTINCT_ID
        )

    override var patientId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PATIENT_UUID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_PATIENT_UUID, value),
            PREFERENCE_KEY_PATIENT_UUID
        )

    override var agentId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_AGENT_UUID, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_AGENT_UUID, value),
            PREFERENCE_KEY_AGENT_UUID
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

    override var clientToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CLIENT_TOKEN, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_CLIENT_TOKEN, value),
            PREFERENCE_KEY_CLIENT_TOKEN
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

    override var dateOfBirth: String?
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
     * Zero doubles as unset: null is stored as 0 and a stored 0 reads back as null, so heightCm =
     * 0 later reads as null. weightKg and age follow the same rule.
     */
    override var heightCm: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_HEIGHT_CM, 0).takeIf { it != 0 }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_HEIGHT_CM, value ?: 0),
            PREFERENCE_KEY_HEIGHT_CM
        )

    override var weightKg: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_WEIGHT_KG, 0).takeIf { it != 0 }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_WEIGHT_KG, value ?: 0),
            PREFERENCE_KEY_WEIGHT_KG
        )

    override var age: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_AGE, 0).takeIf { it != 0 }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putInt(PREFERENCE_KEY_AGE, value ?: 0),
            PREFERENCE_KEY_AGE
        )

    override var customAttributes: Map<String, Any>
        get() {
            // A missing key falls back to "{}", which parses to an empty map.
            val json = sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, "{}")
            // The anonymous TypeToken carries the generic Map type that Gson cannot recover from
            // an erased class; with this target type Gson returns JSON numbers as Double, so a
            // value saved as 3 reads back as 3.0.
            return Gson().fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
        }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, Gson().toJson(value)),
            PREFERENCE_KEY_CUSTOM_ATTRIBUTES
        )

    /**
     * Copies only the non-null fields, so a partial update never erases values already cached.
     * Every assignment is its own apply and its own emission, so collectors see one key per field
     * that was set.
     */
    override fun cacheUserAttributes(userAttributes: OSTUserAttributes) {
        userAttributes.firstName?.let { firstName = it }
        userAttributes.lastName?.let { lastName = it }
        userAttributes.email?.let { email = it }
        userAttributes.phone?.let { phone = it }
        userAttributes.profileImageUrl?.let { profileImageUrl = it }
        userAttributes.emrId?.let { emrId = it }

        // The date is kept as the string returned by toIsoString, so dateOfBirth reads back as
        // that text rather than as a date object.
        userAttributes.dateOfBirth?.let {
            dateOfBirth = it.toIsoString()
        }

        userAttributes.sex?.let { sex = it }
        userAttributes.heightCm?.let { heightCm = it }
        userAttributes.weightKg?.let { weightKg = it }
        userAttributes.age?.let { age = it }
        // Merges rather than replaces: the stored map is read and the incoming map is added on
        // top, with incoming keys winning. Stored {a, b} plus incoming {b, c} keeps the stored a
        // and takes b and c from the incoming map.
        customAttributes = customAttributes + userAttributes.customAttributes
    }

    /**
     * The String fields are removed, the Int fields are written as 0 (their unset value) and the
     * custom map is saved as "{}". Each assignment emits its own key.
     */
    override fun clearUserAttributes() {
        firstName = null
        lastName = null
        email = null
        phone = null
        profileImageUrl = null
        emrId = null
        dateOfBirth = null
        sex = null
        heightCm = null
        weightKg = null
        age = null
        customAttributes = emptyMap()
    }

    override var consumerPackageName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PACKAGE_NAME, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_PACKAGE_NAME, value),
            PREFERENCE_KEY_PACKAGE_NAME
        )

    /**
     * -1 marks unset: null is stored as -1L and -1L reads back as null, so a version code of -1
     * would be reported as null.
     */
    override var appVersionCode: Long?
        get() = sharedPreferences.getLong(PREFERENCE_KEY_APP_VERSION_CODE, -1L).takeIf { it != -1L }
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_APP_VERSION_CODE, value ?: -1L),
            PREFERENCE_KEY_APP_VERSION_CODE
        )

    override var appVersionName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_VERSION_NAME, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_VERSION_NAME, value),
            PREFERENCE_KEY_VERSION_NAME
        )

    override var measurementsSystem: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, value),
            PREFERENCE_KEY_MEASUREMENTS_SYSTEM
        )

    /**
     * Defaults to true when never written, so location collection stays on until something sets it
     * to false.
     */
    override var collectLocationData: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_LOCATION_DATA, true)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_LOCATION_DATA, value),
            PREFERENCE_KEY_ENABLE_LOCATION_DATA
        )

    /**
     * Three states: contains() separates never cached (null) from a cached false. Assigning null
     * writes nothing and emits nothing, so once a value is stored it stays until the whole store
     * is cleared.
     */
    override var cachedTroubleshootingMode: Boolean?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)) {
            sharedPreferences.getBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, false)
        } else null
        set(value) {
            value
                ?.let { sharedPreferences.edit().putBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, it) }
                ?.run { commitAndNotify(this, PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE) }
        }

    /**
     * Follows the same three-state rules as cachedTroubleshootingMode.
     */
    override var cachedMonitoringKillSwitch: Boolean?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING)) {
            sharedPreferences.getBoolean(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING, false)
        } else null
        set(value) {
            value
                ?.let { sharedPreferences.edit().putBoolean(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING, it) }
                ?.run { commitAndNotify(this, PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING) }
        }

    /**
     * Reads 0 when never written.
     */
    override var featuresLastFetchTimestamp: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP, value),
            PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP
        )

    override var customEndPoint: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_END_POINT, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOM_END_POINT, value),
            PREFERENCE_KEY_CUSTOM_END_POINT
        )

    /**
     * Has no override, so it is not part of CorePreferences; only code holding this concrete class
     * can reach it.
     */
    var enableLogcatLogs: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_LOGCAT_LOGS, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_LOGCAT_LOGS, value),
            PREFERENCE_KEY_ENABLE_LOGCAT_LOGS
        )

    override var firstSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FIRST_SEEN, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_FIRST_SEEN, value),
            PREFERENCE_KEY_FIRST_SEEN
        )

    /**
     * A missing value reads as an empty string rather than null.
     */
    override var installationUUID: String
        get() = sharedPreferences.getString(PREFERENCE_KEY_INSTALLATION_UUID, "") ?: ""
        set(value) {
            // The setter applies directly instead of using commitAndNotify, so changes here never
            // appear on updates.
            sharedPreferences.edit().apply {
                putString(PREFERENCE_KEY_INSTALLATION_UUID, value)
                apply()
            }
        }

    override var lastInappSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_SEEN, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_SEEN, value),
            PREFERENCE_KEY_LAST_INAPP_SEEN
        )

    override var firebaseToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIREBASE_TOKEN, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_FIREBASE_TOKEN, value),
            PREFERENCE_KEY_FIREBASE_TOKEN
        )

    /**
     * Holds the raw monitoring choice string; monitoringOptInBackwardCompat derives from it.
     */
    override var monitoringPreferenceV2: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MONITORING_V2, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MONITORING_V2, value),
            PREFERENCE_KEY_MONITORING_V2
        )

    /**
     * True for every value except exactly "OPTED_OUT", including when nothing is stored, so an
     * unset preference counts as opted in.
     */
    override val monitoringOptInBackwardCompat: Boolean
        get() = monitoringPreferenceV2 != "OPTED_OUT"

    override var monitoringEnrollmentPolicy: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MONITORING_ENROLLMENT_POLICY, null)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putString(PREFERENCE_KEY_MONITORING_ENROLLMENT_POLICY, value),
            PREFERENCE_KEY_MONITORING_ENROLLMENT_POLICY
        )

    override var lastDailyStepsAggregation: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, value),
            PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION
        )

    override var lastLocalStepsUpdateTime: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, value),
            PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME
        )

    /**
     * Keeps one timestamp per patient under the prefix plus "_" plus the id, so patient "p1" uses
     * "PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC_p1". Returns 0 when that patient has none.
     */
    fun lastMotionMeasurementSync(patientId: String): Long =
        sharedPreferences.getLong(motionMeasurementSyncKey(patientId), 0L)

    /**
     * Builds the key twice, once for the write and once for the emitted key; both calls yield the
     * same string.
     */
    fun setLastMotionMeasurementSync(patientId: String, timestamp: Long) {
        sharedPreferences.edit().putLong(motionMeasurementSyncKey(patientId), timestamp)
            .also { commitAndNotify(it, motionMeasurementSyncKey(patientId)) }
    }

    /**
     * Scans every stored key and removes those that start with the sync prefix in one apply, so
     * all per-patient timestamps go at once. No key is emitted on updates for these removals.
     */
    fun clearMotionMeasurementSyncTimestamps() {
        val editor = sharedPreferences.edit()
        sharedPreferences.all.keys
            .filter { it.startsWith(PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC) }
            .forEach { editor.remove(it) }
        editor.apply()
    }

    private fun motionMeasurementSyncKey(patientId: String) =
        "${PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC}_$patientId"

    /**
     * -1 is the unset marker on read, but assigning null removes the key rather than writing -1;
     * the getter returns null in both cases.
     */
    var lastHeartbeatTimestamp: Long?
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, -1L)
            .takeIf { it != -1L }
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP),
                    PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, value),
                    PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP
                )
            }
        }

    /**
     * The step-counter fields use the androidx edit extension, which applies without commit and
     * bypasses commitAndNotify, so their changes are never emitted on updates. Their keys are
     * inline literals, not companion constants.
     */
    var stepCounterMidnightBaseline: Int
        get() = sharedPreferences.getInt("step_counter_midnight_baseline", 0)
        set(value) = sharedPreferences.edit {
            putInt("step_counter_midnight_baseline", value)
        }

    var stepCounterLastResetDate: String?
        get() = sharedPreferences.getString("step_counter_last_reset_date", null)
        set(value) = sharedPreferences.edit {
            putString("step_counter_last_reset_date", value)
        }

    var stepCounterPreviousValue: Int
        get() = sharedPreferences.getInt("step_counter_previous_value", 0)
        set(value) = sharedPreferences.edit {
            putInt("step_counter_previous_value", value)
        }

    var stepCounterPendingRebootRebaseline: Boolean
        get() = sharedPreferences.getBoolean("step_counter_pending_reboot_rebaseline", false)
        set(value) = sharedPreferences.edit {
            putBoolean("step_counter_pending_reboot_rebaseline", value)
        }

    /**
     * -1 marks unset on read; assigning null removes the key.
     */
    override var notificationStepsGoal: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL, -1)
            .takeIf { it != -1 }
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL),
                    PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putInt(PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL, value),
                    PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL
                )
            }
        }

    /**
     * Float.MIN_VALUE is the smallest positive Float, not the most negative one, so it works as
     * the missing marker while zero and negative scores read back as stored.
     */
    override var notificationWalkScore: Float?
        get() = sharedPreferences.getFloat(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE, Float.MIN_VALUE)
            .takeIf { it != Float.MIN_VALUE }
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE),
                    PREFERENCE_KEY_NOTIFICATION_WALK_SCORE
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putFloat(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE, value),
                    PREFERENCE_KEY_NOTIFICATION_WALK_SCORE
                )
            }
        }

    override var notificationWalkScoreTimestamp: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP, 0L)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putLong(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP, value),
            PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP
        )

    override var notificationDismissible: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_NOTIFICATION_DISMISSIBLE, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_NOTIFICATION_DISMISSIBLE, value),
            PREFERENCE_KEY_NOTIFICATION_DISMISSIBLE
        )

    /**
     * Returns the stored key as plain text, without passing it through
     * NotificationConfigType.fromKey.
     */
    override val notificationConfigTypeRaw: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, null)

    /**
     * Stored as value.key and passed back through fromKey on each read; assigning null removes the
     * key.
     */
    override var notificationConfigType: NotificationConfigType?
        get() = NotificationConfigType.fromKey(
            sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, null)
        )
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE),
                    PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, value.key),
                    PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE
                )
            }
        }

    override var recordingNotificationConfigType: NotificationConfigType?
        get() = NotificationConfigType.fromKey(
            sharedPreferences.getString(PREFERENCE_KEY_RECORDING_NOTIFICATION_CONFIG_TYPE, null)
        )
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_RECORDING_NOTIFICATION_CONFIG_TYPE),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_CONFIG_TYPE
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putString(PREFERENCE_KEY_RECORDING_NOTIFICATION_CONFIG_TYPE, value.key),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_CONFIG_TYPE
                )
            }
        }

    override var recordingNotificationAppName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_RECORDING_NOTIFICATION_APP_NAME, null)
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_RECORDING_NOTIFICATION_APP_NAME),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_APP_NAME
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putString(PREFERENCE_KEY_RECORDING_NOTIFICATION_APP_NAME, value),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_APP_NAME
                )
            }
        }

    /**
     * -1 marks unset on read; assigning null removes the key.
     */
    override var recordingNotificationIcon: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON, -1)
            .takeIf { it != -1 }
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putInt(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON, value),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON
                )
            }
        }

    override var recordingNotificationIconName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME, null)
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putString(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME, value),
                    PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME
                )
            }
        }

    /**
     * Writes icon and name through one editor so the pair changes in a single apply, and a null
     * argument removes that key. Both keys are emitted even when a value was only removed.
     */
    override fun setRecordingNotificationIcon(icon: Int?, name: String?) {
        val editor = sharedPreferences.edit()
        if (icon == null) {
            editor.remove(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON)
        } else {
            editor.putInt(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON, icon)
        }
        if (name == null) {
            editor.remove(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME)
        } else {
            editor.putString(PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME, name)
        }
        commitAndNotifyAll(editor, PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON, PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME)
    }

    override var notificationAppName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_APP_NAME, null)
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_APP_NAME),
                    PREFERENCE_KEY_NOTIFICATION_APP_NAME
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putString(PREFERENCE_KEY_NOTIFICATION_APP_NAME, value),
                    PREFERENCE_KEY_NOTIFICATION_APP_NAME
                )
            }
        }

    override var notificationIcon: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_NOTIFICATION_ICON, -1)
            .takeIf { it != -1 }
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_ICON),
                    PREFERENCE_KEY_NOTIFICATION_ICON
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putInt(PREFERENCE_KEY_NOTIFICATION_ICON, value),
                    PREFERENCE_KEY_NOTIFICATION_ICON
                )
            }
        }

    override var notificationIconName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_ICON_NAME, null)
        set(value) {
            if (value == null) {
                commitAndNotify(
                    sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_ICON_NAME),
                    PREFERENCE_KEY_NOTIFICATION_ICON_NAME
                )
            } else {
                commitAndNotify(
                    sharedPreferences.edit().putString(PREFERENCE_KEY_NOTIFICATION_ICON_NAME, value),
                    PREFERENCE_KEY_NOTIFICATION_ICON_NAME
                )
            }
        }

    /**
     * Pairs the general notification icon and its name the same way setRecordingNotificationIcon
     * does for the recording notification.
     */
    override fun setNotificationIcon(icon: Int?, name: String?) {
        val editor = sharedPreferences.edit()
        if (icon == null) {
            editor.remove(PREFERENCE_KEY_NOTIFICATION_ICON)
        } else {
            editor.putInt(PREFERENCE_KEY_NOTIFICATION_ICON, icon)
        }
        if (name == null) {
            editor.remove(PREFERENCE_KEY_NOTIFICATION_ICON_NAME)
        } else {
            editor.putString(PREFERENCE_KEY_NOTIFICATION_ICON_NAME, name)
        }
        commitAndNotifyAll(editor, PREFERENCE_KEY_NOTIFICATION_ICON, PREFERENCE_KEY_NOTIFICATION_ICON_NAME)
    }

    override var permissionExplanationScreenShown: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, value),
            PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN
        )

    override var activityRecognitionProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_AR_PROBE_COMPLETED, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(KEY_AR_PROBE_COMPLETED, value),
            KEY_AR_PROBE_COMPLETED
        )

    override var postNotificationsProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_NOTIF_PROBE_COMPLETED, false)
        set(value) = commitAndNotify(
            sharedPreferences.edit().putBoolean(KEY_NOTIF_PROBE_COMPLETED, value),
            KEY_NOTIF_PROBE_COMPLETED
        )

    /**
     * RECORD_AUDIO is stored as a true flag under PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED;
     * permissionKey maps no other permission to a key.
     */
    override fun setPermissionRequested(permission: String) {
        val key = permissionKey(permission) ?: ""
        commitAndNotify(sharedPreferences.edit().putBoolean(key, true), key)
    }

    /**
     * Reads the same key that setPermissionRequested writes, and is false until it has been set.
     */
    override fun hasPermissionRequestedBefore(permission: String): Boolean {
        return sharedPreferences.getBoolean(permissionKey(permission) ?: "", false)
    }

    /**
     * Snapshot, wipe, restore: the listed values are read into locals first because every getter
     * returns its default after clear(). All other keys, such as ids, profile fields, cached
     * flags, step counters and permission flags, stay cleared.
     */
    override fun clearUserSession() {
        val savedInstallationUUID = installationUUID
        val savedFirstSeen = firstSeen
        val savedPackageName = consumerPackageName
        val savedVersionCode = appVersionCode
        val savedVersionName = appVersionName
        val savedCustomEndPoint = customEndPoint
        val savedEnableLogcatLogs = enableLogcatLogs
        val savedFirebaseToken = firebaseToken
        val savedClientToken = clientToken
        val savedNotificationConfigType = notificationConfigType
        val savedNotificationAppName = notificationAppName
        val savedNotificationIcon = notificationIcon
        val savedNotificationIconName = notificationIconName
        val savedRecordingConfigType = recordingNotificationConfigType
        val savedRecordingAppName = recordingNotificationAppName
        val savedRecordingIcon = recordingNotificationIcon
        val savedRecordingIconName = recordingNotificationIconName

        // clear() in its own apply empties the in-memory map at once, so the restoring writes
        // below land on an empty store in call order.
        sharedPreferences.edit().apply {
            clear()
            apply()
        }

        // Restoring through the setters emits each key again, except installationUUID, whose
        // setter does not emit. Unset values come back as their stored defaults: a null
        // appVersionCode is written as -1, and firstSeen is written as 0 even if it was never set.
        installationUUID = savedInstallationUUID
        firstSeen = savedFirstSeen
        consumerPackageName = savedPackageName
        appVersionCode = savedVersionCode
        appVersionName = savedVersionName
        customEndPoint = savedCustomEndPoint
        enableLogcatLogs = savedEnableLogcatLogs
        firebaseToken = savedFirebaseToken
        clientToken = savedClientToken
        notificationConfigType = savedNotificationConfigType
        notificationAppName = savedNotificationAppName
        // The icon pairs go through the paired setters so that each id and its name are restored
        // in one apply.
        setNotificationIcon(savedNotificationIcon, savedNotificationIconName)
        recordingNotificationConfigType = savedRecordingConfigType
        recordingNotificationAppName = savedRecordingAppName
        setRecordingNotificationIcon(savedRecordingIcon, savedRecordingIconName)
    }

    /**
     * Maps a platform permission string to its storage key; only RECORD_AUDIO has one.
     */
    private fun permissionKey(permission: String): String? = when (permission) {
        "android.permission.RECORD_AUDIO" -> PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED
        else -> null
    }

    /**
     * Removes every key, installationUUID and firstSeen included, and emits nothing on updates, so
     * collectors are not told about the wipe.
     */
    override fun clearAll() {
        sharedPreferences.edit().apply {
            clear()
            apply()
        }
    }

    companion object {
        private const val PREFERENCE_KEY_CLIENT_TOKEN = "PREFERENCE_KEY_CLIENT_TOKEN"
        /**
         * Several stored key strings differ from their constant names. The string is what is on
         * disk, so changing it would leave values saved under the old string unreachable through
         * these properties.
         */
        private const val PREFERENCE_KEY_CUSTOMER_DISTINCT_ID = "PREFERENCE_KEY_USER_ID"
        private const val PREFERENCE_KEY_AGENT_UUID = "PREFERENCE_KEY_DEVICE_UUID"
        private const val PREFERENCE_KEY_PATIENT_UUID = "PREFERENCE_KEY_USER_UUID"
        private const val PREFERENCE_KEY_WORKSPACE_UUID = "PREFERENCE_KEY_WORKSPACE_UUID"
        private const val PREFERENCE_KEY_ORGANIZATION_UUID = "PREFERENCE_KEY_ORGANIZATION_UUID"
        const val PREFERENCE_KEY_FIRST_NAME = "first_name"
        const val PREFERENCE_KEY_LAST_NAME = "last_name"
        const val PREFERENCE_KEY_EMAIL = "email"
        const val PREFERENCE_KEY_PHONE = "phone"
        const val PREFERENCE_KEY_PROFILE_IMAGE_URL = "profile_image_url"
        const val PREFERENCE_KEY_EMR_ID = "emr_id"
        const val PREFERENCE_KEY_DATE_OF_BIRTH = "date_of_birth"
        const val PREFERENCE_KEY_SEX = "sex"
        const val PREFERENCE_KEY_HEIGHT_CM = "height_cm"
        const val PREFERENCE_KEY_WEIGHT_KG = "weight_kg"
        const val PREFERENCE_KEY_AGE = "profile_age"
        const val PREFERENCE_KEY_CUSTOM_ATTRIBUTES = "custom_attributes"
        private const val PREFERENCE_KEY_PACKAGE_NAME = "PREFERENCE_KEY_PACKAGE_NAME"
        private const val PREFERENCE_KEY_APP_VERSION_CODE = "PREFERENCE_KEY_APP_VERSION_CODE"
        private const val PREFERENCE_KEY_VERSION_NAME = "PREFERENCE_KEY_APP_VERSION_NAME"
        private const val PREFERENCE_KEY_MEASUREMENTS_SYSTEM = "PREFERENCE_KEY_MEASUREMENTS_SYSTEM"
        private const val PREFERENCE_KEY_ENABLE_LOCATION_DATA = "PREFERENCE_KEY_ENABLE_LOCATION_DATA"
        private const val PREFERENCE_KEY_CUSTOM_END_POINT = "PREFERENCE_KEY_CUSTOM_END_POINT"
        private const val PREFERENCE_KEY_ENABLE_LOGCAT_LOGS = "PREFERENCE_KEY_ENABLE_LOGCAT_LOGS"
        private const val PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE = "PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE"
        private const val PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING = "PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING"
        private const val PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP = "PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP"
        private const val PREFERENCE_KEY_FIRST_SEEN = "PREFERENCE_KEY_FIRST_SEEN"
        private const val PREFERENCE_KEY_INSTALLATION_UUID = "PREFERENCE_KEY_INSTALLATION_UUID"
        const val PREFERENCE_KEY_LAST_INAPP_SEEN = "PREFERENCE_KEY_LAST_INAPP_SEEN"
        const val PREFERENCE_KEY_FIREBASE_TOKEN = "PREFERENCE_KEY_FIREBASE_TOKEN"
        private const val PREFERENCE_KEY_MONITORING_V2 = "monitoring_preference_v2"
        private const val PREFERENCE_KEY_MONITORING_ENROLLMENT_POLICY = "monitoring_enrollment_policy"
        const val PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION = "PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION"
        const val PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME = "PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME"
        /**
         * The stored string differs from the constant name; heartbeats saved under this string are
         * read back only while it stays unchanged.
         */
        const val PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP = "PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP"
        /**
         * Serves both as the base of the per-patient keys built by motionMeasurementSyncKey and as
         * the prefix that clearMotionMeasurementSyncTimestamps matches.
         */
        private const val PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC = "PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC"

        const val PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL = "notification_steps_goal"
        const val PREFERENCE_KEY_NOTIFICATION_WALK_SCORE = "notification_walk_score"
        const val PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP = "notification_walk_score_timestamp"
        const val PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE = "notification_config_type"
        const val PREFERENCE_KEY_NOTIFICATION_APP_NAME = "notification_app_name"
        const val PREFERENCE_KEY_RECORDING_NOTIFICATION_CONFIG_TYPE = "recording_notification_config_type"
        const val PREFERENCE_KEY_RECORDING_NOTIFICATION_APP_NAME = "recording_notification_app_name"
        const val PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON = "recording_notification_icon"
        const val PREFERENCE_KEY_RECORDING_NOTIFICATION_ICON_NAME = "recording_notification_icon_name"
        const val PREFERENCE_KEY_NOTIFICATION_ICON = "notification_icon"
        const val PREFERENCE_KEY_NOTIFICATION_ICON_NAME = "notification_icon_name"
        const val PREFERENCE_KEY_NOTIFICATION_DISMISSIBLE = "notification_dismissible"
        const val PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN = "permission_explanation_screen_shown"
        const val KEY_AR_PROBE_COMPLETED = "permission_probe_ar"
        const val KEY_NOTIF_PROBE_COMPLETED = "permission_probe_notif"
        const val PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED = "PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED"
    }
}
