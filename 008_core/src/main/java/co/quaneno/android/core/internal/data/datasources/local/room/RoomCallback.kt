/*
 * Room lifecycle callback that only logs when the database is created, opened or rebuilt by a
 * destructive migration.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import co.quaneno.android.core.external.analytics.OSTLogHandler

internal class RoomCallback(private val logger: OSTLogHandler): RoomDatabase.Callback() {

    private val TAG = RoomCallback::class.java.simpleName ?: "RoomCallback"

    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        logger.i(TAG, "Database created")
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        logger.i(TAG, "Database opened")
    }

    /**
     * Room calls this when it drops and recreates tables instead of migrating them, so this log
     * marks a loss of stored local data.
     */
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        logger.i(TAG, "Destructive migration on database")
    }
}
