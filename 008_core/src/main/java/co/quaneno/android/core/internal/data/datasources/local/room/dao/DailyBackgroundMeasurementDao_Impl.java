/*
 * Stores and reads rows of the daily_background_measurement table through Room. It offers a batch
 * upsert, a full wipe, and a blocking read of every row, newest first. The shared Converters
 * instance turns the parameters map into a string on write and parses it back on read, so both
 * directions must agree on one text format. Both writes are suspending calls wrapped in a
 * transaction. The read runs on the caller's thread and must not be called from inside a
 * suspending transaction.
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
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Float;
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
public final class DailyBackgroundMeasurementDao_Impl implements DailyBackgroundMeasurementDao {
  // Every statement, transaction and query in this class runs against this database handle.
  private final RoomDatabase __db;

  // Upsert adapter. Because the SQL is INSERT OR REPLACE, a row that collides on a unique key
  // replaces the stored row instead of failing the batch.
  private final EntityInsertionAdapter<DatabaseDailyBackgroundMeasurement> __insertionAdapterOfDatabaseDailyBackgroundMeasurement;

  // One converter instance is shared by the insert binding and by getAll, so the map encoding
  // written is the one read back.
  private final Converters __converters = new Converters();

  // Reusable DELETE statement; each caller must acquire it and then release it.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public DailyBackgroundMeasurementDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseDailyBackgroundMeasurement = new EntityInsertionAdapter<DatabaseDailyBackgroundMeasurement>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `daily_background_measurement` (`dateLocal`,`timestamp`,`parameters`,`lastModified`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseDailyBackgroundMeasurement entity) {
        // A null dateLocal is stored as SQL NULL rather than passed to bindString.
        if (entity.getDateLocal() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDateLocal());
        }
        statement.bindLong(2, entity.getTimestamp());
        // The parameters map is stored as one text column. If the converter yields null, the
        // column gets NULL.
        final String _tmp = __converters.fromFloatMap(entity.getParameters());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.getLastModified());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM daily_background_measurement";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<DatabaseDailyBackgroundMeasurement> measurements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The whole list is inserted inside one transaction, so a failure part way through rolls
        // back every row of the batch.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatabaseDailyBackgroundMeasurement.insert(measurements);
          // Success is marked only after every insert returns. If insert throws, the finally block
          // ends the transaction unmarked and nothing is committed.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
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
        // The shared statement is acquired outside the transaction and released in the outer
        // finally, so it is returned even when the delete or the commit throws.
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
  public List<DatabaseDailyBackgroundMeasurement> getAll() {
    final String _sql = "SELECT * FROM daily_background_measurement ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read, so it refuses to run from inside a suspending Room transaction
    // instead of risking a deadlock on that transaction's thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDateLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLocal");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      // The list is presized to the cursor's row count, so an empty table yields an empty list,
      // not null.
      final List<DatabaseDailyBackgroundMeasurement> _result = new ArrayList<DatabaseDailyBackgroundMeasurement>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseDailyBackgroundMeasurement _item;
        final String _tmpDateLocal;
        if (_cursor.isNull(_cursorIndexOfDateLocal)) {
          _tmpDateLocal = null;
        } else {
          _tmpDateLocal = _cursor.getString(_cursorIndexOfDateLocal);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final Map<String, Float> _tmpParameters;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfParameters)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfParameters);
        }
        // A NULL parameters column reaches the converter as null; whatever it returns for null is
        // passed straight to the entity.
        _tmpParameters = __converters.toFloatMap(_tmp);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        _item = new DatabaseDailyBackgroundMeasurement(_tmpDateLocal,_tmpTimestamp,_tmpParameters,_tmpLastModified);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup or a conversion
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list: this class needs no type converter classes supplied from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
