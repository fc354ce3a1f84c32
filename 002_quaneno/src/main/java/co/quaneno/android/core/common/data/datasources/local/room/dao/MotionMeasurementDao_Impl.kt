/*
 * Stores and reads DataBaseMotionMeasurement rows in the motion_measurement SQLite table through
 * Room's connection helpers. Inserts share one adapter that turns an entity into thirteen bound
 * parameters, using the shared Converters instance to turn maps, metadata and errors into text.
 * Reads reverse that mapping row by row in the same column order, and they throw if the metadata
 * or parameter-array converter returns null. Each query and update other than the inserts prepares
 * its own statement on the connection Room passes to the block and closes it in a finally clause.
 * Reads use a read-only connection without a transaction, writes run in a writable transaction,
 * and getWalkByDate returns a Flow that Room runs again when the table changes.
 */
package co.quaneno.android.core.common.data.datasources.local.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import co.quaneno.android.core.common.data.datasources.local.room.converters.Converters
import co.quaneno.android.core.common.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.ServerError
import java.util.Date
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements MotionMeasurementDao over the one RoomDatabase passed to the constructor. Every
 * method borrows connections from that database, and all of them share a single Converters
 * instance, so a value written by one method can be decoded by any read here.
 */
public class MotionMeasurementDao_Impl(
  __db: RoomDatabase,
) : MotionMeasurementDao {
  /**
   * Assigned once in init and never reassigned. Every method hands it to performBlocking,
   * performSuspending or createFlow, which supply the connection the statement is prepared on.
   */
  private val __db: RoomDatabase

  /**
   * One Converters object serves both directions. Text written by a from... method must therefore
   * be readable by the matching to... method, for example fromMeasurementMetadata output by
   * toMeasurementMetadata, or rows written here cannot be loaded later.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused by insertAll, insertWalk and insertMotionMeasurement. All three
   * inserts therefore share the same SQL, the same conflict rule and the same binding code.
   */
  private val __insertAdapterOfDataBaseMotionMeasurement:
      EntityInsertAdapter<DataBaseMotionMeasurement>

  /**
   * __converters is set by its property initializer before this block runs, so the bind method
   * below can use it safely on any later insert.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfDataBaseMotionMeasurement = object :
        EntityInsertAdapter<DataBaseMotionMeasurement>() {
      // INSERT OR REPLACE means an entity that clashes with an existing row on a unique or primary
      // key replaces that row instead of failing. Inserting the same measurement twice leaves one
      // row holding the later values. The column order here fixes parameter positions 1 to 13,
      // which bind must follow.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `motion_measurement` (`id`,`timestamp`,`type`,`patientId`,`customMetadata`,`metadata`,`params`,`parameterArrays`,`uploadTime`,`analysisTime`,`error`,`resultState`,`summaryUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each entity field at the position its column has in createQuery. Non-null fields are
      // bound directly. Nullable ones get bindNull when absent, so the column holds SQL NULL, and
      // the isNull checks on read turn that back into Kotlin null.
      protected override fun bind(statement: SQLiteStatement, entity: DataBaseMotionMeasurement) {
        // Positions 1 to 3 take id, timestamp and type. They are bound without null checks because
        // those entity fields are non-null.
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        statement.bindText(3, entity.type)
        val _tmpPatientId: String? = entity.patientId
        if (_tmpPatientId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPatientId)
        }
        // customMetadata is always stored as text from fromMap and is read back with toMap. The
        // column never receives NULL from this adapter.
        val _tmp: String = __converters.fromMap(entity.customMetadata)
        statement.bindText(5, _tmp)
        // fromMeasurementMetadata may return null, and then the column stores NULL. Reads pass
        // that NULL to toMeasurementMetadata and throw if it also yields null, so the pair of
        // converters decides whether such a row can be loaded again.
        val _tmp_1: String? = __converters.fromMeasurementMetadata(entity.metadata)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_1)
        }
        // params goes through fromFloatMap here and through toFloatMap on read, so those two must
        // agree on how a null Float value is written.
        val _tmp_2: String = __converters.fromFloatMap(entity.params)
        statement.bindText(7, _tmp_2)
        // parameterArrays is written with fromMap but read back with toParameterArrays. Those two
        // converters must agree on the text form, or every read of the row throws.
        val _tmp_3: String = __converters.fromMap(entity.parameterArrays)
        statement.bindText(8, _tmp_3)
        // uploadTime and analysisTime are stored as the Long values the entity holds, with no unit
        // conversion in this adapter.
        val _tmpUploadTime: Long? = entity.uploadTime
        if (_tmpUploadTime == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpUploadTime)
        }
        val _tmpAnalysisTime: Long? = entity.analysisTime
        if (_tmpAnalysisTime == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAnalysisTime)
        }
        val _tmpError: ServerError? = entity.error
        // The error passes through fromOneStepError, and a null result is stored as NULL. On read,
        // NULL is handed to toOneStepError, and its result is accepted even when it is null.
        val _tmp_4: String? = __converters.fromOneStepError(_tmpError)
        if (_tmp_4 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_4)
        }
        // resultState is widened to Long for binding and narrowed back with toInt on read. The
        // ByActivityType queries leave out rows whose stored value is 0.
        val _tmpResultState: Int? = entity.resultState
        if (_tmpResultState == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpResultState.toLong())
        }
        // summaryUrl is plain text with no converter; absent values become NULL.
        val _tmpSummaryUrl: String? = entity.summaryUrl
        if (_tmpSummaryUrl == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSummaryUrl)
        }
      }
    }
  }

  /**
   * Inserts the whole list through the adapter inside one write transaction on a suspending
   * connection. If a converter or bind throws partway, the transaction is rolled back and none of
   * the list is kept. An empty list writes no rows.
   */
  public override suspend fun insertAll(walks: List<DataBaseMotionMeasurement>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDataBaseMotionMeasurement.insert(_connection, walks)
  }

  /**
   * Returns the row id that SQLite reports for the insert, not the entity's text id. When INSERT
   * OR REPLACE replaced an existing row, the value is the id of the newly inserted row.
   */
  public override suspend fun insertWalk(walk: DataBaseMotionMeasurement): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDataBaseMotionMeasurement.insertAndReturnId(_connection, walk)
    _result
  }

  /**
   * Runs exactly the same adapter call as insertWalk, so the two methods give the same result for
   * the same entity.
   */
  public override suspend fun insertMotionMeasurement(walk: DataBaseMotionMeasurement): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDataBaseMotionMeasurement.insertAndReturnId(_connection, walk)
    _result
  }

  /**
   * Loads every row in ascending timestamp order and blocks the calling thread until done. An
   * empty table gives an empty list. The arguments true and false to performBlocking ask for a
   * read-only connection without a transaction.
   */
  public override fun getMotionMeasurements(): List<DataBaseMotionMeasurement> {
    val _sql: String = "SELECT * FROM motion_measurement ORDER BY timestamp"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before stepping. getColumnIndexOrThrow
        // throws when a column is missing from the result, so a table lacking any of these
        // thirteen columns fails before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        // Rows are added in the order step returns them, which here is the ORDER BY timestamp
        // order.
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        // step returns true while a row is available, and each pass copies one row into a new
        // entity. The statement is read only forward.
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          // customMetadata is read without a null check because the entity field is non-null;
          // toMap rebuilds the map from the stored text.
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          // The metadata text, or null for a NULL cell, is converted. A null result stops the
          // whole read with an IllegalStateException from error(), so the caller gets no partial
          // list.
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          if (_converterResult_1 == null) {
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          // toFloatMap returns a map whose values may be null, matching the entity's Map<String,
          // Float?> field.
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          // A null from toParameterArrays aborts the read the same way a null metadata result
          // does.
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            // The stored integer is read as Long and narrowed with toInt, which keeps its low 32
            // bits.
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          // Arguments are passed by position in the entity's constructor order. Swapping two of
          // the same type, such as uploadTime and analysisTime, would still compile but would put
          // the values in the wrong fields.
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose timestamp lies in the half-open range from startTime up to but not
   * including endTime, oldest first, capped at limit. Each bound that is null drops its filter.
   * For example, with startTime=1000, endTime=2000 and limit=2, stored timestamps 999, 1000, 1500,
   * 1999 and 2000 give 1000 then 1500.
   */
  public override fun getMotionMeasurementsASC(
    startTime: Long?,
    endTime: Long?,
    limit: Int?,
  ): List<DataBaseMotionMeasurement> {
    // Each optional filter uses its value twice, once for the IS NULL test and once for the
    // comparison, because every ? is a separate parameter. When limit is null, the LIMIT becomes
    // the row count of the whole table: a table with 40 rows gets LIMIT 40, so no matching row is
    // cut off.
    val _sql: String = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) ORDER BY timestamp ASC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 1 and 2 both take startTime, 3 and 4 take endTime, and 5 and 6 take limit.
        // This order must track the placeholders in _sql exactly.
        var _argIndex: Int = 1
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 2
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 3
        // A null endTime binds NULL at both positions 3 and 4, so the upper-bound clause is true
        // for every row.
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 4
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 5
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // limit is widened to Long. A limit of 0 gives LIMIT 0 and so an empty list, while null
          // lifts the cap entirely.
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        _argIndex = 6
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        // From here the column lookup and row mapping match getMotionMeasurements, including the
        // exceptions thrown by the metadata and parameter-array converters.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          // As in the other reads, a null metadata result aborts the whole query rather than
          // skipping the row.
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          if (_converterResult_1 == null) {
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          // Rows are appended in ascending timestamp order, so with a limit the earliest matching
          // rows are the ones kept.
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed here even when binding or a converter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Takes the same filters and limit as getMotionMeasurementsASC but returns rows newest first, so
   * a limit keeps the latest rows. For in-range timestamps 1000, 1500 and 1999 with limit 2, the
   * result is 1999 then 1500.
   */
  public override fun getMotionMeasurementsDSC(
    startTime: Long?,
    endTime: Long?,
    limit: Int?,
  ): List<DataBaseMotionMeasurement> {
    // Only the ORDER BY direction differs from the ascending query; the parameter positions and
    // the fallback LIMIT are identical.
    val _sql: String = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) ORDER BY timestamp DESC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding follows the same six positions as getMotionMeasurementsASC: two for startTime,
        // two for endTime and two for limit.
        var _argIndex: Int = 1
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 2
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 3
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 4
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 5
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        _argIndex = 6
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        // Column lookup and row mapping are the same as in the other list reads.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          if (_converterResult_1 == null) {
            // A metadata converter result of null throws here and discards the rows collected so
            // far.
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          // Rows are appended newest first, following the DESC ordering.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Adds an optional exact match on type and leaves out rows whose resultState is 0, returning the
   * rest newest first. A null activityType keeps every type.
   */
  public override fun getMotionMeasurementsDSCByActivityType(
    startTime: Long?,
    endTime: Long?,
    limit: Int?,
    activityType: String?,
  ): List<DataBaseMotionMeasurement> {
    // resultState IS NULL is tested separately because resultState != 0 is unknown for NULL and
    // would drop those rows. As a result, states NULL and 2 are kept and 0 is dropped. The
    // fallback LIMIT counts the whole table, which is never smaller than the filtered result.
    val _sql: String = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) AND (? IS NULL OR type = ?) AND (resultState IS NULL OR resultState != 0) ORDER BY timestamp DESC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 2
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 3
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 4
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        // Positions 5 and 6 take activityType and 7 and 8 take limit. This is not the method's
        // argument order, where limit comes before activityType, so changes must follow the
        // placeholders in _sql.
        _argIndex = 5
        if (activityType == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // activityType is bound as text and compared with the stored type for equality.
          _stmt.bindText(_argIndex, activityType)
        }
        _argIndex = 6
        if (activityType == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, activityType)
        }
        _argIndex = 7
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // limit becomes the LIMIT only when it is non-null; otherwise the table row count at
          // position 7 decides.
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        _argIndex = 8
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        // The thirteen column lookups and the row mapping below match the other list reads.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          if (_converterResult_1 == null) {
            // The same null check on converted metadata applies, so one unreadable row fails the
            // whole filtered read.
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the same filters as getMotionMeasurementsDSCByActivityType, including the exclusion of
   * resultState 0, but returns rows oldest first.
   */
  public override fun getMotionMeasurementsASCByActivityType(
    startTime: Long?,
    endTime: Long?,
    limit: Int?,
    activityType: String?,
  ): List<DataBaseMotionMeasurement> {
    // Differs from the DESC variant only in the sort direction, so a limit keeps the earliest
    // matching rows.
    val _sql: String = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) AND (? IS NULL OR type = ?) AND (resultState IS NULL OR resultState != 0) ORDER BY timestamp ASC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The bind order is the same eight positions as the DESC variant: startTime twice, endTime
        // twice, activityType twice, then limit twice.
        var _argIndex: Int = 1
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 2
        if (startTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, startTime)
        }
        _argIndex = 3
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 4
        if (endTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endTime)
        }
        _argIndex = 5
        if (activityType == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, activityType)
        }
        _argIndex = 6
        if (activityType == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, activityType)
        }
        _argIndex = 7
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        _argIndex = 8
        if (limit == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, limit.toLong())
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          if (_converterResult_1 == null) {
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          // A null parameter-array conversion throws here, just as in every other read.
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed on both normal and exceptional exit.
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose uploadTime is NULL, oldest first. updateUpload takes a row out of this list
   * by setting uploadTime, and updateMotionMeasurementAnalysis with a null uploadTime puts it
   * back.
   */
  public override fun getPendingUploads(): List<DataBaseMotionMeasurement> {
    // The filter depends only on uploadTime. analysisTime, error and resultState play no part in
    // whether a row counts as pending.
    val _sql: String = "SELECT * FROM motion_measurement WHERE uploadTime IS NULL ORDER BY timestamp"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        // Each pending row is mapped exactly as in getMotionMeasurements, so a row with
        // unconvertible metadata makes this whole call throw.
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          if (_converterResult_1 == null) {
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a row by id and steps only once. It returns the first matching row, or null when none
   * matches, and raises no exception for an unknown id.
   */
  public override fun getMotionMeasurement(uuid: String): DataBaseMotionMeasurement? {
    val _sql: String = "SELECT * FROM motion_measurement WHERE id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // uuid is bound as text, so it must equal the stored id string exactly.
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: DataBaseMotionMeasurement?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_1)
          // A row that exists but whose metadata converts to null throws instead of returning
          // null.
          if (_converterResult_1 == null) {
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_3)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_4)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          _result =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
        } else {
          // Reached only when no row has this id.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the query when collected and again each time Room reports a change to
   * motion_measurement, emitting the full list on each run.
   */
  public override fun getWalkByDate(first: Date, second: Date): Flow<List<DataBaseMotionMeasurement>> {
    // BETWEEN includes both ends, unlike the half-open ranges of the ASC and DSC queries, so a row
    // stamped exactly at second is included. If first is later than second, no row matches.
    val _sql: String = "SELECT * FROM motion_measurement WHERE timestamp between ? and ? ORDER BY timestamp"
    // The false argument runs each evaluation without a transaction, and the array names the table
    // whose changes start a new run.
    return createFlow(__db, false, arrayOf("motion_measurement")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Dates go through dateToTimestamp so they can be compared with the stored Long timestamp.
        // A null result binds NULL, which makes BETWEEN unknown, and then no row matches.
        val _tmp: Long? = __converters.dateToTimestamp(first)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp)
        }
        _argIndex = 2
        val _tmp_1: Long? = __converters.dateToTimestamp(second)
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPatientId: Int = getColumnIndexOrThrow(_stmt, "patientId")
        val _columnIndexOfCustomMetadata: Int = getColumnIndexOrThrow(_stmt, "customMetadata")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfParams: Int = getColumnIndexOrThrow(_stmt, "params")
        val _columnIndexOfParameterArrays: Int = getColumnIndexOrThrow(_stmt, "parameterArrays")
        val _columnIndexOfUploadTime: Int = getColumnIndexOrThrow(_stmt, "uploadTime")
        val _columnIndexOfAnalysisTime: Int = getColumnIndexOrThrow(_stmt, "analysisTime")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfResultState: Int = getColumnIndexOrThrow(_stmt, "resultState")
        val _columnIndexOfSummaryUrl: Int = getColumnIndexOrThrow(_stmt, "summaryUrl")
        val _result: MutableList<DataBaseMotionMeasurement> = mutableListOf()
        while (_stmt.step()) {
          val _item: DataBaseMotionMeasurement
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPatientId: String?
          if (_stmt.isNull(_columnIndexOfPatientId)) {
            _tmpPatientId = null
          } else {
            _tmpPatientId = _stmt.getText(_columnIndexOfPatientId)
          }
          // The temporary names are offset by two because _tmp and _tmp_1 hold the bound dates.
          // The mapping itself matches the other reads.
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfCustomMetadata)
          val _tmpCustomMetadata: Map<String, Any?>
          _tmpCustomMetadata = __converters.toMap(_tmp_2)
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpMetadata: OSTMeasurementMetadata
          val _converterResult_1: OSTMeasurementMetadata? = __converters.toMeasurementMetadata(_tmp_3)
          if (_converterResult_1 == null) {
            error("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.")
          } else {
            _tmpMetadata = _converterResult_1
          }
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfParams)
          val _tmpParams: Map<String, Float?>
          _tmpParams = __converters.toFloatMap(_tmp_4)
          val _tmp_5: String
          _tmp_5 = _stmt.getText(_columnIndexOfParameterArrays)
          val _tmpParameterArrays: Map<String, List<Float>>
          val _converterResult_3: Map<String, List<Float>>? = __converters.toParameterArrays(_tmp_5)
          if (_converterResult_3 == null) {
            error("Expected NON-NULL 'kotlin.collections.Map<kotlin.String, kotlin.collections.List<kotlin.Float>>', but it was NULL.")
          } else {
            _tmpParameterArrays = _converterResult_3
          }
          val _tmpUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfUploadTime)) {
            _tmpUploadTime = null
          } else {
            _tmpUploadTime = _stmt.getLong(_columnIndexOfUploadTime)
          }
          val _tmpAnalysisTime: Long?
          if (_stmt.isNull(_columnIndexOfAnalysisTime)) {
            _tmpAnalysisTime = null
          } else {
            _tmpAnalysisTime = _stmt.getLong(_columnIndexOfAnalysisTime)
          }
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfError)
          }
          val _tmpError: ServerError?
          _tmpError = __converters.toOneStepError(_tmp_6)
          val _tmpResultState: Int?
          if (_stmt.isNull(_columnIndexOfResultState)) {
            _tmpResultState = null
          } else {
            _tmpResultState = _stmt.getLong(_columnIndexOfResultState).toInt()
          }
          val _tmpSummaryUrl: String?
          if (_stmt.isNull(_columnIndexOfSummaryUrl)) {
            _tmpSummaryUrl = null
          } else {
            _tmpSummaryUrl = _stmt.getText(_columnIndexOfSummaryUrl)
          }
          _item =
              DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpPatientId,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState,_tmpSummaryUrl)
          _result.add(_item)
        }
        _result
      } finally {
        // Each run of the flow prepares and closes its own statement.
        _stmt.close()
      }
    }
  }

  /**
   * Sets uploadTime for the given id in a blocking write transaction and returns the number of
   * rows changed, 0 when no row has that id.
   */
  public override fun updateUpload(uuid: String, uploadTime: Date): Int {
    val _sql: String = "UPDATE motion_measurement SET uploadTime = ? WHERE id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Date is converted by dateToTimestamp, the same converter getWalkByDate uses, so
        // uploadTime values written here share that converter's unit.
        val _tmp: Long? = __converters.dateToTimestamp(uploadTime)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, uuid)
        // An UPDATE produces no result rows, so a single step runs it to completion.
        _stmt.step()
        // getTotalChangedRows asks the connection how many rows the last statement changed, and
        // that count becomes the method's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites the analysis columns of one row in a suspending write transaction. It returns
   * nothing, so an unknown id changes no row and raises no error. Every listed column is replaced,
   * so a null argument clears its column; for example, uploadTime=null returns the row to
   * getPendingUploads.
   */
  public override suspend fun updateMotionMeasurementAnalysis(
    id: String,
    uploadTime: Long?,
    analysisTime: Long?,
    params: Map<String, Float>,
    error: ServerError?,
    resultState: Int?,
    metadata: String,
    summaryUrl: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE motion_measurement SET uploadTime = ?, analysisTime = ?, params = ?, error = ?, resultState = ?, metadata = ?, summaryUrl = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // uploadTime and analysisTime are bound as the raw Long values, with no Date conversion,
      // unlike updateUpload.
      if (uploadTime == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, uploadTime)
      }
      _argIndex = 2
      if (analysisTime == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, analysisTime)
      }
      _argIndex = 3
      // params has non-null values here and goes through the same fromFloatMap the insert adapter
      // uses.
      val _tmp: String = __converters.fromFloatMap(params)
      _stmt.bindText(_argIndex, _tmp)
      _argIndex = 4
      // A null error, or a null from fromOneStepError, clears the error column.
      val _tmp_1: String? = __converters.fromOneStepError(error)
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp_1)
      }
      _argIndex = 5
      if (resultState == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, resultState.toLong())
      }
      _argIndex = 6
      // metadata is bound as given, not through fromMeasurementMetadata. It must already be text
      // that toMeasurementMetadata can read back, or every later read of this row throws.
      _stmt.bindText(_argIndex, metadata)
      _argIndex = 7
      if (summaryUrl == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, summaryUrl)
      }
      _argIndex = 8
      // id is bound last to fill the WHERE placeholder; the columns customMetadata,
      // parameterArrays, type and timestamp are left unchanged.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row in one write transaction and reports no count. Collected getWalkByDate flows
   * then run again and emit an empty list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM motion_measurement"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces only the metadata column for one id and returns the number of changed rows, 0 for an
   * unknown id. The same text-format rule as in updateMotionMeasurementAnalysis applies, since the
   * string is stored without conversion.
   */
  public override suspend fun updateMetadata(uuid: String, metadata: String): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE motion_measurement SET metadata = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, metadata)
      _argIndex = 2
      _stmt.bindText(_argIndex, uuid)
      _stmt.step()
      // The count is read inside the same connection block, before the statement is closed and the
      // transaction ends.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the row with this id in a blocking write transaction and returns how many rows were
   * deleted, 0 when the id is unknown.
   */
  public override fun deleteMotionMeasurement(uuid: String): Int {
    val _sql: String = "DELETE FROM motion_measurement WHERE id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the list of converters that the database must supply to this class from outside.
   */
  public companion object {
    /**
     * The list is empty because this class builds its own Converters in __converters rather than
     * receiving one from the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
