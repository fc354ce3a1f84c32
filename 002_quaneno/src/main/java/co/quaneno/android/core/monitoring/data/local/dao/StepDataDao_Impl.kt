/*
 * Implements StepDataDao over the step_data table with Room's connection API. Each method builds
 * its SQL, passes a block to performSuspending, prepares the statement on the given connection,
 * binds values by 1-based position and maps the rows. Writes run read-write inside a transaction,
 * and reads run read-only without one. Full-row queries share readBouts, while the day and hour
 * queries group rows by SQLite strftime of the start timestamp in local time, using a format the
 * caller gives. getStepsData instead returns a Flow that Room runs again whenever step_data
 * changes.
 */
package co.quaneno.android.core.monitoring.`data`.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import co.quaneno.android.core.monitoring.`data`.domain.DailyStepCount
import co.quaneno.android.core.monitoring.`data`.domain.HourlyStepCount
import co.quaneno.android.core.monitoring.`data`.local.entities.DatabaseWalkingBout
import co.quaneno.android.core.monitoring.`data`.local.entities.WalkingBoutWithDay
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * DAO for the step_data table. Statements are closed in finally blocks, so they are released even
 * when binding or row mapping throws.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
internal class StepDataDao_Impl(
    __db: RoomDatabase,
) : StepDataDao {
    /**
     * The database that every statement runs on; createFlow also uses it to watch step_data.
     */
    private val __db: RoomDatabase

    private val __insertAdapterOfDatabaseWalkingBout: EntityInsertAdapter<DatabaseWalkingBout>

    init {
        this.__db = __db
        // Because of INSERT OR REPLACE and the timestamp primary key, a bout whose start matches
        // an existing row overwrites that row instead of failing.
        this.__insertAdapterOfDatabaseWalkingBout =
            object : EntityInsertAdapter<DatabaseWalkingBout>() {
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `step_data` (`timestamp`,`duration`,`steps`,`synced`) VALUES (?,?,?,?)"

                // Binds in the order of the column list in createQuery: timestamp at 1, duration
                // at 2, steps at 3, synced at 4.
                override fun bind(
                    statement: SQLiteStatement,
                    entity: DatabaseWalkingBout,
                ) {
                    statement.bindLong(1, entity.timestamp)
                    statement.bindLong(2, entity.duration)
                    statement.bindLong(3, entity.steps.toLong())
                    // SQLite has no boolean type, so synced is stored as 1 or 0, and readers turn
                    // any nonzero value back into true.
                    val _tmp: Int = if (entity.synced) 1 else 0
                    statement.bindLong(4, _tmp.toLong())
                }
            }
    }

    /**
     * Runs as a write inside a transaction and returns the rowid of the inserted or replacing row.
     */
    public override suspend fun insertStepData(stepData: DatabaseWalkingBout): Long =
        performSuspending(__db, false, true) { _connection ->
            val _result: Long = __insertAdapterOfDatabaseWalkingBout.insertAndReturnId(_connection, stepData)
            _result
        }

    /**
     * Runs the default method of the interface inside one read transaction, so both of its steps
     * see the same rows.
     */
    public override suspend fun getWalkingBoutsGroupedByDay(
        startTime: Long,
        endTime: Long,
        format: String,
    ): Map<String, List<DatabaseWalkingBout>> = performInTransactionSuspending(__db) {
        super@StepDataDao_Impl.getWalkingBoutsGroupedByDay(startTime, endTime, format)
    }

    /**
     * Returns the number of rows the UPDATE matched. That is 0 when no bout starts at timeStamp,
     * and at most 1 because timestamp is the key. A row that is already synced still counts.
     */
    public override suspend fun updateSyncState(timeStamp: Long): Int {
        val _sql: String = "UPDATE step_data SET synced = 1 WHERE timestamp = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, timeStamp)
                _stmt.step()
                // getTotalChangedRows reads the change count of the last statement on this
                // connection, so it must follow step() on the same connection.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * With no ORDER BY, rows come back in whatever order SQLite returns them.
     */
    public override suspend fun getUnsyncedSteps(): List<DatabaseWalkingBout> {
        val _sql: String = "SELECT * FROM step_data WHERE synced = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                readBouts(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One placeholder is written per timestamp, and each timestamp is bound as a parameter.
     */
    public override suspend fun markStepsAsSynced(timestamps: List<Long>): Int {
        // The SQL is built outside the database block because its placeholder count depends on the
        // list size. For [10, 20] it becomes IN (?,?), with 10 bound at 1 and 20 at 2.
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("UPDATE step_data SET synced = 1 WHERE timestamp IN (")
        val _inputSize: Int = timestamps.size
        // An empty list writes no placeholders, giving IN (), which SQLite treats as matching
        // nothing, so the result is 0.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // A duplicate timestamp is bound twice but matches its row only once, so the count
                // is of distinct matched rows.
                for (_item: Long in timestamps) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The synced = 0 filter means the count covers only rows that changed from 0 to 1, so a second
     * call right after returns 0.
     */
    public override suspend fun markAllStepsAsSynced(): Int {
        val _sql: String = "UPDATE step_data SET synced = 1 WHERE synced = 0"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * createFlow runs the query when collected and again each time step_data changes.
     */
    public override fun getStepsData(): Flow<List<DatabaseWalkingBout>> {
        val _sql: String = "SELECT * FROM step_data"
        // The array lists the tables whose changes re-run the query, and false runs each query
        // outside a transaction. There is no ORDER BY.
        return createFlow(__db, false, arrayOf("step_data")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                readBouts(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * BETWEEN includes both ends: with 1000 and 2000, bouts starting at 1000 and at 2000 are both
     * returned, oldest first.
     */
    public override suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout> {
        val _sql: String = "SELECT * FROM step_data WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, startTime)
                _stmt.bindLong(2, endTime)
                readBouts(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * SUM over no rows is NULL, which reads as 0.
     */
    public override suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int {
        val _sql: String = "SELECT SUM(steps) FROM step_data WHERE timestamp BETWEEN ? AND ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, startTime)
                _stmt.bindLong(2, endTime)
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getHourlySteps(
        startTime: Long,
        endTime: Long,
        format: String,
    ): List<HourlyStepCount> {
        // Integer division turns millisecond timestamps into Unix seconds, which 'localtime'
        // shifts into the device's zone before strftime applies the bound format. Rows with the
        // same formatted string are summed, so the format decides the bucket size. An hour with no
        // bouts gives no row.
        val _sql: String = "SELECT strftime(?, datetime(timestamp / 1000, 'unixepoch', 'localtime')) AS hour, SUM(steps) AS totalSteps FROM step_data WHERE timestamp BETWEEN ? AND ? GROUP BY hour ORDER BY hour ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // format is bound first because its placeholder comes first in the SQL text.
                _stmt.bindText(1, format)
                _stmt.bindLong(2, startTime)
                _stmt.bindLong(3, endTime)
                val _result: MutableList<HourlyStepCount> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(HourlyStepCount(hour = _stmt.getText(0), totalSteps = _stmt.getLong(1).toInt()))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getDailySteps(
        startTime: Long,
        endTime: Long,
        format: String,
    ): List<DailyStepCount> {
        // ORDER BY compares strings, so the order is chronological only when the format puts the
        // larger units first.
        val _sql: String = "SELECT strftime(?, datetime(timestamp / 1000, 'unixepoch', 'localtime')) AS day, SUM(steps) AS totalSteps FROM step_data WHERE timestamp BETWEEN ? AND ? GROUP BY day ORDER BY day ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, format)
                _stmt.bindLong(2, startTime)
                _stmt.bindLong(3, endTime)
                val _result: MutableList<DailyStepCount> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(DailyStepCount(day = _stmt.getText(0), totalSteps = _stmt.getLong(1).toInt()))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getWalkingBoutsWithDay(
        startTime: Long,
        endTime: Long,
        format: String,
    ): List<WalkingBoutWithDay> {
        // COALESCE turns a NULL from strftime into an empty string, so day is never null. Rows
        // come newest first.
        val _sql: String = "SELECT COALESCE(strftime(?, datetime(timestamp / 1000, 'unixepoch', 'localtime')), '') AS day, timestamp, duration, steps, synced FROM step_data WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp DESC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, format)
                _stmt.bindLong(2, startTime)
                _stmt.bindLong(3, endTime)
                val _result: MutableList<WalkingBoutWithDay> = mutableListOf()
                while (_stmt.step()) {
                    // Columns are read at fixed positions 0 to 4, matching the SELECT list, so any
                    // reordering of that list must be made here too.
                    _result.add(
                        WalkingBoutWithDay(
                            day = _stmt.getText(0),
                            timestamp = _stmt.getLong(1),
                            duration = _stmt.getLong(2),
                            steps = _stmt.getLong(3).toInt(),
                            synced = _stmt.getLong(4).toInt() != 0,
                        )
                    )
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Strictly earlier: a bout starting exactly at timestamp is kept.
     */
    public override suspend fun deleteOldStepData(timestamp: Long) {
        execute("DELETE FROM step_data WHERE timestamp < ?", timestamp)
    }

    public override suspend fun removeStepData(timestamp: Long) {
        // Exact match on the key, so at most one row is removed.
        execute("DELETE FROM step_data WHERE timestamp == ?", timestamp)
    }

    public override suspend fun clearAll() {
        execute("DELETE FROM step_data", null)
    }

    /**
     * Binds only index 1, so the SQL may hold at most one placeholder. Pass null only with SQL
     * that has none, because an unbound parameter is NULL and matches nothing. The result of
     * step() is dropped, so no row count is returned.
     */
    private suspend fun execute(_sql: String, timestamp: Long?): Unit =
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (timestamp != null) {
                    _stmt.bindLong(1, timestamp)
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

    /**
     * Column positions are looked up by name once, before the loop.
     */
    private fun readBouts(_stmt: SQLiteStatement): List<DatabaseWalkingBout> {
        // getColumnIndexOrThrow fails when a column is missing, so every statement passed in must
        // select all four columns.
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfSteps: Int = getColumnIndexOrThrow(_stmt, "steps")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<DatabaseWalkingBout> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                DatabaseWalkingBout(
                    timestamp = _stmt.getLong(_columnIndexOfTimestamp),
                    duration = _stmt.getLong(_columnIndexOfDuration),
                    steps = _stmt.getLong(_columnIndexOfSteps).toInt(),
                    synced = _stmt.getLong(_columnIndexOfSynced).toInt() != 0,
                )
            )
        }
        return _result
    }

    public companion object {
        /**
         * Empty because every step_data column maps to a Long, Int or Boolean without a type
         * converter.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
