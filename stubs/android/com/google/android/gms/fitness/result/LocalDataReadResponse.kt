package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.LocalDataSet
import com.google.android.gms.fitness.data.LocalDataType

class LocalDataReadResponse internal constructor(private val sets: Map<LocalDataType, LocalDataSet>) {
    fun getDataSet(type: LocalDataType): LocalDataSet = sets[type] ?: LocalDataSet(emptyList())
}
