/*
 * Reads and writes rows of the analyzed_bg_sample table through a RoomDatabase. Writes go through
 * one reusable insertion adapter that turns the metadata object and the float map into strings
 * with Converters, and every read turns those strings back with the matching converter, so each
 * converter pair must stay inverse. The insert and the single-row delete block the caller and run
 * in their own transactions. clearAll suspends and runs on Room's coroutine executor. The five
 * list queries differ only in their WHERE, ORDER BY and LIMIT clauses, and all of them, plus
 * getSample, build each row with the same column-to-constructor mapping.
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
import co.quaneno.android.core.external.models.measurement.OSTBackgroundMetadata;
import co.quaneno.android.core.internal.data.datasources.local.room.converters.Converters;
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseAnalyzedBgSample;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Float;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyzedBgSampleDao_Impl implements AnalyzedBgSampleDao {
  // Database behind every statement and query here; every transaction below begins and ends on it,
  // and every cursor is opened through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertSample call, so the INSERT is compiled
  // on first use and not once per row.
  private final EntityInsertionAdapter<DatabaseAnalyzedBgSample> __insertionAdapterOfDatabaseAnalyzedBgSample;

  // Single Converters instance used for both binding and reading. It is built here, which fits
  // getRequiredConverters returning an empty list: the database builder has no converter to supply
  // for this DAO.
  private final Converters __converters = new Converters();

  // Cached DELETE statements. Each acquire below is paired with a release in a finally block so
  // the cached compiled statement can be handed out again to the next caller.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSample;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Only wires up the statements. Each SharedSQLiteStatement compiles its SQL lazily on first
  // acquire, so nothing touches the database until a method runs.
  public AnalyzedBgSampleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseAnalyzedBgSample = new EntityInsertionAdapter<DatabaseAnalyzedBgSample>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a new row that collides with an existing one on a unique or primary key
        // replaces it. Inserting twice with the same key leaves one row holding the second call's
        // values instead of failing.
        return "INSERT OR REPLACE INTO `analyzed_bg_sample` (`timestamp`,`metadata`,`dateLocal`,`params`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseAnalyzedBgSample entity) {
        // timestamp is bound with no null check, so this column is never written as NULL by this
        // adapter.
        statement.bindLong(1, entity.getTimestamp());
        // Metadata is stored as text produced by the converter. A null result becomes SQL NULL,
        // and the read methods later hand that NULL back to toBgMeasurementMetadata as a null
        // string.
        final String _tmp = __converters.fromBgMeasurementMetadata(entity.getMetadata());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // dateLocal is stored exactly as given; a null value is kept as NULL instead of being
        // converted.
        if (entity.getDateLocal() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDateLocal());
        }
        // The whole float map is flattened into one text column. Whatever string fromFloatMap
        // produces must be readable by toFloatMap, or params come back wrong on every read.
        final String _tmp_1 = __converters.fromFloatMap(entity.getParams());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteSample = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // deleteSample binds its argument as text. A null argument makes the condition timestamp =
        // NULL, which matches no row in SQL, so nothing is deleted.
        final String _query = "DELETE FROM analyzed_bg_sample WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No condition, so every row of the table is removed in one statement.
        final String _query = "DELETE FROM analyzed_bg_sample";
        return _query;
      }
    };
  }

  @Override
  public void insertSample(final DatabaseAnalyzedBgSample sample) {
    // Room's check for blocking calls: it throws when this runs from a coroutine context that
    // inherited a suspending transaction but is not on that transaction's thread.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the row back. The transaction is ended even on failure.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDatabaseAnalyzedBgSample.insert(sample);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSample(final String timestamp) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding. Because it is reused across calls, binding
    // here overwrites whatever value the previous call left in slot 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSample.acquire();
    int _argIndex = 1;
    if (timestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timestamp);
    }
    // The outer finally releases the statement even if the delete or the transaction throws.
    // Without the release, later calls could not reuse the cached statement.
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is dropped, so callers cannot tell whether any row matched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSample.release(_stmt);
    }
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // true runs the callable on Room's transaction executor. The calling coroutine suspends until
    // the delete commits or fails, then resumes with Unit or the thrown exception.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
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

  @Override
  public List<DatabaseAnalyzedBgSample> getSamples() {
    // Oldest timestamp first. There is no filter or limit, so the whole table is loaded into
    // memory in one list.
    final String _sql = "SELECT * FROM analyzed_bg_sample ORDER BY timestamp";
    // Pooled query object with zero bind slots. It must not be used after release, which happens
    // in the finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly instead of being copied first; null passes no
    // cancellation signal, so the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop. A missing column throws here,
      // before any row is built.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      // getCount presizes the list. An empty table yields an empty list, never null.
      final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseAnalyzedBgSample _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final OSTBackgroundMetadata _tmpMetadata;
        final String _tmp;
        // A NULL metadata column is passed to the converter as null, and whatever the converter
        // returns goes straight into the entity.
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _tmpMetadata = __converters.toBgMeasurementMetadata(_tmp);
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        _tmpParams = __converters.toFloatMap(_tmp_1);
        // The constructor arguments follow the order timestamp, metadata, dateLocal, params, which
        // matches the column order the insert writes.
        _item = new DatabaseAnalyzedBgSample(_tmpTimestamp,_tmpMetadata,_tmpDateLocal,_tmpParams);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool. Both steps run even if
      // a converter throws partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DatabaseAnalyzedBgSample> getFilteredSamplesWithLimitAsc(final Long startTime,
      final Long endTime, final int limit) {
    // Each bound is written as "? IS NULL OR …", so it needs two placeholders, and a null bound
    // makes its clause true for every row. Example: with timestamps 50, 100, 150, 200 and 250,
    // startTime 100, endTime null and limit 3 give 100, 150, 200. Both bounds are inclusive.
    final String _sql = "\n"
            + "    SELECT * FROM analyzed_bg_sample \n"
            + "    WHERE (? IS NULL OR timestamp >= ?)\n"
            + "    AND (? IS NULL OR timestamp <= ?)\n"
            + "    ORDER BY timestamp ASC\n"
            + "    LIMIT ?\n";
    // Five slots, filled in the order the placeholders appear: start, start, end, end, limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Slots 1 and 2 both carry startTime: one feeds the IS NULL test and the other the comparison.
    // If the two slots get different values, the filter no longer means "no lower bound when
    // null".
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
    // Slots 3 and 4 pair up the same way for endTime.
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
    // The limit is always bound. In SQLite a LIMIT of 0 returns no rows, and a negative LIMIT
    // returns every matching row.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseAnalyzedBgSample _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final OSTBackgroundMetadata _tmpMetadata;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _tmpMetadata = __converters.toBgMeasurementMetadata(_tmp);
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        _tmpParams = __converters.toFloatMap(_tmp_1);
        _item = new DatabaseAnalyzedBgSample(_tmpTimestamp,_tmpMetadata,_tmpDateLocal,_tmpParams);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DatabaseAnalyzedBgSample> getFilteredSamplesWithLimitDesc(final Long startTime,
      final Long endTime, final int limit) {
    // Same filter as the ascending form, but DESC with LIMIT keeps the newest matching rows. With
    // timestamps 50, 100, 150, 200 and 250, startTime null, endTime 200 and limit 2, the result is
    // 200, 150.
    final String _sql = "\n"
            + "    SELECT * FROM analyzed_bg_sample \n"
            + "    WHERE (? IS NULL OR timestamp >= ?)\n"
            + "    AND (? IS NULL OR timestamp <= ?)\n"
            + "    ORDER BY timestamp DESC\n"
            + "    LIMIT ?\n";
    // Same five-slot binding order as getFilteredSamplesWithLimitAsc.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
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
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseAnalyzedBgSample _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final OSTBackgroundMetadata _tmpMetadata;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _tmpMetadata = __converters.toBgMeasurementMetadata(_tmp);
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        _tmpParams = __converters.toFloatMap(_tmp_1);
        _item = new DatabaseAnalyzedBgSample(_tmpTimestamp,_tmpMetadata,_tmpDateLocal,_tmpParams);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DatabaseAnalyzedBgSample> getFilteredSamplesNoLimitAsc(final Long startTime,
      final Long endTime) {
    // No LIMIT placeholder, so only four slots are acquired. When both bounds are null, every row
    // comes back in ascending order.
    final String _sql = "\n"
            + "        SELECT * FROM analyzed_bg_sample \n"
            + "        WHERE (? IS NULL OR timestamp >= ?)\n"
            + "        AND (? IS NULL OR timestamp <= ?)\n"
            + "        ORDER BY timestamp ASC\n"
            + "    ";
    // Four slots: start, start, end, end, paired exactly as in the limited queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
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
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseAnalyzedBgSample _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final OSTBackgroundMetadata _tmpMetadata;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _tmpMetadata = __converters.toBgMeasurementMetadata(_tmp);
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        _tmpParams = __converters.toFloatMap(_tmp_1);
        _item = new DatabaseAnalyzedBgSample(_tmpTimestamp,_tmpMetadata,_tmpDateLocal,_tmpParams);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DatabaseAnalyzedBgSample> getFilteredSamplesNoLimitDesc(final Long startTime,
      final Long endTime) {
    // Descending counterpart of getFilteredSamplesNoLimitAsc, newest first, with the same
    // inclusive and null-tolerant bounds.
    final String _sql = "\n"
            + "        SELECT * FROM analyzed_bg_sample \n"
            + "        WHERE (? IS NULL OR timestamp >= ?)\n"
            + "        AND (? IS NULL OR timestamp <= ?)\n"
            + "        ORDER BY timestamp DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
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
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseAnalyzedBgSample _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final OSTBackgroundMetadata _tmpMetadata;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _tmpMetadata = __converters.toBgMeasurementMetadata(_tmp);
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        _tmpParams = __converters.toFloatMap(_tmp_1);
        _item = new DatabaseAnalyzedBgSample(_tmpTimestamp,_tmpMetadata,_tmpDateLocal,_tmpParams);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DatabaseAnalyzedBgSample getSample(final String timestamp) {
    // The key arrives as a String and is bound as text. A null key matches no row, so the method
    // returns null.
    final String _sql = "SELECT * FROM analyzed_bg_sample WHERE timestamp = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (timestamp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timestamp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final DatabaseAnalyzedBgSample _result;
      // Only the first row is read. An empty cursor gives null instead of an exception.
      if (_cursor.moveToFirst()) {
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final OSTBackgroundMetadata _tmpMetadata;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMetadata);
        }
        _tmpMetadata = __converters.toBgMeasurementMetadata(_tmp);
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final Map<String, Float> _tmpParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        _tmpParams = __converters.toFloatMap(_tmp_1);
        _result = new DatabaseAnalyzedBgSample(_tmpTimestamp,_tmpMetadata,_tmpDateLocal,_tmpParams);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty list: no converter instance has to be provided to the database builder for this DAO.
    return Collections.emptyList();
  }
}
