// Stand-in for Google Play services' local recording API (play-services-fitness), which no registry
// serves: the read result the SDK takes apart.
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.LocalDataPoint
import com.google.android.gms.fitness.data.LocalDataSet
import com.google.android.gms.fitness.data.LocalDataType

class LocalDataReadResponse internal constructor(private val points: Map<LocalDataType, List<LocalDataPoint>>) {
    fun getDataSet(dataType: LocalDataType): LocalDataSet = LocalDataSet(points[dataType].orEmpty())
}
