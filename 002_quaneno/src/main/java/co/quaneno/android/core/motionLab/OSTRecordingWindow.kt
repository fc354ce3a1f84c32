package co.quaneno.android.core.motionLab

import android.os.SystemClock

import androidx.annotation.Keep

/**
 * Snapshot of a recording window.
 *
 * Two time bases are exposed — elapsed/remaining/total math uses the **monotonic**
 * clock (`SystemClock.elapsedRealtime()`), so a wall-clock adjustment cannot make the
 * values jump or run backwards. The wall-clock start is available for display or
 * persistence.
 *
 * @property startedAtRealtimeMillis Monotonic start time (`SystemClock.elapsedRealtime()`),
 *   used for the elapsed/remaining/total calculations. Not comparable to wall-clock or to
 *   `System.currentTimeMillis()`.
 * @property willEndAtRealtimeMillis Monotonic end time. The wall-clock equivalent
 *   is not exposed — compute it yourself with
 *   `System.currentTimeMillis() + [remainingMillis]` if you need one.
 * @property startedAtEpochMillis Wall-clock start in epoch milliseconds.
 *   **Display / persistence only** — do not use for elapsed or remaining
 *   calculations because it is subject to clock changes.
 */
@Keep
data class OSTRecordingWindow(
    val startedAtRealtimeMillis: Long,
    val willEndAtRealtimeMillis: Long,
    val startedAtEpochMillis: Long
) {
    /** Milliseconds remaining on the monotonic clock, clamped to ≥ 0. */
    fun remainingMillis(): Long =
        (willEndAtRealtimeMillis - SystemClock.elapsedRealtime()).coerceAtLeast(0L)

    /** Milliseconds elapsed on the monotonic clock, clamped to ≥ 0. */
    fun elapsedMillis(): Long =
        (SystemClock.elapsedRealtime() - startedAtRealtimeMillis).coerceAtLeast(0L)

    /** Total window duration in milliseconds (monotonic domain). */
    val totalMillis: Long
        get() = willEndAtRealtimeMillis - startedAtRealtimeMillis
}
