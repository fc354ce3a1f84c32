/*
 * Keeps one row per local date of background measurements in the daily_background_measurement
 * table, which holds a parameter map stored as text. The map is serialized by the Converters
 * instance on insert and parsed back on read. Lists come back newest first by timestamp. The
 * largest lastModified value can be read on its own, and the table can be emptied.
 */
package co.quaneno.android.core.monitoring.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import co.quaneno.android.core.common.`data`.datasources.local.room.converters.Converters
import co.quaneno.android.core.monitoring.`data`.local.entities.DatabaseDailyBackgroundMeasurement
import kotlin.reflect.KClass

/**
 * Implements DailyBackgroundMeasurementDao over a RoomDatabase; every method gets its connection
 * from the __db field that init assigns.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
internal class DailyBackgroundMeasurementDao_Impl(
    __db: RoomDatabase,
) : DailyBackgroundMeasurementDao {
    private val __db: RoomDatabase

    private val __converters: Converters = Converters()

    private val __insertAdapterOfDatabaseDailyBackgroundMeasurement:
        EntityInsertAdapter<DatabaseDailyBackgroundMeasurement>

    init {
        this.__db = __db
        // Assigned in init after __db. The adapter's bind() turns the parameters map into a single
        // text column.
        this.__insertAdapterOfDatabaseDailyBackgroundMeasurement =
            object : EntityInsertAdapter<DatabaseDailyBackgroundMeasurement>() {
                // The four placeholders map in order to bind indexes 1 to 4. On a key conflict the
                // old row is replaced.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `daily_background_measurement` (`dateLocal`,`timestamp`,`parameters`,`lastModified`) VALUES (?,?,?,?)"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: DatabaseDailyBackgroundMeasurement,
                ) {
                    statement.bindText(1, entity.dateLocal)
                    statement.bindLong(2, entity.timestamp)
                    // The whole Map<String, Float> becomes one string, so single parameters cannot
                    // be queried in SQL; they only exist after toFloatMap parses them back.
                    val _tmp: String = __converters.fromFloatMap(entity.parameters)
                    statement.bindText(3, _tmp)
                    statement.bindLong(4, entity.lastModified)
                }
            }
    }

    /**
     * The whole list is written in one transaction, one row per element in list order; an empty
     * list writes nothing. Because of OR REPLACE, a later duplicate key in the same list replaces
     * an earlier one.
     */
    public override suspend fun insertAll(measurements: List<DatabaseDailyBackgroundMeasurement>): Unit =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfDatabaseDailyBackgroundMeasurement.insert(_connection, measurements)
        }

    /**
     * Blocking, read-only query; returns an empty list for an empty table.
     */
    public override fun getAll(): List<DatabaseDailyBackgroundMeasurement> {
        val _sql: String = "SELECT * FROM daily_background_measurement ORDER BY timestamp DESC"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfDateLocal: Int = getColumnIndexOrThrow(_stmt, "dateLocal")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
                val _columnIndexOfLastModified: Int = getColumnIndexOrThrow(_stmt, "lastModified")
                val _result: MutableList<DatabaseDailyBackgroundMeasurement> = mutableListOf()
                while (_stmt.step()) {
                    val _item: DatabaseDailyBackgroundMeasurement
                    val _tmpDateLocal: String
                    _tmpDateLocal = _stmt.getText(_columnIndexOfDateLocal)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    val _tmpParameters: Map<String, Float>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfParameters)
                    // The text read from the column is parsed back into the map here, for every
                    // row.
                    _tmpParameters = __converters.toFloatMap(_tmp)
                    val _tmpLastModified: Long
                    _tmpLastModified = _stmt.getLong(_columnIndexOfLastModified)
                    _item =
                        DatabaseDailyBackgroundMeasurement(
                            dateLocal = _tmpDateLocal,
                            timestamp = _tmpTimestamp,
                            parameters = _tmpParameters,
                            lastModified = _tmpLastModified,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * MAX over an empty table still yields one row holding NULL, so the isNull check is what turns
     * "no data" into a null return.
     */
    public override suspend fun getMaxLastModified(): Long? {
        val _sql: String = "SELECT MAX(lastModified) FROM daily_background_measurement"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    // Kept as a fallback for the case where the query produces no row at all; the
                    // result is then also null.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every measurement row inside a transaction and does not report how many rows were
     * removed.
     */
    public override suspend fun clearAll(): Unit {
        val _sql: String = "DELETE FROM daily_background_measurement"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
