package co.quaneno.android.core.internal.background.stepsObserver

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * walkingState, a StateFlow, always has a current value to read; stepCount, a SharedFlow, need not
 * have one.
 */
interface StepsObserver {
    /**
     * True when the user appears to be walking.
     */
    val walkingState: StateFlow<Boolean?>

    /**
     * Step count updates.
     */
    val stepCount: SharedFlow<Int>

    /**
     * Reports failure through the Result instead of throwing or returning a sentinel count.
     */
    suspend fun getAggregatedDailySteps(): Result<Int>

    /**
     * Starts the step observer.
     *
     * Implementations are responsible for acquiring any required sensors and emitting
     * updates through [walkingState] and [stepCount].
     *
     * @return The result of starting the observer
     */
    fun start(): Result<Unit>

    /**
     * Stops the step observer and releases any registered sensor listeners.
     */
    fun stop()
}
