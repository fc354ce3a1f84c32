package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.LocalDataType
import java.util.concurrent.TimeUnit

class LocalDataReadRequest private constructor(val types: List<LocalDataType>, val startMillis: Long, val endMillis: Long) {
    class Builder {
        private val types = mutableListOf<LocalDataType>()
        private var start = 0L
        private var end = 0L

        fun read(type: LocalDataType) = apply { types += type }
        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            this.start = unit.toMillis(start)
            this.end = unit.toMillis(end)
        }
        fun build() = LocalDataReadRequest(types.toList(), start, end)
    }
}
