/*
 * Private constants for this file: a log tag and a drop threshold.
 */
package co.quaneno.android.core.internal.background.stepsObserver

private const val SENSOR_TAG = "SensorBasedStepsObserver.android"
private const val SENSOR_DROP_THRESHOLD = 100000
