/*
 * Holds file-private constants: a log tag string and a numeric drop threshold.
 */
package co.quaneno.android.core.monitoring.background.stepsObserver

private const val SENSOR_TAG = "SensorBasedStepsObserver.android"
private const val SENSOR_DROP_THRESHOLD = 100_000
