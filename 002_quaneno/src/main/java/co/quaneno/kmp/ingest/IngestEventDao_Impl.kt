/*
 * Stores analytics events as rows of the SQLite table analytics_events and reads them back,
 * through the database passed to the constructor. Each method runs its SQL inside
 * performSuspending on that database. Reads are opened read-only and writes run in a transaction.
 * Rows are written by one insert adapter and rebuilt field by field in getUnexportedEvents, so the
 * column list, bind positions and read-back order must agree. Log levels travel as their enum
 * names via the two private mapping functions, and props travel as text via IngestConverters. The
 * methods support inserting events, fetching an unexported batch, marking or deleting those rows
 * by id, and pruning by time.
 */
package co.quaneno.kmp.ingest

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.serialization.json.JsonElement

/**
 * Implements IngestEventDao on top of a RoomDatabase, holding one insert adapter and one converter
 * instance for all calls.
 */
@Suppress("ktlint")
public class IngestEventDao_Impl(
  __db: RoomDatabase,
) : IngestEventDao {
  /**
   * Every query and write goes through this database; it is set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Turns the nullable JsonElement props into text on write and back on read; it is built here
   * rather than supplied from outside, which is why getRequiredConverters lists nothing.
   */
  private val __ingestConverters: IngestConverters = IngestConverters()

  /**
   * Built once in init and reused by insertEvents; it carries both the INSERT text and the binding
   * of an entity's 22 fields.
   */
  private val __insertAdapterOfIngestEventEntity: EntityInsertAdapter<IngestEventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfIngestEventEntity = object : EntityInsertAdapter<IngestEventEntity>() {
      // OR REPLACE makes a row that conflicts with an existing one overwrite it instead of failing
      // the insert, so writing the same event again also resets its exported flag to the new
      // value. The 22 placeholders are filled by position, so this column list and the indices in
      // bind must change together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `analytics_events` (`eventId`,`eventName`,`message`,`logLevel`,`timestamp`,`props`,`timezone`,`locale`,`sdkOs`,`sdkIosVersion`,`sdkAndroidVersion`,`sdkVersionCode`,`sdkVersionName`,`sdkProcessStartTime`,`sdkAppBundleId`,`sdkInstallationId`,`batteryLevel`,`charging`,`isLowPowerMode`,`wifiConnected`,`cellularConnected`,`exported`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: IngestEventEntity) {
        statement.bindText(1, entity.eventId)
        statement.bindText(2, entity.eventName)
        statement.bindText(3, entity.message)
        // The level is stored as its name, for example WARNING becomes the text "WARNING", and
        // __IngestLogLevel_stringToEnum must accept exactly the same names on read.
        statement.bindText(4, __IngestLogLevel_enumToString(entity.logLevel))
        statement.bindText(5, entity.timestamp)
        val _tmpProps: JsonElement? = entity.props
        // Null props bind SQL NULL; so does any value for which the converter itself returns null.
        val _tmp: String? = __ingestConverters.fromJsonElement(_tmpProps)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp)
        }
        val _tmpTimezone: String? = entity.timezone
        if (_tmpTimezone == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTimezone)
        }
        val _tmpLocale: String? = entity.locale
        if (_tmpLocale == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLocale)
        }
        statement.bindText(9, entity.sdkOs)
        val _tmpSdkIosVersion: String? = entity.sdkIosVersion
        if (_tmpSdkIosVersion == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSdkIosVersion)
        }
        val _tmpSdkAndroidVersion: String? = entity.sdkAndroidVersion
        if (_tmpSdkAndroidVersion == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSdkAndroidVersion)
        }
        val _tmpSdkVersionCode: Int? = entity.sdkVersionCode
        if (_tmpSdkVersionCode == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpSdkVersionCode.toLong())
        }
        val _tmpSdkVersionName: String? = entity.sdkVersionName
        if (_tmpSdkVersionName == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSdkVersionName)
        }
        val _tmpSdkProcessStartTime: String? = entity.sdkProcessStartTime
        if (_tmpSdkProcessStartTime == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpSdkProcessStartTime)
        }
        val _tmpSdkAppBundleId: String? = entity.sdkAppBundleId
        if (_tmpSdkAppBundleId == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpSdkAppBundleId)
        }
        val _tmpSdkInstallationId: String? = entity.sdkInstallationId
        if (_tmpSdkInstallationId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpSdkInstallationId)
        }
        val _tmpBatteryLevel: Double? = entity.batteryLevel
        if (_tmpBatteryLevel == null) {
          statement.bindNull(17)
        } else {
          statement.bindDouble(17, _tmpBatteryLevel)
        }
        val _tmpCharging: Boolean? = entity.charging
        // Nullable flags keep three states: true binds 1, false binds 0, null binds NULL, and the
        // read side maps 1 and 0 back and NULL back to null.
        val _tmp_1: Int? = _tmpCharging?.let { if (it) 1 else 0 }
        if (_tmp_1 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmp_1.toLong())
        }
        val _tmpIsLowPowerMode: Boolean? = entity.isLowPowerMode
        val _tmp_2: Int? = _tmpIsLowPowerMode?.let { if (it) 1 else 0 }
        if (_tmp_2 == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmp_2.toLong())
        }
        val _tmpWifiConnected: Boolean? = entity.wifiConnected
        val _tmp_3: Int? = _tmpWifiConnected?.let { if (it) 1 else 0 }
        if (_tmp_3 == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmp_3.toLong())
        }
        val _tmpCellularConnected: Boolean? = entity.cellularConnected
        val _tmp_4: Int? = _tmpCellularConnected?.let { if (it) 1 else 0 }
        if (_tmp_4 == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmp_4.toLong())
        }
        // The exported flag is never null here, so the column always holds 0 or 1, and the
        // exported = 0 filters in the reads rely on that.
        val _tmp_5: Int = if (entity.exported) 1 else 0
        statement.bindLong(22, _tmp_5.toLong())
      }
    }
  }

  /**
   * The whole list goes in within one write transaction, so a failure part way leaves none of the
   * batch stored; an empty list writes nothing.
   */
  public override suspend fun insertEvents(events: List<IngestEventEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfIngestEventEntity.insert(_connection, events)
  }

  public override suspend fun getUnexportedEvents(
    includeDebug: Boolean,
    debugLevel: String,
    limit: Int,
  ): List<IngestEventEntity> {
    // The first parameter is includeDebug as 1 or 0. With 1 the bracket is true for every row;
    // with 0 only rows whose level differs from debugLevel pass. For example, with false and
    // "DEBUG", DEBUG rows are skipped and INFO rows returned. Timestamps compare as text, so the
    // order is lexical; in SQLite a negative LIMIT means no limit.
    val _sql: String = "SELECT * FROM analytics_events WHERE exported = 0 AND (? OR logLevel != ?) ORDER BY timestamp ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (includeDebug) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, debugLevel)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up once by name before the loop; a missing column throws
        // here rather than per row.
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfLogLevel: Int = getColumnIndexOrThrow(_stmt, "logLevel")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfProps: Int = getColumnIndexOrThrow(_stmt, "props")
        val _columnIndexOfTimezone: Int = getColumnIndexOrThrow(_stmt, "timezone")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfSdkOs: Int = getColumnIndexOrThrow(_stmt, "sdkOs")
        val _columnIndexOfSdkIosVersion: Int = getColumnIndexOrThrow(_stmt, "sdkIosVersion")
        val _columnIndexOfSdkAndroidVersion: Int = getColumnIndexOrThrow(_stmt, "sdkAndroidVersion")
        val _columnIndexOfSdkVersionCode: Int = getColumnIndexOrThrow(_stmt, "sdkVersionCode")
        val _columnIndexOfSdkVersionName: Int = getColumnIndexOrThrow(_stmt, "sdkVersionName")
        val _columnIndexOfSdkProcessStartTime: Int = getColumnIndexOrThrow(_stmt, "sdkProcessStartTime")
        val _columnIndexOfSdkAppBundleId: Int = getColumnIndexOrThrow(_stmt, "sdkAppBundleId")
        val _columnIndexOfSdkInstallationId: Int = getColumnIndexOrThrow(_stmt, "sdkInstallationId")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfCharging: Int = getColumnIndexOrThrow(_stmt, "charging")
        val _columnIndexOfIsLowPowerMode: Int = getColumnIndexOrThrow(_stmt, "isLowPowerMode")
        val _columnIndexOfWifiConnected: Int = getColumnIndexOrThrow(_stmt, "wifiConnected")
        val _columnIndexOfCellularConnected: Int = getColumnIndexOrThrow(_stmt, "cellularConnected")
        val _columnIndexOfExported: Int = getColumnIndexOrThrow(_stmt, "exported")
        val _result: MutableList<IngestEventEntity> = mutableListOf()
        // Each step yields one row, and rows are appended in the query's timestamp order.
        while (_stmt.step()) {
          val _item: IngestEventEntity
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpLogLevel: IngestLogLevel
          // A stored level that is not one of the five names throws and aborts the whole read, not
          // just this row.
          _tmpLogLevel = __IngestLogLevel_stringToEnum(_stmt.getText(_columnIndexOfLogLevel))
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpProps: JsonElement?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfProps)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfProps)
          }
          // The props text, or null, is passed to the converter, which gives the JsonElement
          // stored on the entity.
          _tmpProps = __ingestConverters.toJsonElement(_tmp_1)
          val _tmpTimezone: String?
          if (_stmt.isNull(_columnIndexOfTimezone)) {
            _tmpTimezone = null
          } else {
            _tmpTimezone = _stmt.getText(_columnIndexOfTimezone)
          }
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpSdkOs: String
          _tmpSdkOs = _stmt.getText(_columnIndexOfSdkOs)
          val _tmpSdkIosVersion: String?
          if (_stmt.isNull(_columnIndexOfSdkIosVersion)) {
            _tmpSdkIosVersion = null
          } else {
            _tmpSdkIosVersion = _stmt.getText(_columnIndexOfSdkIosVersion)
          }
          val _tmpSdkAndroidVersion: String?
          if (_stmt.isNull(_columnIndexOfSdkAndroidVersion)) {
            _tmpSdkAndroidVersion = null
          } else {
            _tmpSdkAndroidVersion = _stmt.getText(_columnIndexOfSdkAndroidVersion)
          }
          val _tmpSdkVersionCode: Int?
          if (_stmt.isNull(_columnIndexOfSdkVersionCode)) {
            _tmpSdkVersionCode = null
          } else {
            // The integer is read as a Long and narrowed, so a stored value beyond Int range would
            // not come back unchanged.
            _tmpSdkVersionCode = _stmt.getLong(_columnIndexOfSdkVersionCode).toInt()
          }
          val _tmpSdkVersionName: String?
          if (_stmt.isNull(_columnIndexOfSdkVersionName)) {
            _tmpSdkVersionName = null
          } else {
            _tmpSdkVersionName = _stmt.getText(_columnIndexOfSdkVersionName)
          }
          val _tmpSdkProcessStartTime: String?
          if (_stmt.isNull(_columnIndexOfSdkProcessStartTime)) {
            _tmpSdkProcessStartTime = null
          } else {
            _tmpSdkProcessStartTime = _stmt.getText(_columnIndexOfSdkProcessStartTime)
          }
          val _tmpSdkAppBundleId: String?
          if (_stmt.isNull(_columnIndexOfSdkAppBundleId)) {
            _tmpSdkAppBundleId = null
          } else {
            _tmpSdkAppBundleId = _stmt.getText(_columnIndexOfSdkAppBundleId)
          }
          val _tmpSdkInstallationId: String?
          if (_stmt.isNull(_columnIndexOfSdkInstallationId)) {
            _tmpSdkInstallationId = null
          } else {
            _tmpSdkInstallationId = _stmt.getText(_columnIndexOfSdkInstallationId)
          }
          val _tmpBatteryLevel: Double?
          if (_stmt.isNull(_columnIndexOfBatteryLevel)) {
            _tmpBatteryLevel = null
          } else {
            _tmpBatteryLevel = _stmt.getDouble(_columnIndexOfBatteryLevel)
          }
          val _tmpCharging: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfCharging)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCharging).toInt()
          }
          // Any nonzero value reads as true, not only 1; NULL stays null.
          _tmpCharging = _tmp_2?.let { it != 0 }
          val _tmpIsLowPowerMode: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfIsLowPowerMode)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfIsLowPowerMode).toInt()
          }
          _tmpIsLowPowerMode = _tmp_3?.let { it != 0 }
          val _tmpWifiConnected: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfWifiConnected)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfWifiConnected).toInt()
          }
          _tmpWifiConnected = _tmp_4?.let { it != 0 }
          val _tmpCellularConnected: Boolean?
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfCellularConnected)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfCellularConnected).toInt()
          }
          _tmpCellularConnected = _tmp_5?.let { it != 0 }
          val _tmpExported: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfExported).toInt()
          _tmpExported = _tmp_6 != 0
          // Arguments are passed by position, so their order must match the IngestEventEntity
          // constructor exactly.
          _item = IngestEventEntity(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported)
          _result.add(_item)
        }
        // With no matching rows the result is an empty list, not null.
        _result
      } finally {
        // The statement is closed in finally, so it is released whether the loop finishes or a
        // conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Counts pending rows with the same exported = 0 test as getUnexportedEvents, but without the
   * log level filter or limit.
   */
  public override suspend fun getUnexportedEventCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE exported = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) returns one row even for an empty table, so the else branch only guards the
        // no-row case and yields 0.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and narrowed to Int for the return type.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one placeholder per id, for example three ids give "IN (?,?,?)"; SQLite accepts an
   * empty list, which then matches nothing. The number of ids is bounded by SQLite's host
   * parameter limit for a single statement.
   */
  public override suspend fun markEventsAsExported(eventIds: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE analytics_events SET exported = 1 WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in eventIds) {
          // Ids are bound in list order from index 1, matching the placeholders appended above.
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        // Returns the rows changed by the update just run: ids with no row add nothing, and an id
        // repeated in the list still counts once.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes rows whose id is in the list, using the same placeholder building and binding as
   * markEventsAsExported.
   */
  public override suspend fun deleteByIds(eventIds: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM analytics_events WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in eventIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        // The returned count is the number of rows actually deleted, which can be less than the
        // list size.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes rows whose timestamp text sorts strictly before the given value, so a row equal to it
   * is kept; the comparison is textual, like the ordering in getUnexportedEvents.
   */
  public override suspend fun deleteEventsOlderThan(timestamp: String): Int {
    val _sql: String = "DELETE FROM analytics_events WHERE timestamp < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, timestamp)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table regardless of the exported flag and returns how many rows were removed, 0
   * for an empty table.
   */
  public override suspend fun deleteAll(): Int {
    val _sql: String = "DELETE FROM analytics_events"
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
   * The when is exhaustive, so adding a level to IngestLogLevel fails to compile until both this
   * function and __IngestLogLevel_stringToEnum are extended.
   */
  private fun __IngestLogLevel_enumToString(_value: IngestLogLevel): String = when (_value) {
    IngestLogLevel.DEBUG -> "DEBUG"
    IngestLogLevel.INFO -> "INFO"
    IngestLogLevel.WARNING -> "WARNING"
    IngestLogLevel.ERROR -> "ERROR"
    IngestLogLevel.CRITICAL -> "CRITICAL"
  }

  /**
   * Inverse of __IngestLogLevel_enumToString; matching is exact and case-sensitive, so "debug"
   * throws IllegalArgumentException.
   */
  private fun __IngestLogLevel_stringToEnum(_value: String): IngestLogLevel = when (_value) {
    "DEBUG" -> IngestLogLevel.DEBUG
    "INFO" -> IngestLogLevel.INFO
    "WARNING" -> IngestLogLevel.WARNING
    "ERROR" -> IngestLogLevel.ERROR
    "CRITICAL" -> IngestLogLevel.CRITICAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reports that callers supply no type converters, since this class creates its IngestConverters
   * itself.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
