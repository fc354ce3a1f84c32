package co.quaneno.android.core.internal.recorder

/**
 * Maximum recording time limit in milliseconds
 */
internal const val RECORDER_LIMIT_MS = 6 * 60 * 1000L
/**
 * 60 * 1_000 = 60,000 ms (one minute), the same as PREPARE_TIMEOUT_MS.
 */
internal const val BG_DEFAULT_INTERVAL_MILLIS = 60 * 1_000L
internal const val PREPARE_TIMEOUT_MS = 60 * 1_000L
