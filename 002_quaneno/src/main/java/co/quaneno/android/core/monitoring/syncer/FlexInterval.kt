package co.quaneno.android.core.monitoring.syncer

import java.util.concurrent.TimeUnit

/** The flex window of a periodic work request. */
internal data class FlexInterval(val duration: Long, val timeUnit: TimeUnit)
