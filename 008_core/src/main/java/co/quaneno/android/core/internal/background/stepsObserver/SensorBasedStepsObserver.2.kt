package co.quaneno.android.core.internal.background.stepsObserver

/**
 * Log tag used by the sensor-based observer; private to this file.
 */
private const val SENSOR_TAG = "SensorBasedStepsObserver.android"
