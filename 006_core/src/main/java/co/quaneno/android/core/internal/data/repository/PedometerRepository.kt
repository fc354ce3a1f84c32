package co.quaneno.android.core.internal.data.repository

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.utils.PreferenceManager

internal class PedometerRepository(
   context: Context,
   private val preferenceManager: PreferenceManager,
   private val logger: LogHandler
) {
   private val sensorManager = context.getSystemService(
      Context.SENSOR_SERVICE
   ) as SensorManager
   private val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

   /**
    * The listener is held in a field so the same instance passed to registerListener can later be
    * passed to unregisterListener.
    */
   private val listener = object : SensorEventListener {
      override fun onSensorChanged(event: SensorEvent) {
         // Check that we received steps counter
         if (event.sensor.type != Sensor.TYPE_STEP_COUNTER) return

         // Number of steps since reboot from event.values[0]
         val currentSteps = event.values[0].toLong()

         // Retrieve previous steps and previous timestamp
         val previousSteps = preferenceManager.getLastStepCount()
         val previousTimeFrequency = preferenceManager.getLastStepCountTimestamp()

         // There was no previous value, let's set the available values for the next event
         if (previousSteps == 0.0f) {
            // A stored count of zero means there is no baseline yet, so this event only records
            // one and logs nothing.
            preferenceManager.setLastStepCount(event.values[0])
            preferenceManager.setLastStepCountTimestamp(event.timestamp)
            return
         }

         // The step counter only grows until it restarts (for example after a reboot), so a lower
         // reading means the stored baseline no longer applies. Storing zero sends the next event
         // down the baseline path above.
         val wasReset = event.values[0] < previousSteps
         if (wasReset) {
            // The counter went backwards, so the stored values are reset.
            preferenceManager.setLastStepCount(0.0f)
            preferenceManager.setLastStepCountTimestamp(0)
            // We will wait for the next to maintain consistent computations
            return
         }

         // Compute steps and duration since the stored values
         val steps = currentSteps - previousSteps
         // Sensor timestamps are in nanoseconds and integer division truncates, so 45_900_000_000
         // ns becomes 45 seconds.
         val duration = (event.timestamp - previousTimeFrequency) / 1_000_000_000

         // Only record once at least 10 steps and 30 seconds have passed.
         if (steps < 10.0f || duration < 30L) return
         // The baseline only moves once both thresholds are met, so smaller increments keep adding
         // up across events until a record is logged.
         preferenceManager.setLastStepCount(event.values[0])
         preferenceManager.setLastStepCountTimestamp(event.timestamp)

         val attrs = mapOf<String, Any?>(
            "steps" to steps.toFloat(),
            "duration_seconds" to duration,
            "prev_timestamp" to previousTimeFrequency,
            "current_timestamp" to event.timestamp
         )
         logger.d(
            TAG,
            "pedometer steps",
            attrs
         )
      }

      override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
      }
   }

   fun register() {
      // getDefaultSensor returns null on devices without a step counter, and then no listener is
      // registered.
      if (sensor == null) {
         // Device doesn't have sensor
         logger.d(TAG, "Step counter sensor is not present on this device")
         return
      }

      // The result is false when the sensor cannot be registered. It is only logged, not retried.
      val supportedAndEnabled = sensorManager.registerListener(
         listener,
         sensor,
         SensorManager.SENSOR_DELAY_UI
      )

      logger.d(
         TAG,
         "Step counter sensor activated",
         mapOf(
            "supportedAndEnabled" to supportedAndEnabled
         )
      )
   }

   fun unregister() {
      sensorManager.unregisterListener(listener)
   }

   companion object {
      const val TAG = "PedometerRepository"
   }
}
