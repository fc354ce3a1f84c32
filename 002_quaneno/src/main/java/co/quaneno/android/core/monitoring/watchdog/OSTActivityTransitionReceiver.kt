package co.quaneno.android.core.monitoring.watchdog

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log

import androidx.annotation.VisibleForTesting

import co.quaneno.android.core.common.logging.NonDiLogger
import co.quaneno.android.core.monitoring.background.FgsStartDenialBreaker
import co.quaneno.android.core.monitoring.background.OSTAlwaysOnForegroundService

import com.google.android.gms.location.ActivityTransitionResult

/**
 * Receiver for Activity Recognition transitions.
 * Starts [OSTAlwaysOnForegroundService] via [Context.startForegroundService] when a transition is delivered.
 *
 * Returns early — without calling startForegroundService — if the app is background-restricted
 * (API 28+), if health FGS permissions are absent, if the newest transition is too old, or if
 * the [FgsStartDenialBreaker] is tripped.
 *
 * A denied start lands as IllegalStateException — caught and recorded to [FgsStartDenialBreaker]
 * so later transitions can skip the start.
 */
class OSTActivityTransitionReceiver : BroadcastReceiver() {
    /**
     * The checks run in order before any start attempt. Each failing check logs and returns, so no
     * start is requested.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            Log.w(TAG, "Activity transition receiver skipped: context is null")
            return
        }
        val appContext = context.applicationContext
        // Background-restricted apps cannot start the service (API 28+).
        if (isBackgroundRestricted(appContext)) {
            NonDiLogger.get(appContext).w(TAG, "ar_fgs_start_skipped \u2014 app is background-restricted")
            return
        }
        // startForegroundService must not be called without the required FGS permissions.
        if (!OSTAlwaysOnForegroundService.hasHealthForegroundServicePermissions(appContext)) {
            NonDiLogger.get(appContext).w(TAG, "ar_fgs_start_skipped \u2014 health FGS permission prerequisites missing")
            return
        }
        // Bail when the newest transition is older than [MAX_TRANSITION_AGE_MS].
        val staleAgeMs = latestTransitionAgeMs(intent)
        // An unknown age (null) does not block the start. Only a known age over 3,600,000 ms does.
        // An event 90 minutes old gives 5,400,000 ms and is dropped.
        if (staleAgeMs != null && staleAgeMs > MAX_TRANSITION_AGE_MS) {
            NonDiLogger.get(appContext).w(
                TAG,
                "ar_fgs_start_skipped \u2014 transition older than the sanity cap",
                mapOf("transitionAgeMs" to staleAgeMs),
            )
            return
        }
        // Skip while the denial breaker is tripped by recent start denials.
        if (FgsStartDenialBreaker.shouldSkipStart(appContext)) {
            NonDiLogger.get(appContext).w(
                TAG,
                "ar_fgs_start_skipped \u2014 denial breaker tripped",
                mapOf("blockRemainingMs" to FgsStartDenialBreaker.blockRemainingMs(appContext)),
            )
            return
        }
        val serviceIntent = Intent(appContext, OSTAlwaysOnForegroundService::class.java).apply {
            action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
        }
        try {
            appContext.startForegroundService(serviceIntent)
            Log.i(TAG, "Always-on FGS start requested from AR transition")
        } catch (ex: IllegalStateException) {
            // The system rejected the start; record the denial before logging it.
            val denialsInWindow = FgsStartDenialBreaker.recordDenial(appContext)
            // transitionAgeMs is logged as -1 when the age could not be read from the intent.
            NonDiLogger.get(appContext).w(
                TAG,
                "ar_fgs_start_denied \u2014 startForegroundService rejected",
                mapOf(
                    "denialsInWindow" to denialsInWindow,
                    "exceptionType" to ex.javaClass.simpleName,
                    "transitionAgeMs" to (staleAgeMs ?: -1L),
                ),
            )
        } catch (ex: Exception) {
            // Only IllegalStateException counts as a denial. Other failures are logged and never
            // reach the breaker.
            Log.e(TAG, "Unexpected error starting FGS from AR transition", ex)
        }
    }

    private fun isBackgroundRestricted(context: Context): Boolean {
        // isBackgroundRestricted exists only from API 28, so older devices count as unrestricted.
        // A missing ActivityManager also counts as unrestricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return am.isBackgroundRestricted
    }

    companion object {
        private const val TAG = "ActivityTransitionReceiver"

        /**
         * Hard cap for the age of delivered AR transitions. Transitions older than this are treated
         * as stale and dropped before touching [OSTAlwaysOnForegroundService].
         */
        @VisibleForTesting
        internal const val MAX_TRANSITION_AGE_MS: Long = 60L * 60L * 1000L

        /**
         * Returns the age (in milliseconds) of the newest transition event carried by [intent], or
         * null when the intent is not a `ActivityTransitionResult` callback or carries no events. Uses
         * [android.os.SystemClock.elapsedRealtimeNanos] so the result is monotonic across device
         * wakes / wall-clock skews.
         */
        @VisibleForTesting
        internal fun latestTransitionAgeMs(intent: Intent?): Long? {
            // Extraction is attempted only after hasResult confirms the intent is a transition
            // callback.
            if (intent == null || !ActivityTransitionResult.hasResult(intent)) return null
            val result = ActivityTransitionResult.extractResult(intent) ?: return null
            // A null or empty event list gives null, which leaves the age unknown.
            val newestNanos = result.transitionEvents
                ?.maxOfOrNull { it.elapsedRealTimeNanos } ?: return null
            // Both values use the elapsed-realtime clock, so the difference is not affected by
            // wall-clock changes. Integer division truncates: 1,999,999 ns gives 1 ms.
            val deltaNanos = SystemClock.elapsedRealtimeNanos() - newestNanos
            return deltaNanos / 1_000_000L
        }
    }
}
