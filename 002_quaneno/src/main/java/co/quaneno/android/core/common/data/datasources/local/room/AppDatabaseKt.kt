/*
 * Holds the hand-written Room migrations from version 32 to 33 and from 33 to 34, which Room
 * applies only when they are registered.
 */
@file:JvmName("AppDatabaseKt")

package co.quaneno.android.core.common.data.datasources.local.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_32_33 = object : Migration(32, 33) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The column has no NOT NULL and no default, so existing rows get a null patientId, which
        // onValidateSchema expects.
        db.execSQL("ALTER TABLE motion_measurement ADD COLUMN patientId TEXT")
    }
}

val MIGRATION_33_34 = object : Migration(33, 34) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS analytics_events")
    }
}
