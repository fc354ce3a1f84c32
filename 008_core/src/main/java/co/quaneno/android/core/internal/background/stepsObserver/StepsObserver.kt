/*
 * Defines a step source that can be started and stopped, exposes walking state and reports a daily
 * step total.
 */
package co.quaneno.android.core.internal.background.stepsObserver

import kotlinx.coroutines.flow.StateFlow

interface StepsObserver {
    val walkingState: StateFlow<Boolean>
    fun start(): Result<Unit>
    fun stop()
    suspend fun getAggregatedDailySteps(): Result<Int>
}
