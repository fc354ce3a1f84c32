/*
 * Holds one merged run of step counts, with its start, end and total steps.
 */
package co.quaneno.android.core.internal.monitoring.steps

import java.time.LocalDateTime

internal data class StepBout(val startTime: LocalDateTime, val endTime: LocalDateTime, val steps: Int)
