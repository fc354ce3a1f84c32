package co.quaneno.android.core.monitoring.background

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Persistent flag that records "the last always-on FGS start was suppressed,
 * and it has not yet been retried".
 */
object FgsStartRetryMarker {
  /**
   * Kept in its own preferences file, apart from the breaker state, so it survives process death.
   */
  private const val PREFS_NAME = "ost_fgs_start_retry"
  private const val KEY_PENDING = "retry_pending"

  fun markPending(context: Context) {
    prefs(context).edit { putBoolean(KEY_PENDING, true) }
  }

  /**
   * A missing key reads as false, so nothing is pending until markPending runs.
   */
  fun isPending(context: Context): Boolean = prefs(context).getBoolean(KEY_PENDING, false)

  fun clear(context: Context) {
    prefs(context).edit { remove(KEY_PENDING) }
  }

  private fun prefs(context: Context): SharedPreferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
