/*
 * Reads and writes rows of the bg_sample table, addressed by uuid, through a RoomDatabase. The two
 * Date fields are stored as Long values through Converters and turned back into Date on every
 * read, so dateToTimestamp and fromTimestamp must stay inverse. Inserting and clearing suspend and
 * run on Room's coroutine executor. Deleting by uuid and the two one-shot reads block the caller.
 * getSamplesFlow re-runs its query whenever Room reports that bg_sample changed. Every read builds
 * rows with one shared nine-column mapping, and both list reads put the newest timestamp first.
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
import co.quaneno.android.core.internal.data.datasources.local.room.converters.Converters;
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseBgSample;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Float;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BgSampleDao_Impl implements BgSampleDao {
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insertSample call, so the INSERT is not
  // recompiled per row.
  private final EntityInsertionAdapter<DatabaseBgSample> __insertionAdapterOfDatabaseBgSample;

  // Converters instance shared by the binder and all readers; it is built here, which is why
  // getRequiredConverters is empty.
  private final Converters __converters = new Converters();

  // Cached DELETE statements. Each acquire below is released in a finally block so the compiled
  // statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSample;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public BgSampleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBgSample = new EntityInsertionAdapter<DatabaseBgSample>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The nine placeholders map to bind indices 1–9 in this column order. Adding or reordering
        // a column means changing both this list and the bind calls. OR REPLACE overwrites a row
        // that collides on a unique or primary key.
        return "INSERT OR REPLACE INTO `bg_sample` (`uuid`,`activityName`,`timestamp`,`seconds`,`pedometer`,`energy`,`trigger`,`dataPath`,`uploadTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseBgSample entity) {
        // Each nullable column binds NULL when its getter returns null. Only seconds, at index 4,
        // is bound without a null check.
        if (entity.getUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUuid());
        }
        if (entity.getActivityName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getActivityName());
        }
        // The Date is turned into a Long by the converter. A null result, such as for a missing
        // date, is written as NULL, and readers turn NULL back with fromTimestamp(null).
        final Long _tmp = __converters.dateToTimestamp(entity.getTimestamp());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        statement.bindLong(4, entity.getSeconds());
        if (entity.getPedometer() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getPedometer());
        }
        if (entity.getEnergy() == null) {
          statement.bindNull(6);
        } else {
          // Energy is bound as a double but read back with getFloat, so stored values come back at
          // float precision.
          statement.bindDouble(6, entity.getEnergy());
        }
        if (entity.getTrigger() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getTrigger());
        }
        if (entity.getDataPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDataPath());
        }
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getUploadTime());
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteSample = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A null uuid makes this uuid = NULL, which matches no row in SQL.
        final String _query = "DELETE FROM bg_sample WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM bg_sample";
        return _query;
      }
    };
  }

  @Override
  public Object insertSample(final DatabaseBgSample sample,
      final Continuation<? super Unit> $completion) {
    // true runs the insert on Room's transaction executor. The calling coroutine suspends until
    // the transaction ends, then resumes with Unit or the exception.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatabaseBgSample.insert(sample);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public int deleteSample(final String uuid) {
    // Room's blocking-call check: it throws when this runs from a coroutine context that inherited
    // a suspending transaction but is not on its thread.
    __db.assertNotSuspendingTransaction();
    // Acquired before binding; because the statement is reused, binding replaces the value left by
    // the previous call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSample.acquire();
    int _argIndex = 1;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    // The outer finally releases the statement even if the delete throws, so the cached statement
    // stays reusable.
    try {
      __db.beginTransaction();
      try {
        // Number of rows removed: 0 when no row has this uuid, including when uuid is null. The
        // count is returned after the transaction is marked successful.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSample.release(_stmt);
    }
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // Same suspending pattern as insertSample: one unconditional DELETE, committed on Room's
    // transaction executor.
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
  public Flow<List<DatabaseBgSample>> getSamplesFlow() {
    // Newest first. SQLite sorts NULL below every value, so rows with a NULL timestamp come last
    // under DESC.
    final String _sql = "SELECT * FROM bg_sample ORDER BY timestamp DESC";
    // Acquired once, outside the callable, and shared by every re-run of the flow. For that reason
    // it is not released in the callable's finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the query outside a transaction. The table array tells Room's invalidation
    // tracker to call call() again after each write to bg_sample, emitting a fresh list to
    // collectors.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"bg_sample"}, new Callable<List<DatabaseBgSample>>() {
      @Override
      @NonNull
      public List<DatabaseBgSample> call() throws Exception {
        // Each emission opens a new cursor on the same bound query object.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
          final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
          final int _cursorIndexOfEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "energy");
          final int _cursorIndexOfTrigger = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger");
          final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
          final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
          final List<DatabaseBgSample> _result = new ArrayList<DatabaseBgSample>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseBgSample _item;
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final Date _tmpTimestamp;
            final Long _tmp;
            // A NULL timestamp becomes a null Long, and fromTimestamp receives that null.
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _tmpTimestamp = __converters.fromTimestamp(_tmp);
            final int _tmpSeconds;
            // seconds is read as a primitive int without an isNull check. An Android cursor
            // returns 0 for a NULL value here.
            _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
            final Integer _tmpPedometer;
            if (_cursor.isNull(_cursorIndexOfPedometer)) {
              _tmpPedometer = null;
            } else {
              _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
            }
            final Float _tmpEnergy;
            // Energy, pedometer and trigger keep NULL as null instead of defaulting to 0.
            if (_cursor.isNull(_cursorIndexOfEnergy)) {
              _tmpEnergy = null;
            } else {
              _tmpEnergy = _cursor.getFloat(_cursorIndexOfEnergy);
            }
            final Integer _tmpTrigger;
            if (_cursor.isNull(_cursorIndexOfTrigger)) {
              _tmpTrigger = null;
            } else {
              _tmpTrigger = _cursor.getInt(_cursorIndexOfTrigger);
            }
            final String _tmpDataPath;
            if (_cursor.isNull(_cursorIndexOfDataPath)) {
              _tmpDataPath = null;
            } else {
              _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
            }
            final Date _tmpUploadTime;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUploadTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUploadTime);
            }
            _tmpUploadTime = __converters.fromTimestamp(_tmp_1);
            // The constructor arguments must follow the column order uuid, activityName,
            // timestamp, seconds, pedometer, energy, trigger, dataPath, uploadTime.
            _item = new DatabaseBgSample(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpSeconds,_tmpPedometer,_tmpEnergy,_tmpTrigger,_tmpDataPath,_tmpUploadTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query object must outlive each emission.
          _cursor.close();
        }
      }

      // The shared query object goes back to the pool only when this callable is
      // garbage-collected, because the flow may re-run the query until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<DatabaseBgSample> getSamples() {
    // Same query and mapping as getSamplesFlow, run once on the calling thread and released right
    // after.
    final String _sql = "SELECT * FROM bg_sample ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The blocking read is rejected from a coroutine context that inherited a suspending
    // transaction off its thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
      final int _cursorIndexOfEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "energy");
      final int _cursorIndexOfTrigger = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final List<DatabaseBgSample> _result = new ArrayList<DatabaseBgSample>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseBgSample _item;
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final String _tmpActivityName;
        if (_cursor.isNull(_cursorIndexOfActivityName)) {
          _tmpActivityName = null;
        } else {
          _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
        }
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = __converters.fromTimestamp(_tmp);
        final int _tmpSeconds;
        _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
        final Integer _tmpPedometer;
        if (_cursor.isNull(_cursorIndexOfPedometer)) {
          _tmpPedometer = null;
        } else {
          _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
        }
        final Float _tmpEnergy;
        if (_cursor.isNull(_cursorIndexOfEnergy)) {
          _tmpEnergy = null;
        } else {
          _tmpEnergy = _cursor.getFloat(_cursorIndexOfEnergy);
        }
        final Integer _tmpTrigger;
        if (_cursor.isNull(_cursorIndexOfTrigger)) {
          _tmpTrigger = null;
        } else {
          _tmpTrigger = _cursor.getInt(_cursorIndexOfTrigger);
        }
        final String _tmpDataPath;
        if (_cursor.isNull(_cursorIndexOfDataPath)) {
          _tmpDataPath = null;
        } else {
          _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        }
        final Date _tmpUploadTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        _tmpUploadTime = __converters.fromTimestamp(_tmp_1);
        _item = new DatabaseBgSample(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpSeconds,_tmpPedometer,_tmpEnergy,_tmpTrigger,_tmpDataPath,_tmpUploadTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DatabaseBgSample getSample(final String uuid) {
    // uuid is bound as text. A null uuid matches nothing, so the method returns null.
    final String _sql = "SELECT * FROM bg_sample WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
      final int _cursorIndexOfEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "energy");
      final int _cursorIndexOfTrigger = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final DatabaseBgSample _result;
      // Only the first row is read. When no row has this uuid, the result is null rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final String _tmpActivityName;
        if (_cursor.isNull(_cursorIndexOfActivityName)) {
          _tmpActivityName = null;
        } else {
          _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
        }
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = __converters.fromTimestamp(_tmp);
        final int _tmpSeconds;
        _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
        final Integer _tmpPedometer;
        if (_cursor.isNull(_cursorIndexOfPedometer)) {
          _tmpPedometer = null;
        } else {
          _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
        }
        final Float _tmpEnergy;
        if (_cursor.isNull(_cursorIndexOfEnergy)) {
          _tmpEnergy = null;
        } else {
          _tmpEnergy = _cursor.getFloat(_cursorIndexOfEnergy);
        }
        final Integer _tmpTrigger;
        if (_cursor.isNull(_cursorIndexOfTrigger)) {
          _tmpTrigger = null;
        } else {
          _tmpTrigger = _cursor.getInt(_cursorIndexOfTrigger);
        }
        final String _tmpDataPath;
        if (_cursor.isNull(_cursorIndexOfDataPath)) {
          _tmpDataPath = null;
        } else {
          _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        }
        final Date _tmpUploadTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        _tmpUploadTime = __converters.fromTimestamp(_tmp_1);
        _result = new DatabaseBgSample(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpSeconds,_tmpPedometer,_tmpEnergy,_tmpTrigger,_tmpDataPath,_tmpUploadTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty list: the database builder has no converter to supply for this DAO.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
