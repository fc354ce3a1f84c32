package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class LocalDataType private constructor(val name: String) {
    companion object {
        @JvmField val TYPE_STEP_COUNT_DELTA = LocalDataType("com.google.step_count.delta")
    }
}

class LocalField private constructor(val name: String) {
    companion object {
        @JvmField val FIELD_STEPS = LocalField("steps")
    }
}

class LocalValue internal constructor(private val value: Int) {
    fun asInt(): Int = value
}

class LocalDataPoint internal constructor(internal val startMillis: Long, internal val endMillis: Long, private val steps: Int) {
    fun getStartTime(unit: TimeUnit): Long = unit.convert(startMillis, TimeUnit.MILLISECONDS)
    fun getEndTime(unit: TimeUnit): Long = unit.convert(endMillis, TimeUnit.MILLISECONDS)
    fun getValue(field: LocalField): LocalValue = LocalValue(steps)
}

class LocalDataSet internal constructor(val dataPoints: List<LocalDataPoint>)
