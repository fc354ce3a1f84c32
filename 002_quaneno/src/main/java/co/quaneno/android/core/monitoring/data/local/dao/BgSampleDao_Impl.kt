/*
 * Maps rows of the bg_sample table to DatabaseBgSample objects and back, running every statement
 * on a connection handed out by the RoomDatabase. Writes go through one prepared INSERT OR REPLACE
 * adapter built in init. Reads prepare a SELECT, resolve each column index by name, then step
 * through the rows and build one entity per row. Date columns pass through the shared Converters
 * instance in both directions, as Long values in SQL. Blocking methods must run off the main
 * thread, while the suspend ones let Room pick the thread; write paths run inside a transaction
 * and reads run read-only.
 */
package co.quaneno.android.core.monitoring.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import co.quaneno.android.core.common.`data`.datasources.local.room.converters.Converters
import co.quaneno.android.core.monitoring.`data`.local.entities.DatabaseBgSample
import java.util.Date
import kotlin.reflect.KClass

/**
 * Implements BgSampleDao over a RoomDatabase; the constructor parameter is copied into the private
 * __db field in init, so every method uses the same database for its connections.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
internal class BgSampleDao_Impl(
    __db: RoomDatabase,
) : BgSampleDao {
    private val __db: RoomDatabase

    /**
     * One Converters instance per DAO, shared by the insert adapter and both read methods, so Date
     * values are encoded and decoded by the same rules.
     */
    private val __converters: Converters = Converters()

    /**
     * Assigned once in init, because its bind() needs __converters, which is already set when init
     * runs.
     */
    private val __insertAdapterOfDatabaseBgSample: EntityInsertAdapter<DatabaseBgSample>

    init {
        this.__db = __db
        this.__insertAdapterOfDatabaseBgSample =
            object : EntityInsertAdapter<DatabaseBgSample>() {
                // The placeholder order here fixes the bind indexes 1 to 9 in bind(); adding a
                // column means changing both places together. On a key conflict the old row is
                // replaced instead of causing an error.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `bg_sample` (`uuid`,`activityName`,`timestamp`,`seconds`,`pedometer`,`energy`,`trigger`,`dataPath`,`uploadTime`) VALUES (?,?,?,?,?,?,?,?,?)"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: DatabaseBgSample,
                ) {
                    statement.bindText(1, entity.uuid)
                    statement.bindText(2, entity.activityName)
                    // A null from the converter is bound as SQL NULL, so bind itself never throws
                    // on a missing date.
                    val _tmpTimestamp: Long? = __converters.dateToTimestamp(entity.timestamp)
                    if (_tmpTimestamp == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindLong(3, _tmpTimestamp)
                    }
                    // seconds is a non-null Int widened to Long; there is no null branch because
                    // the entity field cannot be null.
                    statement.bindLong(4, entity.seconds.toLong())
                    val _tmpPedometer: Int? = entity.pedometer
                    if (_tmpPedometer == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindLong(5, _tmpPedometer.toLong())
                    }
                    val _tmpEnergy: Float? = entity.energy
                    if (_tmpEnergy == null) {
                        statement.bindNull(6)
                    } else {
                        // Float is widened to double for binding; reading it back with toFloat()
                        // returns the same Float value, so stored values make the round trip
                        // unchanged.
                        statement.bindDouble(6, _tmpEnergy.toDouble())
                    }
                    val _tmpTrigger: Int? = entity.trigger
                    if (_tmpTrigger == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindLong(7, _tmpTrigger.toLong())
                    }
                    val _tmpDataPath: String? = entity.dataPath
                    if (_tmpDataPath == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpDataPath)
                    }
                    val _tmpUploadTime: Long? = __converters.dateToTimestamp(entity.uploadTime)
                    if (_tmpUploadTime == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindLong(9, _tmpUploadTime)
                    }
                }
            }
    }

    /**
     * The arguments (false, true) make the write non-read-only and run it inside a transaction, so
     * a failed insert leaves the table as it was.
     */
    public override suspend fun insertSample(sample: DatabaseBgSample): Unit =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfDatabaseBgSample.insert(_connection, sample)
        }

    public override fun getSamples(): List<DatabaseBgSample> {
        val _sql: String = "SELECT * FROM bg_sample ORDER BY timestamp DESC"
        // Blocks the calling thread while the query runs; the arguments (true, false) ask for a
        // read-only connection with no transaction.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indexes are looked up by name rather than by position, so the column order of
                // SELECT * does not matter; a missing column throws before any row is read.
                val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                val _columnIndexOfActivityName: Int = getColumnIndexOrThrow(_stmt, "activityName")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfSeconds: Int = getColumnIndexOrThrow(_stmt, "seconds")
                val _columnIndexOfPedometer: Int = getColumnIndexOrThrow(_stmt, "pedometer")
                val _columnIndexOfEnergy: Int = getColumnIndexOrThrow(_stmt, "energy")
                val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
                val _columnIndexOfDataPath: Int = getColumnIndexOrThrow(_stmt, "dataPath")
                val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
                // Stays empty when the table has no rows, so the caller gets an empty list rather
                // than null. Rows arrive newest first by timestamp.
                val _result: MutableList<DatabaseBgSample> = mutableListOf()
                while (_stmt.step()) {
                    val _item: DatabaseBgSample
                    val _tmpUuid: String
                    _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                    val _tmpActivityName: String
                    _tmpActivityName = _stmt.getText(_columnIndexOfActivityName)
                    val _tmpTimestamp: Date
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmp_1: Date? = __converters.fromTimestamp(_tmp)
                    if (_tmp_1 == null) {
                        // A NULL or unconvertible timestamp throws IllegalStateException and
                        // aborts the whole list, since the entity needs a non-null Date.
                        error("Expected NON-NULL 'java.util.Date', but it was NULL.")
                    } else {
                        _tmpTimestamp = _tmp_1
                    }
                    val _tmpSeconds: Int
                    // The stored Long is narrowed to Int, which keeps only the low 32 bits; for
                    // example 4294967301 comes back as 5.
                    _tmpSeconds = _stmt.getLong(_columnIndexOfSeconds).toInt()
                    val _tmpPedometer: Int?
                    if (_stmt.isNull(_columnIndexOfPedometer)) {
                        _tmpPedometer = null
                    } else {
                        _tmpPedometer = _stmt.getLong(_columnIndexOfPedometer).toInt()
                    }
                    val _tmpEnergy: Float?
                    if (_stmt.isNull(_columnIndexOfEnergy)) {
                        _tmpEnergy = null
                    } else {
                        _tmpEnergy = _stmt.getDouble(_columnIndexOfEnergy).toFloat()
                    }
                    val _tmpTrigger: Int?
                    if (_stmt.isNull(_columnIndexOfTrigger)) {
                        _tmpTrigger = null
                    } else {
                        _tmpTrigger = _stmt.getLong(_columnIndexOfTrigger).toInt()
                    }
                    val _tmpDataPath: String?
                    if (_stmt.isNull(_columnIndexOfDataPath)) {
                        _tmpDataPath = null
                    } else {
                        _tmpDataPath = _stmt.getText(_columnIndexOfDataPath)
                    }
                    val _tmpUploadTime: Date?
                    val _tmp_2: Long?
                    if (_stmt.isNull(_columnIndexOfUploadTime)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfUploadTime)
                    }
                    // Unlike timestamp, a null here is accepted and passed straight to the
                    // nullable uploadTime field.
                    _tmpUploadTime = __converters.fromTimestamp(_tmp_2)
                    _item =
                        DatabaseBgSample(
                            uuid = _tmpUuid,
                            activityName = _tmpActivityName,
                            timestamp = _tmpTimestamp,
                            seconds = _tmpSeconds,
                            pedometer = _tmpPedometer,
                            energy = _tmpEnergy,
                            trigger = _tmpTrigger,
                            dataPath = _tmpDataPath,
                            uploadTime = _tmpUploadTime,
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
     * Returns a non-null entity, so a caller that looks up an unknown uuid gets an exception
     * rather than null.
     */
    public override fun getSample(uuid: String): DatabaseBgSample {
        val _sql: String = "SELECT * FROM bg_sample WHERE uuid = ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // SQLite bind indexes start at 1, matching the single ? in the query.
                _stmt.bindText(_argIndex, uuid)
                val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                val _columnIndexOfActivityName: Int = getColumnIndexOrThrow(_stmt, "activityName")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfSeconds: Int = getColumnIndexOrThrow(_stmt, "seconds")
                val _columnIndexOfPedometer: Int = getColumnIndexOrThrow(_stmt, "pedometer")
                val _columnIndexOfEnergy: Int = getColumnIndexOrThrow(_stmt, "energy")
                val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
                val _columnIndexOfDataPath: Int = getColumnIndexOrThrow(_stmt, "dataPath")
                val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
                val _result: DatabaseBgSample
                // Only the first matching row is read; any further rows with the same uuid are
                // ignored.
                if (_stmt.step()) {
                    val _tmpUuid: String
                    _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                    val _tmpActivityName: String
                    _tmpActivityName = _stmt.getText(_columnIndexOfActivityName)
                    val _tmpTimestamp: Date
                    val _tmp: Long?
                    if (_stmt.isNull(_columnIndexOfTimestamp)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfTimestamp)
                    }
                    val _tmp_1: Date? = __converters.fromTimestamp(_tmp)
                    if (_tmp_1 == null) {
                        error("Expected NON-NULL 'java.util.Date', but it was NULL.")
                    } else {
                        _tmpTimestamp = _tmp_1
                    }
                    val _tmpSeconds: Int
                    _tmpSeconds = _stmt.getLong(_columnIndexOfSeconds).toInt()
                    val _tmpPedometer: Int?
                    if (_stmt.isNull(_columnIndexOfPedometer)) {
                        _tmpPedometer = null
                    } else {
                        _tmpPedometer = _stmt.getLong(_columnIndexOfPedometer).toInt()
                    }
                    val _tmpEnergy: Float?
                    if (_stmt.isNull(_columnIndexOfEnergy)) {
                        _tmpEnergy = null
                    } else {
                        _tmpEnergy = _stmt.getDouble(_columnIndexOfEnergy).toFloat()
                    }
                    val _tmpTrigger: Int?
                    if (_stmt.isNull(_columnIndexOfTrigger)) {
                        _tmpTrigger = null
                    } else {
                        _tmpTrigger = _stmt.getLong(_columnIndexOfTrigger).toInt()
                    }
                    val _tmpDataPath: String?
                    if (_stmt.isNull(_columnIndexOfDataPath)) {
                        _tmpDataPath = null
                    } else {
                        _tmpDataPath = _stmt.getText(_columnIndexOfDataPath)
                    }
                    val _tmpUploadTime: Date?
                    val _tmp_2: Long?
                    if (_stmt.isNull(_columnIndexOfUploadTime)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfUploadTime)
                    }
                    _tmpUploadTime = __converters.fromTimestamp(_tmp_2)
                    _result =
                        DatabaseBgSample(
                            uuid = _tmpUuid,
                            activityName = _tmpActivityName,
                            timestamp = _tmpTimestamp,
                            seconds = _tmpSeconds,
                            pedometer = _tmpPedometer,
                            energy = _tmpEnergy,
                            trigger = _tmpTrigger,
                            dataPath = _tmpDataPath,
                            uploadTime = _tmpUploadTime,
                        )
                } else {
                    // Reached when no row has this uuid; it throws IllegalStateException instead
                    // of returning null.
                    error("The query result was empty, but expected a single row to return a NON-NULL object of type <co.quaneno.android.core.monitoring.`data`.local.entities.DatabaseBgSample>.")
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns how many rows the delete removed: 0 when the uuid is absent, 1 for a single match.
     */
    public override fun deleteSample(uuid: String): Int {
        val _sql: String = "DELETE FROM bg_sample WHERE uuid = ?"
        return performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, uuid)
                _stmt.step()
                // Reads the change count on the same connection right after step(), so it reports
                // this DELETE and not an earlier statement.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row in one transaction and returns nothing; callers cannot learn how many rows
     * were deleted.
     */
    public override suspend fun clearAll(): Unit {
        val _sql: String = "DELETE FROM bg_sample"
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
