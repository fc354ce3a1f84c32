// Stand-in for Google Play services' local recording API (play-services-fitness), which no registry
// serves: the read request the SDK builds.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.LocalDataType
import java.util.concurrent.TimeUnit

class LocalDataReadRequest private constructor(val dataType: LocalDataType, val startMillis: Long, val endMillis: Long) {
    class Builder {
        private var dataType: LocalDataType? = null
        private var start = 0L
        private var end = 0L

        fun read(dataType: LocalDataType) = apply { this.dataType = dataType }

        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            this.start = unit.toMillis(start)
            this.end = unit.toMillis(end)
        }

        fun build() = LocalDataReadRequest(checkNotNull(dataType) { "Must specify a data type" }, start, end)
    }
}
