/*
 * Maps the motion_measurement SQLite table to DataBaseMotionMeasurement objects for
 * MotionMeasurementDao. Every method shares one RoomDatabase and one Converters instance. Writes
 * use either an insertion adapter or one of five reusable update/delete statements defined in the
 * constructor. Each write acquires its statement, binds arguments by position, runs inside a
 * begin/successful/end transaction and releases the statement in a finally block. Reads bind a
 * pooled RoomSQLiteQuery, walk a cursor and rebuild each entity column by column, turning text
 * columns back into maps, metadata and error objects through the converters. Methods taking a
 * Continuation run as suspend calls via CoroutinesRoom, the other DAO methods run on the caller's
 * thread, and getWalkByDate returns a Flow that re-queries when the table changes.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.quaneno.android.core.motionLab.OSTMeasurementError;
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata;
import co.quaneno.android.core.internal.data.datasources.local.room.converters.Converters;
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DataBaseMotionMeasurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MotionMeasurementDao_Impl implements MotionMeasurementDao {
  // Database handle every method works against; it supplies the transactions, the statement pool
  // and the table invalidation tracking that the Flow query relies on.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement used by all three insert methods; each entity passed to
  // insert or insertAndReturnId is bound through the bind() override defined in the constructor.
  private final EntityInsertionAdapter<DataBaseMotionMeasurement> __insertionAdapterOfDataBaseMotionMeasurement;

  // One Converters object serves both binding and reading, so text written by a from* method is
  // read back by the matching to* method of the same instance.
  private final Converters __converters = new Converters();

  // Reusable statement that stamps uploadTime for one id; acquired and released by updateUpload.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUpload;

  // Reusable statement that rewrites five analysis columns of one row; acquired and released by
  // updateMotionMeasurementAnalysis.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMotionMeasurementAnalysis;

  // Reusable unconditional delete of the whole table, used by clearAll.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Reusable statement that replaces the metadata text of one row, used by updateMetadata.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMetadata;

  // Reusable delete of one row by id, used by deleteMotionMeasurement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMotionMeasurement;

  // Only stores the database and defines the statements; the statement classes call createQuery()
  // when first acquired, so no SQL is compiled while the DAO is being constructed.
  public MotionMeasurementDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataBaseMotionMeasurement = new EntityInsertionAdapter<DataBaseMotionMeasurement>(__db) {
      @NonNull
      @Override
      protected String createQuery() {
        // With OR REPLACE, a new row whose key clashes with a stored row makes SQLite delete the
        // stored row and insert this one. Re-inserting a measurement therefore overwrites all
        // eleven columns, uploadTime and resultState included, with the new object's values. The
        // column order here fixes the placeholder positions that bind() uses.
        return "INSERT OR REPLACE INTO `motion_measurement` (`id`,`timestamp`,`type`,`customMetadata`,`metadata`,`params`,`parameterArrays`,`uploadTime`,`analysisTime`,`error`,`resultState`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 11 in the column order of the INSERT; moving a column in the query
      // means moving its bind index to match. Nullable fields get an explicit bindNull branch, the
      // others are bound directly.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final DataBaseMotionMeasurement value) {
        // id, timestamp and type are bound with no null branch, so the entity is expected to carry
        // values for all three.
        stmt.bindString(1, value.getId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindString(3, value.getType());
        // customMetadata is turned into text by the converter and bound without a null branch,
        // unlike metadata on the next lines, so this column is treated as always having a value.
        final String _tmp = __converters.fromMap(value.getCustomMetadata());
        stmt.bindString(4, _tmp);
        // Metadata may convert to null, which stores SQL NULL. Every read method throws
        // IllegalStateException when this column decodes to null, so such a row cannot be read
        // back through the query methods.
        final String _tmp_1 = __converters.fromMeasurementMetadata(value.getMetadata());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // params is a String-to-Float map stored as text. parameterArrays, on the next pair of
        // lines, is written with the general fromMap converter but read back with
        // toParameterArrays.
        final String _tmp_2 = __converters.fromFloatMap(value.getParams());
        stmt.bindString(6, _tmp_2);
        final String _tmp_3 = __converters.fromMap(value.getParameterArrays());
        stmt.bindString(7, _tmp_3);
        // uploadTime stays NULL until an upload is recorded; getPendingUploads selects exactly the
        // rows where it is NULL.
        if (value.getUploadTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getUploadTime());
        }
        // analysisTime is nullable in the same way and is bound as a long when present.
        if (value.getAnalysisTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAnalysisTime());
        }
        // The error is stored as converter text, or as NULL when the converter returns null; reads
        // pass a NULL cell back through toOneStepError as null.
        final String _tmp_4 = __converters.fromOneStepError(value.getError());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        // resultState is nullable; the ByActivityType queries keep rows where it is NULL and drop
        // rows where it equals 0, so NULL and 0 are not interchangeable here.
        if (value.getResultState() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getResultState());
        }
      }
    };
    // Placeholder 1 is the new uploadTime, placeholder 2 the row id.
    this.__preparedStmtOfUpdateUpload = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "UPDATE motion_measurement SET uploadTime = ? WHERE id = ?";
        return _query;
      }
    };
    // Six placeholders in this order: uploadTime, analysisTime, params, error, resultState, id.
    // updateMotionMeasurementAnalysis binds them at those indexes.
    this.__preparedStmtOfUpdateMotionMeasurementAnalysis = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "UPDATE motion_measurement SET uploadTime = ?, analysisTime = ?, params = ?, error = ?, resultState = ? WHERE id = ?";
        return _query;
      }
    };
    // No placeholders and no WHERE clause, so it removes every row.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM motion_measurement";
        return _query;
      }
    };
    // Placeholder 1 is the metadata text exactly as the caller gives it, placeholder 2 the id.
    this.__preparedStmtOfUpdateMetadata = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "UPDATE motion_measurement SET metadata = ? WHERE id = ?";
        return _query;
      }
    };
    // Placeholder 1 is the id of the row to remove.
    this.__preparedStmtOfDeleteMotionMeasurement = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM motion_measurement WHERE id = ?";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. If any row fails, endTransaction runs without
  // setTransactionSuccessful and no row from the list is kept. Because the insert uses OR REPLACE,
  // two list items with the same key leave only the later one stored. An empty list commits an
  // empty transaction.
  @Override
  public Object insertAll(final List<DataBaseMotionMeasurement> walks,
      final Continuation<? super Unit> $completion) {
    // The true flag runs the callable on the database's transaction executor, or directly when the
    // caller is already inside a Room transaction coroutine, and suspends the caller until it
    // returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @NonNull
      @Override
      public Unit call() throws Exception {
        // Beginning before the insert makes the batch atomic. setTransactionSuccessful is the last
        // step in the try, so an exception skips it and endTransaction rolls back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDataBaseMotionMeasurement.insert(walks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts one entity and returns the SQLite rowid of the row written. That rowid is a long and
  // not the string id column; when OR REPLACE replaces a row, it is the rowid of the replacement.
  @Override
  public Object insertWalk(final DataBaseMotionMeasurement walk,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @NonNull
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId runs the same bind() as the batch insert, then reads back the rowid
          // the statement produced.
          final Long _result = __insertionAdapterOfDataBaseMotionMeasurement.insertAndReturnId(walk);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses the same insert path as insertWalk: one entity, one transaction, and the rowid of the
  // written row as the result.
  @Override
  public Object insertMotionMeasurement(final DataBaseMotionMeasurement walk,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @NonNull
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfDataBaseMotionMeasurement.insertAndReturnId(walk);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Blocking update on the caller's thread that sets uploadTime for the row with the given id. It
  // returns the number of rows changed, 0 when no row has that id. A non-null date takes the row
  // out of the set returned by getPendingUploads.
  @Override
  public int updateUpload(final String uuid, final Date uploadTime) {
    // Room throws here when this blocking call is made from inside a suspending Room transaction,
    // where a non-suspending statement is not allowed.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUpload.acquire();
    int _argIndex = 1;
    // The Date becomes a Long through the converter. A null result binds NULL, which leaves the
    // row, or puts it back, in the pending-upload set.
    final Long _tmp = __converters.dateToTimestamp(uploadTime);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindString(_argIndex, uuid);
    // The outer finally returns the statement for reuse even if the update or the transaction
    // throws. The inner finally ends the transaction, which commits only when
    // setTransactionSuccessful has run.
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateUpload.release(_stmt);
    }
  }

  // Overwrites five columns of one row in a single statement, and every one of them is replaced. A
  // caller that passes null for uploadTime or analysisTime clears the stored value instead of
  // keeping it. Example: passing uploadTime null and resultState 2 for a row that had uploadTime
  // 1700 leaves uploadTime NULL, so the row shows up again in getPendingUploads. The changed-row
  // count is discarded, and an unknown id completes without error.
  @Override
  public Object updateMotionMeasurementAnalysis(final String id, final Long uploadTime,
      final Long analysisTime, final Map<String, Float> params, final OSTMeasurementError error,
      final Integer resultState, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @NonNull
      @Override
      public Unit call() throws Exception {
        // Acquired inside the callable, so binding, execution and release all happen on the thread
        // that runs the update.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMotionMeasurementAnalysis.acquire();
        int _argIndex = 1;
        if (uploadTime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, uploadTime);
        }
        _argIndex = 2;
        if (analysisTime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, analysisTime);
        }
        _argIndex = 3;
        // params is converted and bound with no null branch, so this column always receives the
        // converter's string.
        final String _tmp = __converters.fromFloatMap(params);
        _stmt.bindString(_argIndex, _tmp);
        _argIndex = 4;
        // A null error, or one the converter maps to null, clears the stored error to NULL.
        final String _tmp_1 = __converters.fromOneStepError(error);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        _argIndex = 5;
        if (resultState == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, resultState);
        }
        _argIndex = 6;
        // The id goes last because the WHERE id = ? placeholder follows the five SET placeholders.
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateMotionMeasurementAnalysis.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every measurement in one transaction, including rows with no uploadTime yet. The
  // number of rows removed is not returned.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @NonNull
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the outer finally, so a failed delete
        // still returns the statement for reuse.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets the metadata column to the given text and returns the number of rows changed. The text is
  // bound as it is, not passed through fromMeasurementMetadata, so it must be in the form
  // toMeasurementMetadata reads. If that converter turns it into null, every later read that
  // reaches this row throws IllegalStateException.
  @Override
  public Object updateMetadata(final String uuid, final String metadata,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @NonNull
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMetadata.acquire();
        int _argIndex = 1;
        // Bound with bindString and no null branch, so metadata is expected to be non-null.
        _stmt.bindString(_argIndex, metadata);
        _argIndex = 2;
        _stmt.bindString(_argIndex, uuid);
        try {
          __db.beginTransaction();
          try {
            // The int count from executeUpdateDelete is boxed to fit the Integer result of the
            // suspend call.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateMetadata.release(_stmt);
        }
      }
    }, $completion);
  }

  // Blocking delete of one row by id on the caller's thread; returns the number of rows removed, 0
  // when the id is unknown.
  @Override
  public int deleteMotionMeasurement(final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMotionMeasurement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, uuid);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMotionMeasurement.release(_stmt);
    }
  }

  // Reads every row, ordered by timestamp ascending, and decodes each into an entity. The cursor
  // is read fully before the method returns, so the list is a snapshot. Rows with equal timestamps
  // come out in whatever order SQLite produces.
  @Override
  public List<DataBaseMotionMeasurement> getMotionMeasurements() {
    final String _sql = "SELECT * FROM motion_measurement ORDER BY timestamp";
    // Declared with zero arguments because the SQL has no placeholders; the pooled query object is
    // returned in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument skips copying the cursor into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException, so a column renamed in the entity but not in the table fails
      // here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      // getCount() sizes the list to the row count up front; an empty table gives an empty list,
      // never null.
      final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseMotionMeasurement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        // getString yields null for a NULL cell, and that value goes to toMap without a check.
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        // metadata is tested with isNull first, so a NULL cell reaches the converter as null.
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        // A null decoded metadata throws IllegalStateException and aborts the whole read, not just
        // this row; the finally block still closes the cursor and releases the query.
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        // parameterArrays is decoded with toParameterArrays. As with metadata, a null result ends
        // the read with IllegalStateException.
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        // uploadTime and analysisTime keep NULL as a Java null; calling getLong alone on a NULL
        // cell would yield 0.
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        // The error stays nullable all the way through; no exception is thrown when the converter
        // returns null.
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        // The same isNull test keeps NULL distinct from 0 for resultState, which matters to the
        // ByActivityType filters.
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        // Arguments follow the entity constructor's order, which matches the column order used by
        // the INSERT.
        _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on the IllegalStateException paths, so neither the cursor nor the
      // pooled query is left open.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with startTime <= timestamp < endTime, oldest first, at most limit of them. Any
  // of the three may be null to drop that condition. Example: startTime 100, endTime null and
  // limit 2 over timestamps 50, 100, 150 and 200 returns the rows at 100 and 150.
  @Override
  public List<DataBaseMotionMeasurement> getMotionMeasurementsASC(final Long startTime,
      final Long endTime, final Integer limit) {
    // Each optional value appears twice, once in the IS NULL test and once in the comparison, so
    // three parameters fill six placeholders. With a null limit, the CASE picks the table's total
    // row count, which is never below the number of matching rows, so no match is cut off.
    final String _sql = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) ORDER BY timestamp ASC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END";
    // The 6 must equal the number of ? markers in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    // Indexes 1 and 2 both carry startTime. Binding NULL at 1 makes the first condition true
    // whatever sits at 2.
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    // Indexes 3 and 4 carry endTime. The comparison is strict, so a row exactly at endTime is
    // excluded here and falls into a following window that starts at that value.
    _argIndex = 3;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    _argIndex = 4;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    // Indexes 5 and 6 carry limit. A limit of 0 returns no rows, and SQLite treats a negative
    // limit as no upper bound.
    _argIndex = 5;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 6;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      // An empty window yields an empty list; each row is then decoded exactly as in
      // getMotionMeasurements.
      final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseMotionMeasurement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        // Here too, one metadata value that decodes to null fails the whole call rather than being
        // skipped.
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same window and limit rules as getMotionMeasurementsASC, but newest first, so a limit keeps
  // the most recent rows. Example: timestamps 50, 100, 150 and 200 with no bounds and limit 2 give
  // 200, then 150.
  @Override
  public List<DataBaseMotionMeasurement> getMotionMeasurementsDSC(final Long startTime,
      final Long endTime, final Integer limit) {
    // Only the ORDER BY direction differs from the ASC query. The placeholder layout is identical,
    // which is why the binding below matches it index for index.
    final String _sql = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) ORDER BY timestamp DESC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END";
    // Six placeholders, two each for startTime, endTime and limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    _argIndex = 4;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    _argIndex = 5;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 6;
    // Binding NULL at both limit slots makes the CASE fall back to the full table count.
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      // A window with no matching rows gives an empty list.
      final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseMotionMeasurement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        // An undecodable metadata value aborts the newest-first read the same way, with the cursor
        // closed by the finally block.
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        // error may end up null on the entity without affecting the other rows.
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Newest-first query with the same time window and limit, plus an optional type match and a
  // filter that drops rows whose resultState is 0. Rows with NULL resultState are kept. Example:
  // rows (type walk, resultState 0), (walk, NULL) and (run, 1) with activityType walk return only
  // the second.
  @Override
  public List<DataBaseMotionMeasurement> getMotionMeasurementsDSCByActivityType(final Long startTime,
      final Long endTime, final Integer limit, final String activityType) {
    // The explicit resultState IS NULL test is needed because NULL != 0 evaluates to NULL, which
    // WHERE treats as false; without it, rows with no result state would drop out. The LIMIT
    // fallback counts the whole table, not only the filtered rows, which is still at least as many
    // as the filtered count.
    final String _sql = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) AND (? IS NULL OR type = ?) AND (resultState IS NULL OR resultState != 0) ORDER BY timestamp DESC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END";
    // Eight placeholders: two each for startTime, endTime, activityType and limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    _argIndex = 4;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    // activityType fills 5 and 6, between the time bounds and the limit, matching where the type
    // test sits in the WHERE clause. A null type drops the match and returns every type.
    _argIndex = 5;
    if (activityType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityType);
    }
    _argIndex = 6;
    if (activityType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityType);
    }
    // limit sits at 7 and 8 here, not at 5 and 6 as in the queries without a type filter.
    _argIndex = 7;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 8;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      // Rows are decoded exactly as in the unfiltered queries; the filters only change which rows
      // reach this loop.
      final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseMotionMeasurement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        // A row that passes the filters but has undecodable metadata still aborts the whole call.
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Oldest-first counterpart of getMotionMeasurementsDSCByActivityType with the same filters, so a
  // limit here keeps the earliest matching rows.
  @Override
  public List<DataBaseMotionMeasurement> getMotionMeasurementsASCByActivityType(final Long startTime,
      final Long endTime, final Integer limit, final String activityType) {
    // Differs from the newest-first by-type SQL only in ORDER BY ASC; the same eight-placeholder
    // layout applies.
    final String _sql = "SELECT * FROM motion_measurement WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp < ?) AND (? IS NULL OR type = ?) AND (resultState IS NULL OR resultState != 0) ORDER BY timestamp ASC LIMIT CASE WHEN ? IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE ? END";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    _argIndex = 4;
    if (endTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, endTime);
    }
    // Type is bound with bindString because the column holds text; the comparison is an equality
    // test on the stored type.
    _argIndex = 5;
    if (activityType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityType);
    }
    _argIndex = 6;
    if (activityType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityType);
    }
    _argIndex = 7;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 8;
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      // Capacity comes from the filtered cursor, so it reflects the rows left after the limit.
      final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseMotionMeasurement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose uploadTime is NULL, oldest first. updateUpload, or
  // updateMotionMeasurementAnalysis with a non-null uploadTime, removes a row from this set.
  // Inserting an entity with a null uploadTime adds one.
  @Override
  public List<DataBaseMotionMeasurement> getPendingUploads() {
    final String _sql = "SELECT * FROM motion_measurement WHERE uploadTime IS NULL ORDER BY timestamp";
    // No placeholders, so the pooled query is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      // No limit applies, so the list holds all pending rows at once.
      final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataBaseMotionMeasurement _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        // One pending row with unreadable metadata makes the whole pending list unavailable.
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        // The stored error travels with pending rows, so callers see both upload and analysis
        // state in one object.
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by id and returns it decoded, or null when no row matches. Only the first
  // cursor row is read, so any further rows with the same id are ignored.
  @Override
  public DataBaseMotionMeasurement getMotionMeasurement(final String uuid) {
    final String _sql = "SELECT * FROM motion_measurement WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound with bindString and no null branch, so a null uuid is not turned into SQL
    // NULL here.
    _statement.bindString(_argIndex, uuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
      final DataBaseMotionMeasurement _result;
      // moveToFirst returns false for an empty result, which leads to the null return below rather
      // than an exception.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Map<String, Object> _tmpCustomMetadata;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCustomMetadata);
        _tmpCustomMetadata = __converters.toMap(_tmp);
        final OSTMeasurementMetadata _tmpMetadata;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfMetadata);
        }
        // A found row with unreadable metadata throws instead of returning null, so callers can
        // tell it apart from a missing id.
        final OSTMeasurementMetadata _tmp_2 = __converters.toMeasurementMetadata(_tmp_1);
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
        } else {
          _tmpMetadata = _tmp_2;
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfParams);
        _tmpParams = __converters.toFloatMap(_tmp_3);
        final Map<String, List<Float>> _tmpParameterArrays;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfParameterArrays);
        final Map<String, List<Float>> _tmp_5 = __converters.toParameterArrays(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
        } else {
          _tmpParameterArrays = _tmp_5;
        }
        final Long _tmpUploadTime;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmpUploadTime = null;
        } else {
          _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        final Long _tmpAnalysisTime;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmpAnalysisTime = null;
        } else {
          _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        final OSTMeasurementError _tmpError;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfError);
        }
        _tmpError = __converters.toOneStepError(_tmp_6);
        final Integer _tmpResultState;
        if (_cursor.isNull(_cursorIndexOfResultState)) {
          _tmpResultState = null;
        } else {
          _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
        }
        _result = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a Flow that emits the rows whose timestamp lies between the two dates, both ends
  // included, oldest first. It emits again whenever Room sees a write to motion_measurement.
  // Unlike the windowed queries, the upper bound is inclusive, so a row exactly at the second
  // date's timestamp belongs to the result.
  @Override
  public Flow<List<DataBaseMotionMeasurement>> getWalkByDate(final Date first, final Date second) {
    // BETWEEN needs first <= second. With the dates reversed, for example 500 and 100, no row
    // satisfies both timestamp >= 500 and timestamp <= 100, so every emission is an empty list.
    final String _sql = "SELECT * FROM motion_measurement WHERE timestamp between ? and ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Dates pass through the same dateToTimestamp converter as in updateUpload. If it yields null,
    // NULL is bound, and BETWEEN with NULL matches no row.
    final Long _tmp = __converters.dateToTimestamp(first);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1 = __converters.dateToTimestamp(second);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // With the false flag, each re-query runs outside a transaction. The table array tells the
    // invalidation tracker which table's changes trigger a new emission. The statement is bound
    // once above, so every emission uses the same two dates.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"motion_measurement"}, new Callable<List<DataBaseMotionMeasurement>>() {
      @NonNull
      @Override
      public List<DataBaseMotionMeasurement> call() throws Exception {
        // Runs each time the flow queries, on the executor Room uses for flow queries rather than
        // on the collector's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCustomMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "customMetadata");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
          final int _cursorIndexOfParameterArrays = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterArrays");
          final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
          final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfResultState = CursorUtil.getColumnIndexOrThrow(_cursor, "resultState");
          // Each emission is a new list; a range with no rows emits an empty list rather than
          // completing the flow.
          final List<DataBaseMotionMeasurement> _result = new ArrayList<DataBaseMotionMeasurement>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DataBaseMotionMeasurement _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final Map<String, Object> _tmpCustomMetadata;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCustomMetadata);
            _tmpCustomMetadata = __converters.toMap(_tmp_2);
            final OSTMeasurementMetadata _tmpMetadata;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfMetadata);
            }
            // A metadata value that decodes to null throws inside the query, and the exception
            // reaches the flow's collector.
            final OSTMeasurementMetadata _tmp_4 = __converters.toMeasurementMetadata(_tmp_3);
            if (_tmp_4 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.motionLab.OSTMeasurementMetadata', but it was NULL.");
            } else {
              _tmpMetadata = _tmp_4;
            }
            final Map<String, Float> _tmpParams;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfParams);
            _tmpParams = __converters.toFloatMap(_tmp_5);
            final Map<String, List<Float>> _tmpParameterArrays;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfParameterArrays);
            final Map<String, List<Float>> _tmp_7 = __converters.toParameterArrays(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Map<java.lang.String, java.util.List<java.lang.Float>>', but it was NULL.");
            } else {
              _tmpParameterArrays = _tmp_7;
            }
            final Long _tmpUploadTime;
            if (_cursor.isNull(_cursorIndexOfUploadTime)) {
              _tmpUploadTime = null;
            } else {
              _tmpUploadTime = _cursor.getLong(_cursorIndexOfUploadTime);
            }
            final Long _tmpAnalysisTime;
            if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
              _tmpAnalysisTime = null;
            } else {
              _tmpAnalysisTime = _cursor.getLong(_cursorIndexOfAnalysisTime);
            }
            final OSTMeasurementError _tmpError;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfError)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfError);
            }
            // As in the other reads, a null error is kept as null.
            _tmpError = __converters.toOneStepError(_tmp_8);
            final Integer _tmpResultState;
            if (_cursor.isNull(_cursorIndexOfResultState)) {
              _tmpResultState = null;
            } else {
              _tmpResultState = _cursor.getInt(_cursorIndexOfResultState);
            }
            _item = new DataBaseMotionMeasurement(_tmpId,_tmpTimestamp,_tmpType,_tmpCustomMetadata,_tmpMetadata,_tmpParams,_tmpParameterArrays,_tmpUploadTime,_tmpAnalysisTime,_tmpError,_tmpResultState);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing here frees each run's cursor even when decoding throws.
          _cursor.close();
        }
      }

      // The query is re-run on every table change, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list, so no converter instance has to be supplied to the database builder for
  // this DAO; the Converters used here are created in the field above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
