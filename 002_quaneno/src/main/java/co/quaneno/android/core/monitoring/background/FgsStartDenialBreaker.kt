package co.quaneno.android.core.monitoring.background

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import androidx.core.content.edit

/**
 * Client-side FGS-start denial circuit breaker.
 *
 * After `DENIAL_THRESHOLD` denials inside `DENIAL_WINDOW_MS`, further start
 * attempts are suppressed until `COOLOFF_MS` passes.
 *
 * State is persisted (SharedPreferences) so the breaker survives process
 * death.
 */
object FgsStartDenialBreaker {
  private const val PREFS_NAME = "ost_fgs_start_denials"
  private const val KEY_DENIALS = "denial_timestamps_ms"
  private const val KEY_BLOCKED_UNTIL = "blocked_until_ms"

  /** Denials in a rolling window that trip the breaker. */
  const val DENIAL_THRESHOLD: Int = 3

  /** 30-minute rolling window for denial tracking. */
  const val DENIAL_WINDOW_MS: Long = 30L * 60L * 1_000L

  /** Cool-off duration once the breaker trips (1 hour). */
  const val COOLOFF_MS: Long = 60L * 60L * 1_000L

  /** Record a denial event. Evicts timestamps older than the rolling window. */
  fun recordDenial(
    context: Context,
    nowMs: Long = System.currentTimeMillis(),
  ): Int {
    val prefs = prefs(context)
    val current = readTimestamps(prefs)
    val cutoff = nowMs - DENIAL_WINDOW_MS
    // Adds this denial, drops entries outside [now - 30 min, now], including future ones after a
    // clock change, and keeps the newest three. E.g. denials at 0, 10 and 40 min: the cutoff at 40
    // min is 10, so 10 and 40 remain and the size is 2.
    val fresh = (current + nowMs).filter { it in cutoff..nowMs }.sorted().takeLast(DENIAL_THRESHOLD)
    prefs.edit {
      putString(KEY_DENIALS, fresh.joinToString(","))
      // Timestamps are kept after tripping, so another denial inside the window re-arms a fresh
      // one-hour cool-off from that moment.
      if (fresh.size >= DENIAL_THRESHOLD) {
        putLong(KEY_BLOCKED_UNTIL, nowMs + COOLOFF_MS)
      }
    }
    // Count of denials in the window, including this one, capped at DENIAL_THRESHOLD.
    return fresh.size
  }

  /** Clears the breaker after a successful start (or in tests). */
  fun recordStartSucceeded(context: Context) {
    prefs(context).edit {
      remove(KEY_DENIALS)
      remove(KEY_BLOCKED_UNTIL)
    }
  }

  /**
   * True when the caller should NOT attempt a foreground-service start right
   * now. Blocks only while the persisted cool-off timer is in the future.
   */
  fun shouldSkipStart(
    context: Context,
    nowMs: Long = System.currentTimeMillis(),
  ): Boolean {
    val until = prefs(context).getLong(KEY_BLOCKED_UNTIL, 0L)
    // A blocked-until timestamp further ahead than the full COOLOFF_MS window
    // (e.g. after a device clock rollback) is treated as expired.
    return until > nowMs && (until - nowMs) <= COOLOFF_MS
  }

  /** Diagnostics helper: how many milliseconds remain on the cool-off, if any. */
  fun blockRemainingMs(
    context: Context,
    nowMs: Long = System.currentTimeMillis(),
  ): Long {
    if (!shouldSkipStart(context, nowMs)) return 0L
    // shouldSkipStart passed, so the result is positive and at most COOLOFF_MS.
    return prefs(context).getLong(KEY_BLOCKED_UNTIL, 0L) - nowMs
  }

  @VisibleForTesting
  internal fun reset(context: Context) {
    recordStartSucceeded(context)
  }

  private fun readTimestamps(prefs: SharedPreferences): List<Long> {
    val raw = prefs.getString(KEY_DENIALS, null) ?: return emptyList()
    // Malformed entries are skipped rather than failing the read.
    return raw.split(',').mapNotNull { it.trim().toLongOrNull() }
  }

  private fun prefs(context: Context): SharedPreferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
