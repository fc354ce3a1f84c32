package co.quaneno.android.core.monitoring.background

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit

/**
 * Diagnostic instrumentation for foreground service lifecycle.
 * Tracks time intervals between lifecycle events to identify slow startup paths.
 *
 * Also includes trigger source, previous crash count, and device info.
 *
 * Timestamps (Application.onCreate, Service.onCreate, Service.startForeground,
 * Service.onDestroy) are stored in SharedPreferences so they persist across
 * service lifecycle and can be reloaded if the process is restarted.
 */
object ForegroundServiceDiagnostics {
  private const val PREFS_NAME = "ost_fg_diagnostics"
  private const val KEY_PROCESS_START_MS = "process_start_ms"
  private const val KEY_SERVICE_ON_CREATE_MS = "service_on_create_ms"
  private const val KEY_START_FOREGROUND_MS = "start_foreground_ms"
  private const val KEY_SERVICE_DESTROYED_MS = "service_destroyed_ms"
  private const val KEY_TRIGGER_SOURCE = "trigger_source"
  private const val KEY_START_ATTEMPT_COUNT = "start_attempt_count"

  // Trigger source constants
  const val TRIGGER_PENDING_INTENT_ACTIVITY_RECOGNITION = "PENDING_INTENT_ACTIVITY_RECOGNITION"
  const val TRIGGER_EXPLICIT_START = "EXPLICIT_START"
  const val TRIGGER_EXPLICIT_STOP = "EXPLICIT_STOP"
  const val TRIGGER_NOTIFICATION_UPDATE = "NOTIFICATION_UPDATE"
  const val TRIGGER_START_STICKY = "START_STICKY_OR_REDELIVER"
  private const val TRIGGER_UNKNOWN_PREFIX = "UNKNOWN_"

  /** Records process start (called from Application.onCreate). */
  fun recordProcessStart(context: Context) {
    prefs(context).edit { putLong(KEY_PROCESS_START_MS, System.currentTimeMillis()) }
  }

  /** Records service onCreate timestamp and increments start attempt counter. */
  fun recordServiceOnCreate(context: Context) {
    val now = System.currentTimeMillis()
    val p = prefs(context)
    p.edit {
      putLong(KEY_SERVICE_ON_CREATE_MS, now)
      // Reads through p, so the editor's pending writes are not seen; the stored count is the
      // base.
      val attempts = p.getInt(KEY_START_ATTEMPT_COUNT, 0) + 1
      putInt(KEY_START_ATTEMPT_COUNT, attempts)
    }
  }

  /** Records startForeground completion and resets crash tracking. */
  fun recordStartForegroundSuccess(context: Context) {
    prefs(context).edit {
      putLong(KEY_START_FOREGROUND_MS, System.currentTimeMillis())
      // Zeroing here means previousCrashCount counts only service creations since the last
      // successful startForeground, including the current one.
      putInt(KEY_START_ATTEMPT_COUNT, 0)
    }
  }

  /** Records service destroy timestamp for restart loop detection. */
  fun recordServiceDestroyed(context: Context) {
    prefs(context).edit { putLong(KEY_SERVICE_DESTROYED_MS, System.currentTimeMillis()) }
  }

  /** Records the trigger source that initiated the current service start. */
  fun recordTriggerSource(
    context: Context,
    intent: Intent?,
  ) {
    val source = detectTriggerSource(intent)
    prefs(context).edit { putString(KEY_TRIGGER_SOURCE, source) }
  }

  /** Detects trigger source string from the incoming intent. */
  fun detectTriggerSource(intent: Intent?): String {
    // The system restarts a sticky service with a null intent, hence this label.
    if (intent == null) return TRIGGER_START_STICKY
    // Matches raw action strings. An unknown action is reported as UNKNOWN_ plus the action, and a
    // null action gives UNKNOWN_null.
    return when {
      intent.action == "ACTION_ACTIVITY_RECOGNITION_TRANSITION" -> TRIGGER_PENDING_INTENT_ACTIVITY_RECOGNITION
      intent.action == "ACTION_START_ALWAYS_ON" -> TRIGGER_EXPLICIT_START
      intent.action == "ACTION_STOP_ALWAYS_ON" -> TRIGGER_EXPLICIT_STOP
      intent.action == "ACTION_UPDATE_NOTIFICATION" -> TRIGGER_NOTIFICATION_UPDATE
      else -> TRIGGER_UNKNOWN_PREFIX + intent.action
    }
  }

  /** Builds the diagnostic report as a map. */
  fun buildReport(context: Context): Map<String, Any> {
    val p = prefs(context)
    val processStart = p.getLong(KEY_PROCESS_START_MS, 0)
    val serviceOnCreate = p.getLong(KEY_SERVICE_ON_CREATE_MS, 0)
    val startForeground = p.getLong(KEY_START_FOREGROUND_MS, 0)
    val serviceDestroyed = p.getLong(KEY_SERVICE_DESTROYED_MS, 0)
    val attemptCount = p.getInt(KEY_START_ATTEMPT_COUNT, 0)
    val triggerSource = p.getString(KEY_TRIGGER_SOURCE, "UNKNOWN") ?: "UNKNOWN"

    // An interval is -1 when either timestamp is missing (read as 0). Timestamps may come from
    // different runs, e.g. process start 1000 and onCreate 1250 give 250.
    val processToServiceCreate = if (processStart > 0 && serviceOnCreate > 0) serviceOnCreate - processStart else -1L
    val serviceCreateToForeground = if (serviceOnCreate > 0 && startForeground > 0) startForeground - serviceOnCreate else -1L
    val totalProcessToForeground = if (processStart > 0 && startForeground > 0) startForeground - processStart else -1L
    // A negative value means the last recorded destroy is later than the latest create.
    val destroyToCreate = if (serviceDestroyed > 0 && serviceOnCreate > 0) serviceOnCreate - serviceDestroyed else -1L

    // as? yields null if the service is unavailable. MemoryInfo then keeps its zero fields and
    // isLowRamDevice reports false.
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    val memInfo =
      ActivityManager.MemoryInfo().also {
        am?.getMemoryInfo(it)
      }

    // RAM figures are bytes divided by 1,048,576, rounded down, e.g. 3,221,225,472 bytes gives
    // 3072 MB.
    return mapOf(
      "processStartToServiceOnCreateMs" to processToServiceCreate,
      "serviceOnCreateToStartForegroundMs" to serviceCreateToForeground,
      "totalProcessStartToStartForegroundMs" to totalProcessToForeground,
      "lastDestroyToCurrentCreateMs" to destroyToCreate,
      "triggerSource" to triggerSource,
      "previousCrashCount" to attemptCount,
      "deviceManufacturer" to Build.MANUFACTURER,
      "deviceModel" to Build.MODEL,
      "sdkVersion" to Build.VERSION.SDK_INT,
      "availableRamMb" to (memInfo.availMem / (1024 * 1024)),
      "totalRamMb" to (memInfo.totalMem / (1024 * 1024)),
      "isLowRamDevice" to (am?.isLowRamDevice ?: false),
    )
  }

  private fun prefs(context: Context): SharedPreferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
