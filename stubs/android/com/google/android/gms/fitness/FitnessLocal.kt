// Replacement for Google Fit's local Recording API (play-services-fitness is not served): only the members the
// SDK calls. A subscription listens to the device's own step-counter sensor and keeps its step deltas in memory.
package com.google.android.gms.fitness

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.google.android.gms.fitness.data.LocalDataPoint
import com.google.android.gms.fitness.data.LocalDataSet
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.request.LocalDataReadRequest
import com.google.android.gms.fitness.result.LocalDataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

object FitnessLocal {
    fun getLocalRecordingClient(context: Context): LocalRecordingClient = LocalRecordingClient(context.applicationContext)
}

class LocalRecordingClient internal constructor(private val context: Context) {
    fun subscribe(type: LocalDataType): Task<Void> {
        if (context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(SecurityException("ACTIVITY_RECOGNITION not granted"))
        }
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: return Tasks.forException(IllegalStateException("no step counter on this device"))
        synchronized(Recording) {
            if (Recording.listener == null) {
                Recording.listener = Recording.Listener().also { sensors.registerListener(it, counter, SensorManager.SENSOR_DELAY_NORMAL) }
            }
        }
        return Tasks.forResult(null)
    }

    fun unsubscribe(type: LocalDataType): Task<Void> {
        synchronized(Recording) {
            Recording.listener?.let { (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(it) }
            Recording.listener = null
        }
        return Tasks.forResult(null)
    }

    fun readData(request: LocalDataReadRequest): Task<LocalDataReadResponse> {
        val points = Recording.points.filter { it.endMillis > request.startMillis && it.startMillis < request.endMillis }
        return Tasks.forResult(LocalDataReadResponse(request.types.associateWith { LocalDataSet(points) }))
    }
}

/** The recorded step deltas, one point per step-counter event, for the life of the process. */
internal object Recording {
    val points = CopyOnWriteArrayList<LocalDataPoint>()
    var listener: Listener? = null

    class Listener : SensorEventListener {
        private var lastCount = -1f
        private var lastAt = System.currentTimeMillis()

        override fun onSensorChanged(event: SensorEvent) {
            val count = event.values[0]
            val now = System.currentTimeMillis()
            if (lastCount >= 0 && count > lastCount) points += LocalDataPoint(lastAt, now, (count - lastCount).toInt())
            lastCount = count
            lastAt = now
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }
}
