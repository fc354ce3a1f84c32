/*
 * Holds an amount together with the TimeUnit it is measured in.
 */
package co.quaneno.android.core.internal.data.syncer

import java.util.concurrent.TimeUnit

internal data class FlexInterval(val duration: Long, val timeUnit: TimeUnit)
