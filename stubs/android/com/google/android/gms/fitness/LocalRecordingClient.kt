// Stand-in for Google Play services' local recording API (play-services-fitness), which no registry
// serves: only the members the SDK calls. Its step data comes from the device's own step-counter sensor.
package com.google.android.gms.fitness

import android.Manifest
import android.content.pm.PackageManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.google.android.gms.fitness.data.LocalDataPoint
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.request.LocalDataReadRequest
import com.google.android.gms.fitness.result.LocalDataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

object FitnessLocal {
    @JvmStatic
    fun getLocalRecordingClient(context: Context): LocalRecordingClient = LocalRecordingClient(context.applicationContext)
}

/**
 * Step-count deltas are kept in one-minute buckets for ten days, in the app's shared preferences, so
 * they outlive the process as Play services' records do.
 */
class LocalRecordingClient internal constructor(private val context: Context) {

    private val prefs get() = context.getSharedPreferences("gms_fitness_local", Context.MODE_PRIVATE)

    /** Starts recording from the step counter; fails without the activity-recognition permission or a step counter. */
    fun subscribe(dataType: LocalDataType): Task<Void> = synchronized(LOCK) {
        if (context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(SecurityException("ACTIVITY_RECOGNITION not granted"))
        }
        if (listener != null) return Tasks.forResult(null)
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: return Tasks.forException(IllegalStateException("No step counter sensor"))
        listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) = record(event.values[0])
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        Tasks.forResult(null)
    }

    fun unsubscribe(dataType: LocalDataType): Task<Void> = synchronized(LOCK) {
        listener?.let { (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(it) }
        listener = null
        Tasks.forResult(null)
    }

    fun readData(request: LocalDataReadRequest): Task<LocalDataReadResponse> = synchronized(LOCK) {
        val points = buckets()
            .filter { (start, end) -> start >= request.startMillis && end <= request.endMillis }
            .map { (start, end, steps) -> LocalDataPoint(start, end, steps.toInt()) }
        Tasks.forResult(LocalDataReadResponse(mapOf(request.dataType to points)))
    }

    /** The counter counts since boot: a delta is what it gained since the last event; a drop is a reboot. */
    private fun record(counter: Float) = synchronized(LOCK) {
        val last = prefs.getFloat(KEY_LAST, -1f)
        val delta = if (last < 0 || counter < last) 0L else (counter - last).toLong()
        val editor = prefs.edit().putFloat(KEY_LAST, counter)
        if (delta > 0) {
            val now = System.currentTimeMillis()
            val start = now - now % MINUTE
            val kept = buckets().filter { it[0] >= now - TimeUnit.DAYS.toMillis(10) }.toMutableList()
            val index = kept.indexOfFirst { it[0] == start }
            if (index >= 0) kept[index] = listOf(start, start + MINUTE, kept[index][2] + delta) else kept += listOf(start, start + MINUTE, delta)
            editor.putString(KEY_BUCKETS, kept.joinToString(";") { it.joinToString(",") })
        }
        editor.apply()
    }

    private fun buckets(): List<List<Long>> =
        prefs.getString(KEY_BUCKETS, "").orEmpty().split(";").filter { it.isNotEmpty() }.map { it.split(",").map(String::toLong) }

    private companion object {
        val LOCK = Any()
        var listener: SensorEventListener? = null
        const val MINUTE = 60_000L
        const val KEY_LAST = "last_counter"
        const val KEY_BUCKETS = "step_buckets"
    }
}
