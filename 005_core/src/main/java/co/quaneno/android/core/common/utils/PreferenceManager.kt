/*
 * Keeps the SDK's persistent state in one SharedPreferences: identifiers, cached user profile, app
 * and device details, sync timestamps, notification settings and permission flags, each exposed as
 * a typed property. Most setters build an editor, call apply(), and then publish the written key
 * on the updates flow so collectors can re-read that value. A few setters use the KTX edit block
 * and publish nothing. Absent numeric values are shown as null through sentinels such as 0, -1 or
 * Float.MIN_VALUE, or through a contains() check. clearUserSession wipes the file but first
 * snapshots a fixed set of app-level values and then writes them back.
 */
package co.quaneno.android.core.common.utils

import android.Manifest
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
 * Centralized interface to all shared preferences handled by this library.
 *
 */
internal class PreferenceManager(private val sharedPreferences: SharedPreferences) : CorePreferences {

    /**
     * No replay and a one-slot extra buffer. If no collector is subscribed, tryEmit drops the key
     * and nothing is stored. If a collector is still busy with an earlier key, one more key waits
     * in the buffer. Once that slot is full, tryEmit returns false and further keys are lost.
     */
    private val _updates = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /**
     * Read-only view of the key stream. Because replay is 0, a collector only sees keys written
     * after it subscribes, and must read the current value from the property itself.
     */
    override val updates: Flow<String> = _updates.asSharedFlow()

    /**
     * Despite the name, this uses apply(). The in-memory map updates at once and the disk write
     * happens in the background, so a getter called right after returns the new value. The key is
     * emitted only after apply(), so a collector reacting to it reads the updated value. The
     * Boolean result of tryEmit is ignored.
     */
    private fun SharedPreferences.Editor.commitAndNotify(key: String) {
        apply()
        _updates.tryEmit(key)
    }

