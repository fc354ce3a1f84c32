/*
 * Room database definition with four entity tables: walking bouts, raw background samples,
 * analyzed background samples and motion measurements. It has one DAO accessor per entity, and
 * Converters supplies the column type conversions.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import co.quaneno.android.core.internal.data.datasources.local.room.converters.Converters
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.StepDataDao
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseAnalyzedBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout

/**
 * Any change to an entity needs a version bump, and exportSchema = false means no schema file is
 * written to check migrations against.
 */
@Database(
    entities = [DatabaseWalkingBout::class, DatabaseBgSample::class, DatabaseAnalyzedBgSample::class, DataBaseMotionMeasurement::class],
    version = 25,
    exportSchema = false,
)
/**
 * Converters registered at this level apply to every DAO and entity in the database.
 */
@TypeConverters(Converters::class)
internal abstract class AppDatabase : RoomDatabase(){
    abstract fun stepDataDao(): StepDataDao
    abstract fun bgSampleDao(): BgSampleDao
    abstract fun analyzedBgSampleDao(): AnalyzedBgSampleDao
    abstract fun motionMeasurementDao(): MotionMeasurementDao
}
