/*
 * A Room database with a single event table, schema version 1 with export on, using
 * IngestConverters for JSON columns.
 */
package co.quaneno.kmp.ingest

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [IngestEventEntity::class],
    version = 1,
    exportSchema = true,
)
@TypeConverters(IngestConverters::class)
abstract class IngestDatabase : RoomDatabase() {
    abstract fun eventDao(): IngestEventDao
}