    override var customerDistinctId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CUSTOMER_DISTINCT_ID, null)
        set(value) {
            // Passing null to putString acts as remove() on SharedPreferences, so assigning null
            // deletes the key and the getter reads null again. Every nullable String property
            // below follows the same rule.
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOMER_DISTINCT_ID, value)
                .commitAndNotify(PREFERENCE_KEY_CUSTOMER_DISTINCT_ID)
        }

    override var patientId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PATIENT_UUID, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_PATIENT_UUID, value)
                .commitAndNotify(PREFERENCE_KEY_PATIENT_UUID)
        }

    override var agentId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_AGENT_UUID, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_AGENT_UUID, value)
                .commitAndNotify(PREFERENCE_KEY_AGENT_UUID)
        }

    override var workspaceId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_WORKSPACE_UUID, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_WORKSPACE_UUID, value)
                .commitAndNotify(PREFERENCE_KEY_WORKSPACE_UUID)
        }

    override var orgId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_ORGANIZATION_UUID, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_ORGANIZATION_UUID, value)
                .commitAndNotify(PREFERENCE_KEY_ORGANIZATION_UUID)
        }

    override var clientToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CLIENT_TOKEN, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_CLIENT_TOKEN, value)
                .commitAndNotify(PREFERENCE_KEY_CLIENT_TOKEN)
        }

    override var firstName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIRST_NAME, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_FIRST_NAME, value)
                .commitAndNotify(PREFERENCE_KEY_FIRST_NAME)
        }

    override var lastName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_LAST_NAME, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_LAST_NAME, value)
                .commitAndNotify(PREFERENCE_KEY_LAST_NAME)
        }

    override var email: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_EMAIL, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_EMAIL, value)
                .commitAndNotify(PREFERENCE_KEY_EMAIL)
        }

    override var phone: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PHONE, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_PHONE, value)
                .commitAndNotify(PREFERENCE_KEY_PHONE)
        }

    override var profileImageUrl: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PROFILE_IMAGE_URL, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_PROFILE_IMAGE_URL, value)
                .commitAndNotify(PREFERENCE_KEY_PROFILE_IMAGE_URL)
        }

    override var emrId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_EMR_ID, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_EMR_ID, value)
                .commitAndNotify(PREFERENCE_KEY_EMR_ID)
        }

    override var dateOfBirth: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_DATE_OF_BIRTH, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_DATE_OF_BIRTH, value)
                .commitAndNotify(PREFERENCE_KEY_DATE_OF_BIRTH)
        }

    override var sex: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_SEX, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_SEX, value)
                .commitAndNotify(PREFERENCE_KEY_SEX)
        }

    /**
     * Zero doubles as "absent". Setting null stores 0 instead of removing the key, and a stored 0
     * reads back as null, so a real value of 0 cannot be kept. For example, heightCm = 0 makes the
     * next read return null. weightKg and age behave the same way.
     */
    override var heightCm: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_HEIGHT_CM, 0).takeIf { it != 0 }
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_KEY_HEIGHT_CM, value ?: 0)
                .commitAndNotify(PREFERENCE_KEY_HEIGHT_CM)
        }

    override var weightKg: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_WEIGHT_KG, 0).takeIf { it != 0 }
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_KEY_WEIGHT_KG, value ?: 0)
                .commitAndNotify(PREFERENCE_KEY_WEIGHT_KG)
        }

    override var age: Int?
        get() = sharedPreferences.getInt(PREFERENCE_KEY_AGE, 0).takeIf { it != 0 }
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_KEY_AGE, value ?: 0)
                .commitAndNotify(PREFERENCE_KEY_AGE)
        }

    /**
     * Gson builds a new map on every read. A missing key falls back to "{}" and yields an empty
     * map. With the Map<String, Any?> type token, Gson reads JSON numbers as Double, so writing
     * mapOf("steps" to 5) reads back as 5.0. Nested objects come back as Gson maps, not the
     * original types.
     */
    override var customAttributes: Map<String, Any?>
        get() =
            Gson().fromJson(
                sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, "{}"),
                object : TypeToken<Map<String, Any?>>() {}.type
            )
        set(value) {
            // The whole map is serialised to one JSON string under a single key, so each write
            // replaces every earlier custom attribute rather than merging with it.
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOM_ATTRIBUTES, Gson().toJson(value))
                .commitAndNotify(PREFERENCE_KEY_CUSTOM_ATTRIBUTES)
        }

    /**
     * Merges incoming attributes into the cache one property at a time. Each assignment runs its
     * own setter, so it performs a separate apply() and emits a separate key, and collectors may
     * see a partly updated profile. A null field leaves the stored value untouched, so this method
     * can add or overwrite profile values but never clear them.
     */
    override fun cacheUserAttributes(userAttributes: OSTUserAttributes) {
        userAttributes.firstName?.let { firstName = it }
        userAttributes.lastName?.let { lastName = it }
        userAttributes.email?.let { email = it }
        userAttributes.phone?.let { phone = it }
        userAttributes.profileImageUrl?.let { profileImageUrl = it }
        userAttributes.emrId?.let { emrId = it }
        // The date is stored as the string returned by toIsoString(), and dateOfBirth reads back
        // that string, not the original object.
        userAttributes.dateOfBirth?.let { dateOfBirth = it.toIsoString() }
        userAttributes.sex?.let { sex = it }
        // Because of the 0 sentinel on these Int properties, a value that converts to 0 here is
        // read back later as null.
        userAttributes.heightCm?.let { heightCm = it.toInt() }
        userAttributes.weightKg?.let { weightKg = it.toInt() }
        userAttributes.age?.let { age = it.toInt() }
        // Unlike the fields above, this is assigned even when the map is empty, so each call
        // replaces all previously cached custom attributes.
        customAttributes = userAttributes.customAttributes
    }

    override var consumerPackageName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_PACKAGE_NAME, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_PACKAGE_NAME, value)
                .commitAndNotify(PREFERENCE_KEY_PACKAGE_NAME)
        }

    /**
     * -1 marks "absent". A null write stores -1L rather than removing the key, and a stored -1
     * reads as null.
     */
    override var appVersionCode: Long?
        get() = sharedPreferences.getLong(PREFERENCE_KEY_APP_VERSION_CODE, -1).takeIf { it != -1L }
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_APP_VERSION_CODE, value ?: -1L)
                .commitAndNotify(PREFERENCE_KEY_APP_VERSION_CODE)
        }

    override var appVersionName: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_VERSION_NAME, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_VERSION_NAME, value)
                .commitAndNotify(PREFERENCE_KEY_VERSION_NAME)
        }

    override var measurementsSystem: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_MEASUREMENTS_SYSTEM, value)
                .commitAndNotify(PREFERENCE_KEY_MEASUREMENTS_SYSTEM)
        }

    /**
     * Defaults to true when the key was never written, so collection counts as enabled until
     * something stores false.
     */
    override var collectLocationData: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_LOCATION_DATA, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_LOCATION_DATA, value)
                .commitAndNotify(PREFERENCE_KEY_ENABLE_LOCATION_DATA)
        }

    /**
     * The contains() check separates "never cached" (null) from a cached false. A plain getBoolean
     * default could not make that distinction.
     */
    override var cachedTroubleshootingMode: Boolean?
        get() =
            if (sharedPreferences.contains(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)) {
                sharedPreferences.getBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, false)
            } else {
                null
            }
        set(value) {
            // Null writes are ignored and nothing is emitted. Once a value is cached, this
            // property cannot go back to null except through clearUserSession or clearAll.
            if (value == null) return
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE, value)
                .commitAndNotify(PREFERENCE_KEY_REMOTE_TROUBLESHOOTING_MODE)
        }

    /**
     * Same tri-state rule as cachedTroubleshootingMode: null means no value was ever cached, and
     * assigning null leaves the stored flag unchanged.
     */
    override var cachedMonitoringKillSwitch: Boolean?
        get() =
            if (sharedPreferences.contains(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING)) {
                sharedPreferences.getBoolean(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING, false)
            } else {
                null
            }
        set(value) {
            if (value == null) return
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING, value)
                .commitAndNotify(PREFERENCE_KEY_TERMINATE_BACKGROUND_MONITORING)
        }

    /**
     * Reads 0 when no fetch time has been stored, so code that compares against this value treats
     * "never fetched" as the earliest possible time.
     */
    override var featuresLastFetchTimestamp: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP, value)
                .commitAndNotify(PREFERENCE_KEY_FEATURES_LAST_FETCH_TIMESTAMP)
        }

    override var customEndPoint: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_CUSTOM_END_POINT, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_CUSTOM_END_POINT, value)
                .commitAndNotify(PREFERENCE_KEY_CUSTOM_END_POINT)
        }

    /**
     * Not part of CorePreferences, so it is reachable only through this class. clearUserSession
     * keeps it.
     */
    var enableLogcatLogs: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLE_LOGCAT_LOGS, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_ENABLE_LOGCAT_LOGS, value)
                .commitAndNotify(PREFERENCE_KEY_ENABLE_LOGCAT_LOGS)
        }

    override var firstSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FIRST_SEEN, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_FIRST_SEEN, value)
                .commitAndNotify(PREFERENCE_KEY_FIRST_SEEN)
        }

    /**
     * Reads an empty string when unset. The elvis satisfies the non-null type if getString returns
     * null. The setter uses the KTX edit block, which applies the change but emits nothing on
     * updates.
     */
    override var installationUUID: String
        get() = sharedPreferences.getString(PREFERENCE_KEY_INSTALLATION_UUID, "") ?: ""
        set(value) = sharedPreferences.edit { putString(PREFERENCE_KEY_INSTALLATION_UUID, value) }

    // Persist the last timestamp when an in-app was displayed to the user
    override var lastInappSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_SEEN, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_SEEN, value)
                .commitAndNotify(PREFERENCE_KEY_LAST_INAPP_SEEN)
        }

    override var firebaseToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_FIREBASE_TOKEN, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_FIREBASE_TOKEN, value)
                .commitAndNotify(PREFERENCE_KEY_FIREBASE_TOKEN)
        }

    override var monitoringPreferenceV2: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_MONITORING_V2, null)
        set(value) {
            sharedPreferences.edit().putString(PREFERENCE_KEY_MONITORING_V2, value)
                .commitAndNotify(PREFERENCE_KEY_MONITORING_V2)
        }

    /**
     * Computed, not stored. It is false only when the V2 preference is exactly "OPTED_OUT", so an
     * unset (null) or any other value counts as opted in.
     */
    override val monitoringOptInBackwardCompat: Boolean
        get() = monitoringPreferenceV2 != "OPTED_OUT"

    override var lastDailyStepsAggregation: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION, value)
                .commitAndNotify(PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION)
        }

    override var lastLocalStepsUpdateTime: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME, value)
                .commitAndNotify(PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME)
        }

    override var lastMotionMeasurementSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC, value)
                .commitAndNotify(PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC)
        }

    /**
     * Uses -1 as its "absent" sentinel, so an explicitly stored -1 also reads as null. Unlike
     * heightCm, assigning null really removes the key.
     */
    var lastHeartbeatTimestamp: Long?
        get() {
            val value = sharedPreferences.getLong(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, -1)
            return if (value == -1L) null else value
        }
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP)
                    .commitAndNotify(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP)
            } else {
                sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP, value)
                    .commitAndNotify(PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP)
            }
        }

    /**
     * These four step-counter values use inline string keys and the KTX edit block, so their
     * writes are never emitted on updates. They are not in clearUserSession's snapshot, so a
     * session clear resets them to their defaults.
     */
    var stepCounterMidnightBaseline: Int
        get() = sharedPreferences.getInt("step_counter_midnight_baseline", 0)
        set(value) = sharedPreferences.edit { putInt("step_counter_midnight_baseline", value) }

    var stepCounterLastResetDate: String?
        get() = sharedPreferences.getString("step_counter_last_reset_date", null)
        set(value) = sharedPreferences.edit { putString("step_counter_last_reset_date", value) }

    var stepCounterPreviousValue: Int
        get() = sharedPreferences.getInt("step_counter_previous_value", 0)
        set(value) = sharedPreferences.edit { putInt("step_counter_previous_value", value) }

    var stepCounterPendingRebootRebaseline: Boolean
        get() = sharedPreferences.getBoolean("step_counter_pending_reboot_rebaseline", false)
        set(value) = sharedPreferences.edit { putBoolean("step_counter_pending_reboot_rebaseline", value) }

    /**
     * -1 marks "absent", so a stored -1 reads as null. Assigning null removes the key and still
     * emits it.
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
     * Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not the most negative one.
     * Zero and negative scores therefore round-trip normally, and only that exact tiny value reads
     * as null.
     */
    override var notificationWalkScore: Float?
        get() = sharedPreferences.getFloat(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE, Float.MIN_VALUE)
            .takeIf { it != Float.MIN_VALUE }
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
        get() = sharedPreferences.getLong(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP, 0)
        set(value) {
            sharedPreferences.edit().putLong(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP, value)
                .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP)
        }

    /**
     * Only the type's key string is persisted. The getter returns whatever
     * NotificationConfigType.fromKey gives for the stored string, or for null when nothing is
     * stored.
     */
    override var notificationConfigType: NotificationConfigType?
        get() = NotificationConfigType.fromKey(sharedPreferences.getString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, null))
        set(value) {
            if (value == null) {
                sharedPreferences.edit().remove(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE)
                    .commitAndNotify(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE)
            } else {
                sharedPreferences.edit().putString(PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE, value.key)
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
     * Same -1 sentinel as notificationStepsGoal, so a stored -1 is indistinguishable from no icon.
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

    override var permissionExplanationScreenShown: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN, value)
                .commitAndNotify(PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN)
        }

    /**
     * The stored key strings follow a different naming scheme from the PREFERENCE_KEY_ constants,
     * so renaming them would orphan flags already on devices.
     */
    override var activityRecognitionProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_AR_PROBE_COMPLETED, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_AR_PROBE_COMPLETED, value)
                .commitAndNotify(KEY_AR_PROBE_COMPLETED)
        }

    override var postNotificationsProbeCompleted: Boolean
        get() = sharedPreferences.getBoolean(KEY_NOTIF_PROBE_COMPLETED, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_NOTIF_PROBE_COMPLETED, value)
                .commitAndNotify(KEY_NOTIF_PROBE_COMPLETED)
        }

    /**
     * Presence, not a sentinel, decides null here, so 0f is a valid stored length. The 0f default
     * passed to getFloat is never returned when the key is missing.
     */
    override var sixMinHallwayLengthM: Float?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH))
            sharedPreferences.getFloat(PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH, 0f)
        else null
        set(value) {
            // One editor serves both branches. Removal and storage go through the same
            // apply-and-emit step, so collectors are told either way.
            val editor = sharedPreferences.edit()
            if (value == null) {
                editor.remove(PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH)
            } else {
                editor.putFloat(PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH, value)
            }
            editor.commitAndNotify(PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH)
        }

    override var twoMinHallwayLengthM: Float?
        get() = if (sharedPreferences.contains(PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH))
            sharedPreferences.getFloat(PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH, 0f)
        else null
        set(value) {
            // Same contains()-based nullability and single-editor write as sixMinHallwayLengthM,
            // using its own key.
            val editor = sharedPreferences.edit()
            if (value == null) {
                editor.remove(PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH)
            } else {
                editor.putFloat(PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH, value)
            }
            editor.commitAndNotify(PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH)
        }

    override var suppressShortHallwayWarning6Min: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_6MIN, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_6MIN, value)
                .commitAndNotify(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_6MIN)
        }

    override var suppressShortHallwayWarning2Min: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_2MIN, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_2MIN, value)
                .commitAndNotify(PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_2MIN)
        }

    /**
     * Permissions with no mapping in permissionKey all fall back to one shared key, so they share
     * a single flag. At present only RECORD_AUDIO has its own entry.
     */
    override fun setPermissionRequested(permission: String) {
        val key = permissionKey(permission) ?: ""
        sharedPreferences.edit().putBoolean(key, true).commitAndNotify(key)
    }

    /**
     * Reads through the same key mapping as setPermissionRequested, so both must change together.
     * A missing key reads as false, meaning "not requested before".
     */
    override fun hasPermissionRequestedBefore(permission: String): Boolean {
        val key = permissionKey(permission) ?: ""
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * This is the only place a permission name is mapped to a storage key. Adding a permission
     * here gives it its own flag, separate from the shared fallback.
     */
    private fun permissionKey(permission: String): String? {
        return when (permission) {
            Manifest.permission.RECORD_AUDIO -> PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED
            else -> null
        }
    }

    /**
     * Wipes all stored data but keeps the installation, app, endpoint, logging and token values
     * listed below. They are snapshotted before clear() because reading them afterwards would
     * return defaults.
     */
    override fun clearUserSession() {
        // These locals shadow the properties of the same names, which is why the restore block
        // must write through this.
        val installationUUID = installationUUID
        val firstSeen = firstSeen
        val consumerPackageName = consumerPackageName
        val appVersionCode = appVersionCode
        val appVersionName = appVersionName
        val customEndPoint = customEndPoint
        val enableLogcatLogs = enableLogcatLogs
        val firebaseToken = firebaseToken
        val clientToken = clientToken

        // The clear runs in its own editor and is applied before the restores. The in-memory map
        // is then empty when each later setter writes its value. No keys are emitted for the
        // cleared entries.
        sharedPreferences.edit().apply {
            clear()
            apply()
        }

        // Each restore goes through the normal setter and so emits its key. Values that were
        // absent come back according to their setter's rule. For example, a null clientToken stays
        // removed, a null appVersionCode is written as -1 and still reads null, and an unset
        // installationUUID is now stored as an empty string.
        this.installationUUID = installationUUID
        this.firstSeen = firstSeen
        this.consumerPackageName = consumerPackageName
        this.appVersionCode = appVersionCode
        this.appVersionName = appVersionName
        this.customEndPoint = customEndPoint
        this.enableLogcatLogs = enableLogcatLogs
        this.firebaseToken = firebaseToken
        this.clientToken = clientToken
    }

    /**
     * Removes every key, including the installation UUID and first-seen time that clearUserSession
     * keeps. It emits nothing on updates, so collectors are not told about the reset.
     */
    override fun clearAll() {
        sharedPreferences.edit { clear() }
    }

    companion object {
        /**
         * The string values below are the actual stored keys. Changing one makes existing data
         * under the old string unreachable.
         */
        private const val PREFERENCE_KEY_CLIENT_TOKEN = "PREFERENCE_KEY_CLIENT_TOKEN"

        // User Identifiers
        private const val PREFERENCE_KEY_CUSTOMER_DISTINCT_ID = "PREFERENCE_KEY_USER_ID"
        /**
         * The stored strings differ from the constant names: agentId lives under
         * "PREFERENCE_KEY_DEVICE_UUID" and patientId under "PREFERENCE_KEY_USER_UUID". Keep those
         * strings when renaming the constants.
         */
        private const val PREFERENCE_KEY_AGENT_UUID = "PREFERENCE_KEY_DEVICE_UUID"
        private const val PREFERENCE_KEY_PATIENT_UUID = "PREFERENCE_KEY_USER_UUID"
        private const val PREFERENCE_KEY_WORKSPACE_UUID = "PREFERENCE_KEY_WORKSPACE_UUID"
        private const val PREFERENCE_KEY_ORGANIZATION_UUID = "PREFERENCE_KEY_ORGANIZATION_UUID"

        // User profile fields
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
        /**
         * Stored as "profile_age" rather than "age". Code reading the raw preference must use this
         * constant, not the property name.
         */
        const val PREFERENCE_KEY_AGE = "profile_age"
        const val PREFERENCE_KEY_CUSTOM_ATTRIBUTES = "custom_attributes"

        // Device attributes
        private const val PREFERENCE_KEY_PACKAGE_NAME = "PREFERENCE_KEY_PACKAGE_NAME"
        private const val PREFERENCE_KEY_APP_VERSION_CODE = "PREFERENCE_KEY_APP_VERSION_CODE"
        /**
         * The constant is named VERSION_NAME but the stored string is
         * "PREFERENCE_KEY_APP_VERSION_NAME".
         */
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
        /**
         * These constants, like the unmarked ones above, are not private, unlike most keys in this
         * object, so they can be referenced from outside this class.
         */
        const val PREFERENCE_KEY_LAST_INAPP_SEEN = "PREFERENCE_KEY_LAST_INAPP_SEEN"
        const val PREFERENCE_KEY_FIREBASE_TOKEN = "PREFERENCE_KEY_FIREBASE_TOKEN"

        // Monitoring Data Collection
        private const val PREFERENCE_KEY_MONITORING_V2 = "monitoring_preference_v2"

        // Daily steps tracking
        const val PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION = "PREFERENCE_KEY_LAST_DAILY_STEPS_AGGREGATION"
        const val PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME = "PREFERENCE_KEY_LAST_LOCAL_STEPS_UPDATE_TIME"

        // Keep alive/heartbeat configuration
        const val PREFERENCE_KEY_LAST_HEARTBEAT_TIMESTAMP = "PREFERENCE_KEY_LAST_KEEP_ALIVE_TIMESTAMP"
        private const val PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC = "PREFERENCE_KEY_LAST_MOTION_MEASUREMENT_SYNC"

        // Notification customization
        const val PREFERENCE_KEY_NOTIFICATION_STEPS_GOAL = "notification_steps_goal"
        const val PREFERENCE_KEY_NOTIFICATION_WALK_SCORE = "notification_walk_score"
        const val PREFERENCE_KEY_NOTIFICATION_WALK_SCORE_TIMESTAMP = "notification_walk_score_timestamp"
        const val PREFERENCE_KEY_NOTIFICATION_CONFIG_TYPE = "notification_config_type"
        const val PREFERENCE_KEY_NOTIFICATION_APP_NAME = "notification_app_name"
        const val PREFERENCE_KEY_NOTIFICATION_ICON = "notification_icon"

        // Flag used to track if the permission explanation screen has been shown to the user before
        const val PREFERENCE_KEY_PERMISSION_EXPLANATION_SCREEN_SHOWN = "permission_explanation_screen_shown"

        // Permission probe flags
        const val KEY_AR_PROBE_COMPLETED = "permission_probe_ar"
        /**
         * Backs postNotificationsProbeCompleted. The string value, not the constant name, is what
         * is saved on the device.
         */
        const val KEY_NOTIF_PROBE_COMPLETED = "permission_probe_notif"

        // Six-minute walk hallway configuration
        private const val PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH = "PREFERENCE_KEY_SIX_MIN_HALLWAY_LENGTH"

        // Two-minute walk hallway configuration
        private const val PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH = "PREFERENCE_KEY_TWO_MIN_HALLWAY_LENGTH"

        // Flag to suppress the short hallway configuration warning for the 6-minute walk
        private const val PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_6MIN = "PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_6MIN"

        // Flag to suppress the short hallway configuration warning for the 2-minute walk
        private const val PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_2MIN = "PREFERENCE_KEY_SUPPRESS_SHORT_HALLWAY_WARNING_2MIN"

        // Flag tracking whether the audio permission has been requested before
        const val PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED = "PREFERENCE_KEY_AUDIO_PERMISSION_REQUESTED"
    }
}
