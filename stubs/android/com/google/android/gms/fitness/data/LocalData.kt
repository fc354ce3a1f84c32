// Stand-in for Google Play services' local recording API (play-services-fitness), which no registry
// serves: the data types, fields and points the SDK reads.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class LocalDataType private constructor(val name: String) {
    companion object {
        @JvmField
        val TYPE_STEP_COUNT_DELTA = LocalDataType("com.google.step_count.delta")
    }
}

class LocalField private constructor(val name: String) {
    companion object {
        @JvmField
        val FIELD_STEPS = LocalField("steps")
    }
}

class LocalValue internal constructor(private val value: Int) {
    fun asInt(): Int = value
}

/** A step-count delta over [start, end) in epoch milliseconds. */
class LocalDataPoint(private val start: Long, private val end: Long, private val steps: Int) {
    fun getStartTime(unit: TimeUnit): Long = unit.convert(start, TimeUnit.MILLISECONDS)
    fun getEndTime(unit: TimeUnit): Long = unit.convert(end, TimeUnit.MILLISECONDS)
    fun getValue(field: LocalField): LocalValue = LocalValue(steps)
}

class LocalDataSet(val dataPoints: List<LocalDataPoint>)
