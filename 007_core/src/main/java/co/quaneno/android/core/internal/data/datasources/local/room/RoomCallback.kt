/*
 * Room database callback that only logs creation, opening and destructive migration at info level
 * through the injected LogHandler.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import co.quaneno.android.core.internal.LogHandler

internal class RoomCallback(
    private val logger: LogHandler
): RoomDatabase.Callback() {

    private val tag = RoomCallback::class.java.simpleName ?: "RoomCallback"

    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)

        logger.i(tag, "Database created")
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)

        logger.i(tag, "Database opened")
    }

    /**
     * Room calls this after dropping and recreating tables when no migration path exists, so any
     * stored rows were lost.
     */
    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)

        logger.i(tag, "Destructive migration on database")
    }
}
