/*
 * Declares the Room database for walking bouts, background samples, motion measurements, incoming
 * events and daily background measurements. It exposes one DAO per area through abstract getters
 * that Room implements.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import co.quaneno.android.core.common.data.datasources.local.room.converters.Converters
import co.quaneno.android.core.common.data.datasources.local.room.dao.AnalyticsEventDao
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.common.data.datasources.local.room.entities.DatabaseIncomingEvent
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseBgSample
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout

/**
 * Any change to these entity classes needs a higher version. If the stored schema is out of step,
 * Room fails on open unless a migration or destructive fallback is configured. With exportSchema
 * false, no schema JSON is written.
 */
@Database(
    entities = [
        DatabaseWalkingBout::class,
        DatabaseBgSample::class,
        DataBaseMotionMeasurement::class,
        DatabaseIncomingEvent::class,
        DatabaseDailyBackgroundMeasurement::class
    ],
    version = 30,
    exportSchema = false,
)
/**
 * Converters applies to the whole database, so every entity and DAO here can use its type
 * conversions.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun stepDataDao(): StepDataDao
    abstract fun bgSampleDao(): BgSampleDao
    abstract fun motionMeasurementDao(): MotionMeasurementDao
    abstract fun analyticsEventDao(): AnalyticsEventDao
    abstract fun dailyBackgroundMeasurementDao(): DailyBackgroundMeasurementDao

}
