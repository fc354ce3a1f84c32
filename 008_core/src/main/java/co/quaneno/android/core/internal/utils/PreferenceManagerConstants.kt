package co.quaneno.android.core.internal.utils

/**
 * Base interval (in seconds) for background work.
 */
internal const val BG_BASE_INTERVAL_SECONDS: Long = 60L
