/*
 * Reads and writes walking bouts in the step_data table through Room, where each row holds a
 * timestamp, a duration, a step count and a synced flag. Rows are addressed by their timestamp
 * column. Writes mark rows synced, delete old or single rows, or wipe the table. Reads cover
 * unsynced rows, time ranges, step totals, and hourly or daily sums bucketed with an SQLite
 * strftime pattern over local time. All suspending writes run inside a transaction. Range queries
 * treat the timestamp as milliseconds and bind both bounds inclusively. getStepsData instead
 * returns a Flow that runs its query again whenever step_data changes.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout;
import co.quaneno.android.core.internal.data.datasources.local.room.entities.WalkingBoutWithDay;
import co.quaneno.android.core.internal.data.domain.DailyStepCount;
import co.quaneno.android.core.internal.data.domain.HourlyStepCount;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StepDataDao_Impl implements StepDataDao {
  // Every statement, transaction and query in this class runs against this database handle.
  private final RoomDatabase __db;

  // Upsert adapter. INSERT OR REPLACE overwrites a stored row that collides on a unique key
  // instead of failing.
  private final EntityInsertionAdapter<DatabaseWalkingBout> __insertionAdapterOfDatabaseWalkingBout;

  // The fixed-SQL statements below are each created once and reused. Every use must acquire the
  // statement, bind it, then release it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncState;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllStepsAsSynced;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldStepData;

  private final SharedSQLiteStatement __preparedStmtOfRemoveStepData;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public StepDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseWalkingBout = new EntityInsertionAdapter<DatabaseWalkingBout>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `step_data` (`timestamp`,`duration`,`steps`,`synced`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseWalkingBout entity) {
        statement.bindLong(1, entity.getTimestamp());
        statement.bindLong(2, entity.getDuration());
        statement.bindLong(3, entity.getSteps());
        // The boolean synced flag is stored as integer 1 or 0, the same values the UPDATE and
        // WHERE clauses below test against.
        final int _tmp = entity.getSynced() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfUpdateSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Marks only the rows whose timestamp equals the bound value; the resulting change count
        // is returned by updateSyncState.
        final String _query = "UPDATE step_data SET synced = 1 WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllStepsAsSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The synced = 0 filter makes the returned count equal the number of rows newly flipped.
        // Rows already synced are left out, so a second call returns 0.
        final String _query = "UPDATE step_data SET synced = 1 WHERE synced = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldStepData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A strict less-than: a row whose timestamp equals the cutoff is kept.
        final String _query = "DELETE FROM step_data WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveStepData = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes the rows whose timestamp exactly equals the given value.
        final String _query = "DELETE FROM step_data WHERE timestamp == ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM step_data";
        return _query;
      }
    };
  }

  @Override
  public Object insertStepData(final DatabaseWalkingBout stepData,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The insert runs in its own transaction, so a failed insert leaves no partial row.
        __db.beginTransaction();
        try {
          // Returns the SQLite row id of the inserted or replacing row.
          final Long _result = __insertionAdapterOfDatabaseWalkingBout.insertAndReturnId(stepData);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getWalkingBoutsGroupedByDay(final long startTime, final long endTime,
      final String format,
      final Continuation<? super Map<String, ? extends List<DatabaseWalkingBout>>> $completion) {
    // Delegates to the interface's default implementation, wrapped in withTransaction. Every query
    // that implementation makes then sees one consistent state of the table, and no write can slip
    // in between them.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> StepDataDao.DefaultImpls.getWalkingBoutsGroupedByDay(StepDataDao_Impl.this, startTime, endTime, format, __cont), $completion);
  }

  @Override
  public Object updateSyncState(final long timeStamp,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncState.acquire();
        int _argIndex = 1;
        // The timestamp is bound before the transaction starts. The finally block below still
        // releases the statement if anything after acquire throws.
        _stmt.bindLong(_argIndex, timeStamp);
        try {
          __db.beginTransaction();
          try {
            // The value is the number of rows changed: 0 when no row has that timestamp.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSyncState.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markAllStepsAsSynced(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllStepsAsSynced.acquire();
        try {
          __db.beginTransaction();
          try {
            // The value is the number of rows flipped from 0 to 1 by this call.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAllStepsAsSynced.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOldStepData(final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldStepData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded; the caller only gets Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteOldStepData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeStepData(final long timestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveStepData.acquire();
        int _argIndex = 1;
        // The bound value must match a stored timestamp exactly. Otherwise nothing is deleted and
        // no error is raised.
        _stmt.bindLong(_argIndex, timestamp);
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
          __preparedStmtOfRemoveStepData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Deletes every row in one statement. The transaction makes the wipe all-or-nothing.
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
  public Object getUnsyncedSteps(
      final Continuation<? super List<DatabaseWalkingBout>> $completion) {
    // The rows come back in no guaranteed order, because the SQL has no ORDER BY.
    final String _sql = "SELECT * FROM step_data WHERE synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read runs without opening a transaction. The pooled query is
    // released in the finally block inside call, because it was acquired outside.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseWalkingBout>>() {
      @Override
      @NonNull
      public List<DatabaseWalkingBout> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final List<DatabaseWalkingBout> _result = new ArrayList<DatabaseWalkingBout>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseWalkingBout _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final boolean _tmpSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            // Any nonzero stored value reads back as true, matching the 1/0 encoding used on
            // insert.
            _tmpSynced = _tmp != 0;
            _item = new DatabaseWalkingBout(_tmpTimestamp,_tmpDuration,_tmpSteps,_tmpSynced);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<DatabaseWalkingBout>> getStepsData() {
    final String _sql = "SELECT * FROM step_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the step_data table. Each change to that table runs call again and emits a
    // fresh full list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"step_data"}, new Callable<List<DatabaseWalkingBout>>() {
      @Override
      @NonNull
      public List<DatabaseWalkingBout> call() throws Exception {
        // The statement is not released here, unlike the one-shot queries, because the same bound
        // query is reused on every emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final List<DatabaseWalkingBout> _result = new ArrayList<DatabaseWalkingBout>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseWalkingBout _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final boolean _tmpSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp != 0;
            _item = new DatabaseWalkingBout(_tmpTimestamp,_tmpDuration,_tmpSteps,_tmpSynced);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is given back only when the callable is finalized, once the Flow no
      // longer holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getStepsInRange(final long startTime, final long endTime,
      final Continuation<? super List<DatabaseWalkingBout>> $completion) {
    // BETWEEN includes both ends. With startTime 1000 and endTime 2000, rows stamped 1000 and 2000
    // are returned, in oldest-first order.
    final String _sql = "SELECT * FROM step_data WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseWalkingBout>>() {
      @Override
      @NonNull
      public List<DatabaseWalkingBout> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final List<DatabaseWalkingBout> _result = new ArrayList<DatabaseWalkingBout>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseWalkingBout _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final boolean _tmpSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp != 0;
            _item = new DatabaseWalkingBout(_tmpTimestamp,_tmpDuration,_tmpSteps,_tmpSynced);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getTotalStepsInRange(final long startTime, final long endTime,
      final Continuation<? super Integer> $completion) {
    // Sums steps over the inclusive range. SQL SUM gives NULL when no row matches, so an empty
    // range returns null, not 0.
    final String _sql = "SELECT SUM(steps) FROM step_data WHERE timestamp BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate query yields one row even when nothing matches. The else branch only
          // guards against a cursor with no rows at all.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Keeps the NULL from an empty SUM as a Java null instead of letting getInt read it as
            // 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getHourlySteps(final long startTime, final long endTime, final String format,
      final Continuation<? super List<HourlyStepCount>> $completion) {
    // Converts each millisecond timestamp to seconds, shifts it to local time, and formats it with
    // the caller's strftime pattern. Rows are grouped by that formatted text. With pattern %H,
    // bouts at 10:05 and 10:40 local time fall in bucket 10, and their steps are summed. Ordering
    // is by that text, so buckets come out chronological only when the pattern sorts that way as
    // text.
    final String _sql = "\n"
            + "        SELECT strftime(?, datetime(timestamp / 1000, 'unixepoch', 'localtime')) AS hour, SUM(steps) AS totalSteps\n"
            + "        FROM step_data\n"
            + "        WHERE timestamp BETWEEN ? AND ?\n"
            + "        GROUP BY hour\n"
            + "        ORDER BY hour ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null pattern is bound as SQL NULL rather than passed to bindString.
    if (format == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, format);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<HourlyStepCount>>() {
      @Override
      @NonNull
      public List<HourlyStepCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by their fixed position in the SELECT (bucket first, sum second), so
          // reordering the SELECT list breaks this mapping.
          final int _cursorIndexOfHour = 0;
          final int _cursorIndexOfTotalSteps = 1;
          final List<HourlyStepCount> _result = new ArrayList<HourlyStepCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HourlyStepCount _item;
            final String _tmpHour;
            if (_cursor.isNull(_cursorIndexOfHour)) {
              _tmpHour = null;
            } else {
              _tmpHour = _cursor.getString(_cursorIndexOfHour);
            }
            final int _tmpTotalSteps;
            // Each group holds at least one row, so its SUM is never NULL here and can be read as
            // an int.
            _tmpTotalSteps = _cursor.getInt(_cursorIndexOfTotalSteps);
            _item = new HourlyStepCount(_tmpHour,_tmpTotalSteps);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDailySteps(final long startTime, final long endTime, final String format,
      final Continuation<? super List<DailyStepCount>> $completion) {
    // Works like the hourly query, but names the bucket day. The day's span is set entirely by the
    // pattern bound to the first placeholder, so a pattern such as %Y-%m-%d gives one bucket per
    // local calendar date.
    final String _sql = "\n"
            + "        SELECT strftime(?, datetime(timestamp / 1000, 'unixepoch', 'localtime')) AS day, SUM(steps) AS totalSteps\n"
            + "        FROM step_data\n"
            + "        WHERE timestamp BETWEEN ? AND ?\n"
            + "        GROUP BY day\n"
            + "        ORDER BY day ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (format == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, format);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyStepCount>>() {
      @Override
      @NonNull
      public List<DailyStepCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDay = 0;
          final int _cursorIndexOfTotalSteps = 1;
          final List<DailyStepCount> _result = new ArrayList<DailyStepCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailyStepCount _item;
            final String _tmpDay;
            if (_cursor.isNull(_cursorIndexOfDay)) {
              _tmpDay = null;
            } else {
              _tmpDay = _cursor.getString(_cursorIndexOfDay);
            }
            final int _tmpTotalSteps;
            _tmpTotalSteps = _cursor.getInt(_cursorIndexOfTotalSteps);
            _item = new DailyStepCount(_tmpDay,_tmpTotalSteps);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getWalkingBoutsWithDay(final long startTime, final long endTime,
      final String format, final Continuation<? super List<WalkingBoutWithDay>> $completion) {
    // Returns every bout in the inclusive range, newest first, each labelled with its formatted
    // local day. COALESCE turns a NULL day into an empty string, so the day column never comes
    // back NULL from SQL.
    final String _sql = "\n"
            + "    SELECT \n"
            + "        COALESCE(strftime(?, datetime(timestamp / 1000, 'unixepoch', 'localtime')), '') AS day,\n"
            + "        timestamp,\n"
            + "        duration,\n"
            + "        steps,\n"
            + "        synced\n"
            + "    FROM step_data\n"
            + "    WHERE timestamp BETWEEN ? AND ?\n"
            + "    ORDER BY timestamp DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (format == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, format);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WalkingBoutWithDay>>() {
      @Override
      @NonNull
      public List<WalkingBoutWithDay> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The five columns are read by position in SELECT order: day, then timestamp, duration,
          // steps and synced. Changing that order breaks the mapping.
          final int _cursorIndexOfDay = 0;
          final int _cursorIndexOfTimestamp = 1;
          final int _cursorIndexOfDuration = 2;
          final int _cursorIndexOfSteps = 3;
          final int _cursorIndexOfSynced = 4;
          final List<WalkingBoutWithDay> _result = new ArrayList<WalkingBoutWithDay>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WalkingBoutWithDay _item;
            final String _tmpDay;
            if (_cursor.isNull(_cursorIndexOfDay)) {
              _tmpDay = null;
            } else {
              _tmpDay = _cursor.getString(_cursorIndexOfDay);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final int _tmpSteps;
            _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            final boolean _tmpSynced;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp != 0;
            _item = new WalkingBoutWithDay(_tmpDay,_tmpTimestamp,_tmpDuration,_tmpSteps,_tmpSynced);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object markStepsAsSynced(final List<Long> timestamps,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The IN list gets one ? per timestamp. With three timestamps the SQL ends in IN (?,?,?),
        // so a new statement is compiled on each call instead of a shared one.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE step_data SET synced = 1 WHERE timestamp IN (");
        final int _inputSize = timestamps.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : timestamps) {
          // A null element binds NULL, which matches no row, because comparing to NULL with IN is
          // never true.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The statement is built and bound first, and only then is the transaction opened, so only
        // the update itself runs inside it.
        __db.beginTransaction();
        try {
          // Returns how many rows matched the listed timestamps. Rows that were already synced are
          // counted too.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // An empty list: this class needs no type converter classes supplied from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
