/*
 * Gives typed read and write access to one SharedPreferences store for identity values, the API
 * token, retention, the mock IMU flag and sync and step timestamps, plus a flow that announces
 * which key changed. Most setters go through commitAndNotify, which applies the edit and then
 * emits the key. The installationUUID and lastKeepAlive setters write directly and emit nothing.
 * Getters return a fixed default of null, 0, false or an empty string when a key is absent.
 */
package co.quaneno.android.core.internal.utils

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The SharedPreferences instance is supplied by the caller, so which file backs these values is
 * decided outside this class.
 */
internal class PreferenceManager(
    private val sharedPreferences: SharedPreferences,
) {

    /**
     * Private keys are reachable only through the properties below. The public keys can be
     * compared with strings emitted on updates, since each notifying setter emits its own key.
     */
    companion object {
        private const val PREFERENCE_KEY_USER_ID = "PREFERENCE_KEY_USER_ID"
        private const val PREFERENCE_KEY_DEVICE_UUID = "PREFERENCE_KEY_DEVICE_UUID"
        private const val PREFERENCE_KEY_USER_UUID = "PREFERENCE_KEY_USER_UUID"
        private const val PREFERENCE_KEY_API_TOKEN = "PREFERENCE_KEY_API_TOKEN"
        private const val PREFERENCE_KEY_RETENTION_IN_DAYS = "PREFERENCE_KEY_RETENTION_IN_DAYS"
        private const val PREFERENCE_KEY_MOCK_IMU = "PREFERENCE_KEY_MOCK_IMU"
        private const val PREFERENCE_KEY_FIRST_SEEN = "PREFERENCE_KEY_FIRST_SEEN"
        private const val PREFERENCE_KEY_INSTALLATION_UUID = "PREFERENCE_KEY_INSTALLATION_UUID"

        const val PREFERENCE_KEY_LAST_INAPP_WALK = "PREFERENCE_KEY_LAST_INAPP_WALK"

        const val PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED = "PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED"
        const val PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC = "PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC"
        const val PREFERENCE_KEY_LAST_BG_RESULT_SYNC = "PREFERENCE_KEY_LAST_BG_RESULT_SYNC"

        const val PREFERENCE_KEY_LAST_STEP_COUNT = "PREFERENCE_KEY_LAST_STEP_COUNT"
        const val PREFERENCE_KEY_LAST_STEP_COUNT_TIMESTAMP = "PREFERENCE_KEY_LAST_STEP_COUNT_TIMESTAMP"
    }

    /**
     * With no replay and one extra buffer slot, tryEmit never suspends. With no subscribers the
     * key is simply dropped. If a subscriber has not yet consumed one pending key, a further
     * tryEmit returns false and that key is lost.
     */
    private val _updates = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Collectors see only keys written after they subscribe, not the current values.
     */
    val updates: Flow<String> = _updates.asSharedFlow()
    /**
     * apply() queues the disk write, so the key is emitted before it is persisted, but the getters
     * already see the new value in memory.
     */
    private fun commitAndNotify(editor: SharedPreferences.Editor, key: String) {
        editor.apply()
        _updates.tryEmit(key)
    }

    /**
     * Setting null removes the key, because putString with a null value acts like remove, so the
     * getter returns null again.
     */
    var customerUserId: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_USER_ID, null)
        set(value) = commitAndNotify(sharedPreferences.edit().putString(PREFERENCE_KEY_USER_ID, value), PREFERENCE_KEY_USER_ID)

    var userUuid: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_USER_UUID, null)
        set(value) = commitAndNotify(sharedPreferences.edit().putString(PREFERENCE_KEY_USER_UUID, value), PREFERENCE_KEY_USER_UUID)

    var deviceUuid: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_DEVICE_UUID, null)
        set(value) = commitAndNotify(sharedPreferences.edit().putString(PREFERENCE_KEY_DEVICE_UUID, value), PREFERENCE_KEY_DEVICE_UUID)

    var apiToken: String?
        get() = sharedPreferences.getString(PREFERENCE_KEY_API_TOKEN, null)
        set(value) = commitAndNotify(sharedPreferences.edit().putString(PREFERENCE_KEY_API_TOKEN, value), PREFERENCE_KEY_API_TOKEN)

    /**
     * Reads 0 when never set.
     */
    var retentionExpirationByDays: Int
        get() = sharedPreferences.getInt(PREFERENCE_KEY_RETENTION_IN_DAYS, 0)
        set(value) = commitAndNotify(sharedPreferences.edit().putInt(PREFERENCE_KEY_RETENTION_IN_DAYS, value), PREFERENCE_KEY_RETENTION_IN_DAYS)

    // Wipes every stored key, including first-seen and installation UUID, without notifying updates.
    fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    var mockIMU: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_KEY_MOCK_IMU, false)
        set(value) = commitAndNotify(sharedPreferences.edit().putBoolean(PREFERENCE_KEY_MOCK_IMU, value), PREFERENCE_KEY_MOCK_IMU)

    /**
     * Reads 0 when never recorded.
     */
    var firstSeen: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_FIRST_SEEN, 0)
        set(value) = commitAndNotify(sharedPreferences.edit().putLong(PREFERENCE_KEY_FIRST_SEEN, value), PREFERENCE_KEY_FIRST_SEEN)

    /**
     * An absent key reads as an empty string, so an unset value cannot be told apart from a stored
     * empty one.
     */
    var installationUUID: String
        get() = sharedPreferences.getString(PREFERENCE_KEY_INSTALLATION_UUID, "") ?: ""
        set(value) { sharedPreferences.edit().putString(PREFERENCE_KEY_INSTALLATION_UUID, value).apply() }

    /**
     * Uses a literal key that is not in the companion object, so there is no constant to match
     * against it, and its writes are never announced on updates.
     */
    var lastKeepAlive: Long
        get() = sharedPreferences.getLong("PREFERENCE_KEY_LAST_KEEP_ALIVE", 0L)
        set(value) { sharedPreferences.edit().putLong("PREFERENCE_KEY_LAST_KEEP_ALIVE", value).apply() }

    // Last in-app walk timestamp; 0 until first set.
    var lastInAppWalk: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_INAPP_WALK, 0L)
        set(value) = commitAndNotify(sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_INAPP_WALK, value), PREFERENCE_KEY_LAST_INAPP_WALK)

    // Last background sample timestamp; 0 until first set.
    var lastBgSampleCollected: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED, 0L)
        set(value) = commitAndNotify(sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED, value), PREFERENCE_KEY_LAST_BG_SAMPLE_COLLECTED)

    /**
     * Reads 0 until the first upload sync is stored, and the key is emitted on updates.
     */
    var lastBgUploadSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC, 0L)
        set(value) = commitAndNotify(sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC, value), PREFERENCE_KEY_LAST_BG_UPLOAD_SYNC)

    /**
     * Reads 0 until the first result sync is stored, and the key is emitted on updates.
     */
    var lastBgResultSync: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_BG_RESULT_SYNC, 0L)
        set(value) = commitAndNotify(sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_BG_RESULT_SYNC, value), PREFERENCE_KEY_LAST_BG_RESULT_SYNC)

    /**
     * Stored as a Float, and reads 0f until first set.
     */
    var lastStepCount: Float
        get() = sharedPreferences.getFloat(PREFERENCE_KEY_LAST_STEP_COUNT, 0f)
        set(value) = commitAndNotify(sharedPreferences.edit().putFloat(PREFERENCE_KEY_LAST_STEP_COUNT, value), PREFERENCE_KEY_LAST_STEP_COUNT)

    // Timestamp of the last lastStepCount update; 0 until first set.
    var lastStepCountTimestamp: Long
        get() = sharedPreferences.getLong(PREFERENCE_KEY_LAST_STEP_COUNT_TIMESTAMP, 0L)
        set(value) = commitAndNotify(sharedPreferences.edit().putLong(PREFERENCE_KEY_LAST_STEP_COUNT_TIMESTAMP, value), PREFERENCE_KEY_LAST_STEP_COUNT_TIMESTAMP)

}
