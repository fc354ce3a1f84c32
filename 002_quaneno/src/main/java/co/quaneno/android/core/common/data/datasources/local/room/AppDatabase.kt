/*
 * Declares the Room schema for the local store: four entity classes mapped to tables, schema
 * version 34, and Converters for field types Room cannot store directly. Raising the version needs
 * a matching Migration, and the table SQL and checks in AppDatabase_Impl must agree with the
 * entities. Because exportSchema is false, Room writes no schema JSON for these versions.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import co.quaneno.android.core.common.data.datasources.local.room.converters.Converters
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseBgSample
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout

/**
 * Room database that provides access to the step data and background samples.
 */
@Database(
    entities = [
        DatabaseWalkingBout::class,
        DatabaseBgSample::class,
        DataBaseMotionMeasurement::class,
        DatabaseDailyBackgroundMeasurement::class
    ],
    version = 34,
    exportSchema = false
)
@TypeConverters(
    Converters::class
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room supplies these accessors; AppDatabase_Impl answers each call with one lazily created
     * DAO per database instance.
     */
    abstract fun stepDataDao(): StepDataDao
    abstract fun bgSampleDao(): BgSampleDao
    abstract fun motionMeasurementDao(): MotionMeasurementDao
    abstract fun dailyBackgroundMeasurementDao(): DailyBackgroundMeasurementDao
}
