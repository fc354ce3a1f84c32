/*
 * Persists foreground-service lifecycle timestamps, the last start trigger and a start-attempt
 * counter in one private SharedPreferences file, then turns them into a diagnostic map. Each
 * record method writes one or two keys with the current wall-clock time via apply. buildReport
 * later reads every key back, subtracts pairs of timestamps into latencies, and appends device and
 * memory details. The counter rises on each recordServiceOnCreate and returns to zero on
 * recordStartForegroundSuccess, so a nonzero count means onCreate calls that no success followed.
 * All state lives in the preferences file, so values survive process restarts and may mix readings
 * from separate service instances.
 */
package co.quaneno.android.core.monitoring.background

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build

/**
 * Collects diagnostic information about the foreground service lifecycle.
 *
 * Tracks:
 * - Timestamp of process start
 * - Timestamp of service onCreate
 * - Timestamp of successful startForeground() execution
 * - Trigger source: ActivityRecognition PendingIntent vs START_STICKY vs explicit start
 * - Number of sequential startForeground failures (crash detection)
 * - Device ROM capabilities (available RAM, OEM, Android version)
 */
internal object ForegroundServiceDiagnostics {

    /**
     * All keys below live in this one file; renaming it makes reports start again from empty
     * defaults.
     */
    private const val PREFS_NAME = "ost_fg_diagnostics"

    private const val KEY_PROCESS_START_MS = "process_start_ms"
    private const val KEY_SERVICE_ON_CREATE_MS = "service_on_create_ms"
    private const val KEY_START_FOREGROUND_MS = "start_foreground_ms"
    private const val KEY_SERVICE_DESTROYED_MS = "service_destroyed_ms"
    private const val KEY_TRIGGER_SOURCE = "trigger_source"
    private const val KEY_START_ATTEMPT_COUNT = "start_attempt_count"

    /** Constants for trigger source values stored in SharedPreferences. */
    const val TRIGGER_PENDING_INTENT_ACTIVITY_RECOGNITION = "PENDING_INTENT_ACTIVITY_RECOGNITION"
    /**
     * Stored when the service receives a null intent, which detectTriggerSource treats as a system
     * restart or redelivery.
     */
    const val TRIGGER_START_STICKY = "START_STICKY_OR_REDELIVER"
    const val TRIGGER_EXPLICIT_START = "EXPLICIT_START"
    const val TRIGGER_EXPLICIT_STOP = "EXPLICIT_STOP"
    const val TRIGGER_NOTIFICATION_UPDATE = "NOTIFICATION_UPDATE"
    private const val TRIGGER_UNKNOWN_PREFIX = "UNKNOWN_"

    /**
     * Marks the timestamp of the process start.
     */
    fun recordProcessStart(context: Context) {
        prefs(context).edit()
            .putLong(KEY_PROCESS_START_MS, System.currentTimeMillis())
            .apply()
    }

    /**
     * Records that onCreate() was invoked on the service.
     */
    fun recordServiceOnCreate(context: Context) {
        val now = System.currentTimeMillis()
        val p = prefs(context)
        // This is a read-modify-write of the counter. The read sees pending in-memory edits, so
        // three onCreate calls without a success store 1, 2, then 3. apply only persists to disk
        // asynchronously.
        p.edit()
            .putLong(KEY_SERVICE_ON_CREATE_MS, now)
            .putInt(KEY_START_ATTEMPT_COUNT, p.getInt(KEY_START_ATTEMPT_COUNT, 0) + 1)
            .apply()
    }

    /**
     * Marks successful completion of startForeground().
     * Resets the start-attempt counter.
     */
    fun recordStartForegroundSuccess(context: Context) {
        prefs(context).edit()
            .putLong(KEY_START_FOREGROUND_MS, System.currentTimeMillis())
            .putInt(KEY_START_ATTEMPT_COUNT, 0)
            .apply()
    }

    fun recordServiceDestroyed(context: Context) {
        prefs(context).edit()
            .putLong(KEY_SERVICE_DESTROYED_MS, System.currentTimeMillis())
            .apply()
    }

    /**
     * Stores the trigger source derived from the intent's action.
     */
    fun recordTriggerSource(context: Context, intent: Intent?) {
        val source = detectTriggerSource(intent)
        prefs(context).edit()
            .putString(KEY_TRIGGER_SOURCE, source)
            .apply()
    }

