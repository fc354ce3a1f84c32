/*
 * Declares the Room database that holds six entity tables: walking bouts, background samples,
 * analyzed background samples, motion measurements, incoming events and daily background
 * measurements. It exposes six DAO accessors. Room generates the concrete subclass, so callers get
 * DAOs from the built database instance rather than constructing them.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import co.quaneno.android.core.internal.data.datasources.local.room.converters.Converters
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyticsEventDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.StepDataDao
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseAnalyzedBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseBgSample
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout

/**
 * Any change to an entity's schema needs a higher version number, because Room rejects a schema
 * that differs from the stored one at the same version. With exportSchema false, no schema JSON is
 * written out for migration checks.
 */
@Database(
    entities = [
        DatabaseWalkingBout::class,
        DatabaseBgSample::class,
        DatabaseAnalyzedBgSample::class,
        DataBaseMotionMeasurement::class,
        DatabaseIncomingEvent::class,
        DatabaseDailyBackgroundMeasurement::class
    ],
    version = 29,
    exportSchema = false
)
/**
 * Declared at database level, so these conversions apply to every entity and DAO listed here.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun stepDataDao(): StepDataDao
    abstract fun bgSampleDao(): BgSampleDao
    abstract fun analyzedBgSampleDao(): AnalyzedBgSampleDao
    abstract fun motionMeasurementDao(): MotionMeasurementDao
    abstract fun analyticsEventDao(): AnalyticsEventDao
    abstract fun dailyBackgroundMeasurementDao(): DailyBackgroundMeasurementDao
}
