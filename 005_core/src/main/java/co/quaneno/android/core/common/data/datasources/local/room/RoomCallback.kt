/*
 * Logs Room database lifecycle events at info level: first creation, each open, and destructive
 * migration. Each override calls the base callback before logging.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import co.quaneno.android.core.common.logging.OSTLogHandler

class RoomCallback(
    private val logger: OSTLogHandler
) : RoomDatabase.Callback() {

    /**
     * Log tag for every message this callback writes.
     */
    private val TAG = RoomCallback::class.java.simpleName ?: "RoomCallback"

    /**
     * Das Datenbank wird zum ersten mal angelegt
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        logger.i(TAG, "Database created")
    }

    /**
     * Das Datenbank wird geöffnet
     */
    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
        logger.i(TAG, "Database opened")
    }

    /**
     * Migration schema wurde ausgeführt
     */
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        // Room calls this after dropping and recreating tables because no migration was found, so
        // this entry marks lost local data.
        super.onDestructiveMigration(db)
        logger.i(TAG, "Destructive migration on database")
    }
}
