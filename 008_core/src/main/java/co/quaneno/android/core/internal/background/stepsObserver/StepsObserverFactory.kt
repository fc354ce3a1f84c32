/*
 * Builds the only StepsObserver implementation this factory offers, a sensor-based one, and logs
 * the choice through an injected logger before constructing it.
 */
package co.quaneno.android.core.internal.background.stepsObserver

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import org.koin.core.component.inject

private const val FACTORY_TAG = "StepsObserverFactory"

internal object StepsObserverFactory : OSTCoreKoinComponent {
    
    /**
     * Koin resolves this lazily on first use, so the logger must be registered before create is
     * first called.
     */
    private val logger: OSTLogHandler by inject()

    /**
     * Creates the sensor-based StepsObserver implementation
     */
    fun create(context: Context): StepsObserver {
        logger.i(FACTORY_TAG, "Creating SensorBasedStepsObserver (15s window)")
        return createSensorBased(context)
    }

    private fun createSensorBased(context: Context): StepsObserver {
        // The inactivity timeout is in milliseconds: 15 * 1000L is 15,000 ms, the 15 s window
        // named in the log message.
        return SensorBasedStepsObserver(context, inactivityTimeoutMs = 15 * 1000L)
    }
}