    /**
     * Actions are matched as exact strings, and anything else gets a prefix: action "FOO" gives
     * "UNKNOWN_FOO", and a null action gives "UNKNOWN_null".
     */
    fun detectTriggerSource(intent: Intent?): String {
        return when {
            // A null intent is classed as a sticky restart or redelivery, not as unknown.
            intent == null -> TRIGGER_START_STICKY
            intent.action == "ACTION_ACTIVITY_RECOGNITION_TRANSITION" ->
                TRIGGER_PENDING_INTENT_ACTIVITY_RECOGNITION
            intent.action == "ACTION_START_ALWAYS_ON" ->
                TRIGGER_EXPLICIT_START
            intent.action == "ACTION_STOP_ALWAYS_ON" ->
                TRIGGER_EXPLICIT_STOP
            intent.action == "ACTION_UPDATE_NOTIFICATION" ->
                TRIGGER_NOTIFICATION_UPDATE
            else ->
                TRIGGER_UNKNOWN_PREFIX + intent.action
        }
    }

    // ── Diagnostic report ──────────────────────────────────────────────────

    /**
     * Builds a diagnostic map of the recorded lifecycle latencies and device capabilities.
     */
    fun buildReport(context: Context): Map<String, Any> {
        val p = prefs(context)
        val processStartMs = p.getLong(KEY_PROCESS_START_MS, 0L)
        val serviceOnCreateMs = p.getLong(KEY_SERVICE_ON_CREATE_MS, 0L)
        val startForegroundMs = p.getLong(KEY_START_FOREGROUND_MS, 0L)
        val lastDestroyMs = p.getLong(KEY_SERVICE_DESTROYED_MS, 0L)
        val previousCrashCount = p.getInt(KEY_START_ATTEMPT_COUNT, 0)
        // The elvis guards against a stored null; a missing key also yields "UNKNOWN".
        val triggerSource = p.getString(KEY_TRIGGER_SOURCE, "UNKNOWN") ?: "UNKNOWN"

        // Zero means never recorded, so any latency that lacks an endpoint reports -1. For
        // example, a process start at 1000 and onCreate at 1250 give 250.
        val latencyProcessToOnCreate = if (processStartMs > 0 && serviceOnCreateMs > 0)
            serviceOnCreateMs - processStartMs else -1L

        val latencyOnCreateToForeground = if (serviceOnCreateMs > 0 && startForegroundMs > 0)
            startForegroundMs - serviceOnCreateMs else -1L

        val latencyTotal = if (processStartMs > 0 && startForegroundMs > 0)
            startForegroundMs - processStartMs else -1L

        // Measures from the last recorded destroy to the stored onCreate; because the prefs
        // persist, either value may date from an earlier process lifetime.
        val latencySinceLastDestroy = if (lastDestroyMs > 0 && serviceOnCreateMs > 0)
            serviceOnCreateMs - lastDestroyMs else -1L

        // Device ROM capability snapshot
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // If the ActivityManager lookup yields null, memInfo keeps its default zeros, so the RAM
        // figures report 0 instead of throwing.
        val memInfo = ActivityManager.MemoryInfo()
        am?.getMemoryInfo(memInfo)

        // Byte counts become whole megabytes by integer division; for example, 3,221,225,472 bytes
        // gives 3072.
        return mapOf(
            "processStartToServiceOnCreateMs" to latencyProcessToOnCreate,
            "serviceOnCreateToStartForegroundMs" to latencyOnCreateToForeground,
            "totalProcessStartToStartForegroundMs" to latencyTotal,
            "lastDestroyToCurrentCreateMs" to latencySinceLastDestroy,
            "triggerSource" to triggerSource,
            "previousCrashCount" to previousCrashCount,
            "deviceManufacturer" to Build.MANUFACTURER,
            "deviceModel" to Build.MODEL,
            "sdkVersion" to Build.VERSION.SDK_INT,
            "availableRamMb" to (memInfo.availMem / (1024 * 1024)),
            "totalRamMb" to (memInfo.totalMem / (1024 * 1024)),
            "isLowRamDevice" to (am?.isLowRamDevice ?: false),
        )
    }

    /**
     * Every method resolves the same file through the application context, so the writers and
     * buildReport share state whatever Context they receive.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
