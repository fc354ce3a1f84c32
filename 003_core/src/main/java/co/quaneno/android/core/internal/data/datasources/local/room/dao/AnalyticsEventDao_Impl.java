/*
 * Stores and reads analytics events in the SQLite table analytics_events through Room,
 * implementing AnalyticsEventDao for Kotlin callers. Writes go through one INSERT OR REPLACE
 * adapter and three reusable DELETE statements built in the constructor, and each runs inside its
 * own database transaction. Each read acquires a pooled query per call, maps every cursor row into
 * a DatabaseIncomingEvent with the same 22-column conversion, and releases the query afterwards.
 * Suspending methods hand a Callable plus the caller's Continuation to CoroutinesRoom.execute,
 * while getAllEventsFlow re-runs its query whenever the table changes. The 0/1 exported column
 * links the unexported-row queries, markEventsAsExported, which sets it to 1, and
 * deleteExportedEventsBefore, which removes only rows that have it set.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.quaneno.android.core.internal.data.datasources.local.room.converters.Converters;
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent;
import co.quaneno.android.core.internal.data.models.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.serialization.json.JsonElement;

/**
 * Every member depends on the RoomDatabase given to the constructor, and all statement fields are
 * final and built eagerly there. An instance therefore stays tied to that one database for its
 * whole life. Callers must construct it with the database it will serve and must not reuse it
 * after that database is closed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyticsEventDao_Impl implements AnalyticsEventDao {
  // This is the source of every transaction, compiled statement and cursor used below. The shared
  // statements and the insertion adapter are bound to it in the constructor, so they are only
  // valid for as long as this database is open.
  private final RoomDatabase __db;

  // One reusable INSERT OR REPLACE statement is shared by insertEvent and insertEvents. The
  // adapter acquires it, binds an entity through bind, executes it and releases it for every row.
  // Adding or removing an entity column means changing both the SQL text and the bind indices
  // together.
  private final EntityInsertionAdapter<DatabaseIncomingEvent> __insertionAdapterOfDatabaseIncomingEvent;

  // One instance does both directions of conversion. Writes use fromLogLevel and fromJsonElement,
  // and reads use toLogLevel and toJsonElement. Any text written for a log level or props must
  // therefore be text the read side accepts, or later reads of that row fail or lose data. The
  // instance is created here rather than supplied from outside, which matches
  // getRequiredConverters returning no classes.
  private final Converters __converters = new Converters();

  // This wraps the single-row delete by eventId. acquire hands out the cached compiled statement
  // when it is free and compiles a fresh one otherwise; release makes it reusable again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEvent;

  // This is the reusable statement behind deleteExportedEventsBefore. Its one placeholder takes
  // the timestamp cut-off and is rebound on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExportedEventsBefore;

  // This is the parameterless delete behind clearAll. It has nothing to bind, so acquire and
  // release are the only setup it needs.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // The constructor only builds statement wrappers around their SQL text; no row is read or
  // written here. SQL runs later, inside the write methods, each of which opens its own
  // transaction around execution.
  public AnalyticsEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter pairs the INSERT text with the bind method below. The placeholder
    // count in createQuery must equal the highest index bound in bind, or SQLite rejects the
    // statement or leaves values unbound.
    this.__insertionAdapterOfDatabaseIncomingEvent = new EntityInsertionAdapter<DatabaseIncomingEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 22 columns are listed in the exact order of bind indices 1 to 22. OR REPLACE means a
        // row that collides on any uniqueness constraint is deleted and replaced instead of
        // failing. Re-inserting an event, for example after its fields changed, overwrites the
        // stored copy, including its exported flag.
        return "INSERT OR REPLACE INTO `analytics_events` (`eventId`,`eventName`,`message`,`logLevel`,`timestamp`,`props`,`timezone`,`locale`,`sdkOs`,`sdkIosVersion`,`sdkAndroidVersion`,`sdkVersionCode`,`sdkVersionName`,`sdkProcessStartTime`,`sdkAppBundleId`,`sdkInstallationId`,`batteryLevel`,`charging`,`isLowPowerMode`,`wifiConnected`,`cellularConnected`,`exported`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // bind copies one entity into the 1-based placeholders. Nullable values are checked and
      // written as SQL NULL, booleans become integers, and the log level and props go through the
      // shared converters. The read loops in the query methods reverse exactly these encodings.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DatabaseIncomingEvent entity) {
        // eventId, eventName and message are bound without a null check, so the entity must always
        // supply values for these three columns.
        statement.bindString(1, entity.getEventId());
        statement.bindString(2, entity.getEventName());
        statement.bindString(3, entity.getMessage());
        // The log level is stored as the converter's string form. A null from the converter is
        // written as NULL, but every read path turns a NULL log level into an
        // IllegalStateException. Such a row can be written yet not read back.
        final String _tmp = __converters.fromLogLevel(entity.getLogLevel());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // The timestamp is bound as a string. Ordering, BETWEEN and the cut-off delete all compare
        // this stored text, so its format decides what "earlier" means across the whole DAO.
        statement.bindString(5, entity.getTimestamp());
        // Props are serialised to a string by the converter, and a null result is stored as NULL.
        // On read, the stored text, or null, is handed back to toJsonElement.
        final String _tmp_1 = __converters.fromJsonElement(entity.getProps());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        // Optional text fields such as timezone and locale become SQL NULL when absent. They are
        // not written as empty strings, so queries can still tell "missing" apart from "empty".
        if (entity.getTimezone() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTimezone());
        }
        if (entity.getLocale() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLocale());
        }
        // sdkOs is another required column bound with no null check, unlike the per-platform
        // version columns that follow.
        statement.bindString(9, entity.getSdkOs());
        if (entity.getSdkIosVersion() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSdkIosVersion());
        }
        if (entity.getSdkAndroidVersion() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSdkAndroidVersion());
        }
        if (entity.getSdkVersionCode() == null) {
          statement.bindNull(12);
        } else {
          // The Integer version code is unboxed and widened to long for binding. Reads use getInt,
          // and any Integer value fits in an int, so the number comes back exactly.
          statement.bindLong(12, entity.getSdkVersionCode());
        }
        if (entity.getSdkVersionName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSdkVersionName());
        }
        if (entity.getSdkProcessStartTime() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSdkProcessStartTime());
        }
        if (entity.getSdkAppBundleId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getSdkAppBundleId());
        }
        if (entity.getSdkInstallationId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSdkInstallationId());
        }
        if (entity.getBatteryLevel() == null) {
          statement.bindNull(17);
        } else {
          // The battery level is stored as a REAL and read back with getDouble. NULL stays
          // distinct from 0.0, for example when no battery reading was taken.
          statement.bindDouble(17, entity.getBatteryLevel());
        }
        // Each nullable Boolean becomes a three-way value: null gives NULL, true gives 1, and
        // false gives 0. Reads turn any nonzero integer back into true, so 1 round-trips to true
        // and 0 to false.
        final Integer _tmp_2;
        if (entity.getCharging() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = entity.getCharging() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp_2);
        }
        final Integer _tmp_3;
        if (entity.isLowPowerMode() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = entity.isLowPowerMode() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, _tmp_3);
        }
        final Integer _tmp_4;
        if (entity.getWifiConnected() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = entity.getWifiConnected() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_4);
        }
        final Integer _tmp_5;
        if (entity.getCellularConnected() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = entity.getCellularConnected() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, _tmp_5);
        }
        // exported is a primitive boolean, so it is always bound as 0 or 1 and never as NULL. This
        // is why the queries can test exported = 0 and exported = 1 without worrying about NULL
        // rows from this writer.
        final int _tmp_6 = entity.getExported() ? 1 : 0;
        statement.bindLong(22, _tmp_6);
      }
    };
    // The delete-by-id statement needs one placeholder, which deleteEvent binds to the caller's
    // eventId before executing.
    this.__preparedStmtOfDeleteEvent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM analytics_events WHERE eventId = ?";
        return _query;
      }
    };
    // Both conditions must hold: rows not yet exported survive however old they are, and exported
    // rows survive unless their timestamp is strictly below the bound value.
    this.__preparedStmtOfDeleteExportedEventsBefore = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM analytics_events WHERE exported = 1 AND timestamp < ?";
        return _query;
      }
    };
    // This removes every row, exported or not, with no condition.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM analytics_events";
        return _query;
      }
    };
  }

  // insertEvent writes or replaces one event inside a transaction and resumes the caller with the
  // rowid reported by the insert.
  @Override
  public Object insertEvent(final DatabaseIncomingEvent event,
      final Continuation<? super Long> $completion) {
    // Passing true runs the Callable on Room's transaction executor. If the current thread is
    // already inside a database transaction, CoroutinesRoom runs the Callable in place. The
    // returned Object follows the Kotlin suspend contract: it is either the result or the
    // suspension marker.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
        // The finally block guarantees the transaction is always ended, so the database is never
        // left holding an open transaction.
        __db.beginTransaction();
        try {
          // insertAndReturnId reports the rowid of the written row, or -1 when SQLite inserted
          // nothing. With OR REPLACE, a collision still yields a rowid for the new row.
          final Long _result = __insertionAdapterOfDatabaseIncomingEvent.insertAndReturnId(event);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // insertEvents writes a batch all-or-nothing. If any element fails, the whole transaction rolls
  // back, and rows written earlier in the same call are undone too.
  @Override
  public Object insertEvents(final List<DatabaseIncomingEvent> events,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter loops over the list and reuses one compiled statement for each element. An
          // empty list writes nothing, but it still commits an empty transaction.
          __insertionAdapterOfDatabaseIncomingEvent.insert(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // deleteEvent removes rows matching one eventId and resumes the caller with the number of rows
  // deleted, which is 0 when no row has that id.
  @Override
  public Object deleteEvent(final String eventId, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The statement is acquired and bound before the transaction opens. The outer finally
        // releases it even if execution or the transaction fails, so the cached statement is never
        // left marked as in use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEvent.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, eventId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the affected row count, which is boxed and passed
            // through unchanged as the method's result.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteEvent.release(_stmt);
        }
      }
    }, $completion);
  }

  // deleteExportedEventsBefore prunes rows that have already been exported and whose timestamp
  // sorts before the given string. It reports how many rows were removed.
  @Override
  public Object deleteExportedEventsBefore(final String timestamp,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExportedEventsBefore.acquire();
        int _argIndex = 1;
        // The cut-off is bound as a string, and the stored timestamps are strings, so comparison
        // is text order, not numeric. For example, "10" sorts before "9". Timestamps only prune
        // correctly when their format sorts in time order.
        _stmt.bindString(_argIndex, timestamp);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteExportedEventsBefore.release(_stmt);
        }
      }
    }, $completion);
  }

  // clearAll empties the table in one transaction. The affected-row count from executeUpdateDelete
  // is discarded, and the caller only gets Unit.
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
            // The delete count is ignored here, unlike deleteEvent and deleteExportedEventsBefore,
            // which both return it.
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

  // getAllEventsFlow returns a cold Flow of the whole table, newest timestamp first. Each
  // collector gets the current list and then a fresh list after every write that invalidates
  // analytics_events.
  @Override
  public Flow<List<DatabaseIncomingEvent>> getAllEventsFlow() {
    final String _sql = "SELECT * FROM analytics_events ORDER BY timestamp DESC";
    // The query has no arguments, so it is acquired from Room's pool with capacity 0. The same
    // instance is reused for every re-query of this Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow watches the listed table and re-runs the Callable after any change to it. Passing
    // false means each re-query runs without wrapping it in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"analytics_events"}, new Callable<List<DatabaseIncomingEvent>>() {
      @Override
      @NonNull
      public List<DatabaseIncomingEvent> call() throws Exception {
        // DBUtil.query runs the statement with no cursor copy and no cancellation signal.
        // Cancelling the Flow's collector stops later emissions but does not interrupt a query
        // already in progress.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than per row. The mapping
          // below therefore does not depend on the order SELECT * returns. A missing column throws
          // before any row is read.
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProps = CursorUtil.getColumnIndexOrThrow(_cursor, "props");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfSdkOs = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkOs");
          final int _cursorIndexOfSdkIosVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkIosVersion");
          final int _cursorIndexOfSdkAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAndroidVersion");
          final int _cursorIndexOfSdkVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionCode");
          final int _cursorIndexOfSdkVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionName");
          final int _cursorIndexOfSdkProcessStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkProcessStartTime");
          final int _cursorIndexOfSdkAppBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAppBundleId");
          final int _cursorIndexOfSdkInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInstallationId");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "charging");
          final int _cursorIndexOfIsLowPowerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowPowerMode");
          final int _cursorIndexOfWifiConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiConnected");
          final int _cursorIndexOfCellularConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularConnected");
          final int _cursorIndexOfExported = CursorUtil.getColumnIndexOrThrow(_cursor, "exported");
          // The list is presized to the cursor's row count, so filling it does not grow the
          // backing array.
          final List<DatabaseIncomingEvent> _result = new ArrayList<DatabaseIncomingEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseIncomingEvent _item;
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final LogLevel _tmpLogLevel;
            final String _tmp;
            // A NULL log level is passed to the converter as null rather than read with getString.
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLogLevel);
            }
            // The converter's null result, whether from a NULL cell or from text it does not
            // recognise, aborts the whole query with IllegalStateException. The collector then
            // receives an error rather than a partial list.
            final LogLevel _tmp_1 = __converters.toLogLevel(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.internal.data.models.LogLevel', but it was NULL.");
            } else {
              _tmpLogLevel = _tmp_1;
            }
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final JsonElement _tmpProps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProps);
            }
            // Props pass straight to the converter even when null, so whatever toJsonElement
            // returns for null becomes the entity's props.
            _tmpProps = __converters.toJsonElement(_tmp_2);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpSdkOs;
            _tmpSdkOs = _cursor.getString(_cursorIndexOfSdkOs);
            final String _tmpSdkIosVersion;
            if (_cursor.isNull(_cursorIndexOfSdkIosVersion)) {
              _tmpSdkIosVersion = null;
            } else {
              _tmpSdkIosVersion = _cursor.getString(_cursorIndexOfSdkIosVersion);
            }
            final String _tmpSdkAndroidVersion;
            if (_cursor.isNull(_cursorIndexOfSdkAndroidVersion)) {
              _tmpSdkAndroidVersion = null;
            } else {
              _tmpSdkAndroidVersion = _cursor.getString(_cursorIndexOfSdkAndroidVersion);
            }
            final Integer _tmpSdkVersionCode;
            if (_cursor.isNull(_cursorIndexOfSdkVersionCode)) {
              _tmpSdkVersionCode = null;
            } else {
              // The version code is read with getInt, matching the Integer the entity holds. A
              // NULL cell stays null rather than becoming 0.
              _tmpSdkVersionCode = _cursor.getInt(_cursorIndexOfSdkVersionCode);
            }
            final String _tmpSdkVersionName;
            if (_cursor.isNull(_cursorIndexOfSdkVersionName)) {
              _tmpSdkVersionName = null;
            } else {
              _tmpSdkVersionName = _cursor.getString(_cursorIndexOfSdkVersionName);
            }
            final String _tmpSdkProcessStartTime;
            if (_cursor.isNull(_cursorIndexOfSdkProcessStartTime)) {
              _tmpSdkProcessStartTime = null;
            } else {
              _tmpSdkProcessStartTime = _cursor.getString(_cursorIndexOfSdkProcessStartTime);
            }
            final String _tmpSdkAppBundleId;
            if (_cursor.isNull(_cursorIndexOfSdkAppBundleId)) {
              _tmpSdkAppBundleId = null;
            } else {
              _tmpSdkAppBundleId = _cursor.getString(_cursorIndexOfSdkAppBundleId);
            }
            final String _tmpSdkInstallationId;
            if (_cursor.isNull(_cursorIndexOfSdkInstallationId)) {
              _tmpSdkInstallationId = null;
            } else {
              _tmpSdkInstallationId = _cursor.getString(_cursorIndexOfSdkInstallationId);
            }
            final Double _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              // getDouble restores the stored REAL. The isNull check above keeps a missing level
              // as null instead of 0.0.
              _tmpBatteryLevel = _cursor.getDouble(_cursorIndexOfBatteryLevel);
            }
            final Boolean _tmpCharging;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCharging)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCharging);
            }
            if (_tmp_3 == null) {
              _tmpCharging = null;
            } else {
              // Any nonzero stored value counts as true, so 1, and also 2 or -1 if written by
              // another writer, all read as true. Only 0 reads as false.
              _tmpCharging = _tmp_3 != 0;
            }
            final Boolean _tmpIsLowPowerMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsLowPowerMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsLowPowerMode);
            }
            if (_tmp_4 == null) {
              _tmpIsLowPowerMode = null;
            } else {
              _tmpIsLowPowerMode = _tmp_4 != 0;
            }
            final Boolean _tmpWifiConnected;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWifiConnected)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfWifiConnected);
            }
            if (_tmp_5 == null) {
              _tmpWifiConnected = null;
            } else {
              _tmpWifiConnected = _tmp_5 != 0;
            }
            final Boolean _tmpCellularConnected;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCellularConnected)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCellularConnected);
            }
            if (_tmp_6 == null) {
              _tmpCellularConnected = null;
            } else {
              _tmpCellularConnected = _tmp_6 != 0;
            }
            final boolean _tmpExported;
            final int _tmp_7;
            // exported is read with no NULL check, matching the writer, which always stores 0 or
            // 1.
            _tmp_7 = _cursor.getInt(_cursorIndexOfExported);
            _tmpExported = _tmp_7 != 0;
            // The constructor arguments follow the entity's column order exactly. Swapping two
            // same-typed arguments, such as timezone and locale, would still compile but would
            // silently mix the fields.
            _item = new DatabaseIncomingEvent(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Each emission closes its own cursor. The query object itself stays alive for the next
          // re-run.
          _cursor.close();
        }
      }

      // The pooled query cannot be released after each run, because the Flow may re-run it at any
      // later change. It is returned to the pool only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // getAllEvents takes a one-shot snapshot of every row, newest timestamp first, using the same
  // mapping as the Flow variant.
  @Override
  public Object getAllEvents(
      final Continuation<? super List<DatabaseIncomingEvent>> $completion) {
    final String _sql = "SELECT * FROM analytics_events ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A cancellation signal is created for this call only. CoroutinesRoom cancels it when the
    // calling coroutine is cancelled, which interrupts the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs the read on Room's query executor without a transaction. The signal lets
    // coroutine cancellation reach the running SQLite query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseIncomingEvent>>() {
      @Override
      @NonNull
      public List<DatabaseIncomingEvent> call() throws Exception {
        // The signal created above is not passed here. Cancellation reaches the read through
        // CoroutinesRoom.execute, not through the cursor call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProps = CursorUtil.getColumnIndexOrThrow(_cursor, "props");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfSdkOs = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkOs");
          final int _cursorIndexOfSdkIosVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkIosVersion");
          final int _cursorIndexOfSdkAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAndroidVersion");
          final int _cursorIndexOfSdkVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionCode");
          final int _cursorIndexOfSdkVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionName");
          final int _cursorIndexOfSdkProcessStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkProcessStartTime");
          final int _cursorIndexOfSdkAppBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAppBundleId");
          final int _cursorIndexOfSdkInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInstallationId");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "charging");
          final int _cursorIndexOfIsLowPowerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowPowerMode");
          final int _cursorIndexOfWifiConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiConnected");
          final int _cursorIndexOfCellularConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularConnected");
          final int _cursorIndexOfExported = CursorUtil.getColumnIndexOrThrow(_cursor, "exported");
          // If the table is empty, getCount is 0, the loop below never runs, and the method
          // returns an empty list, never null.
          final List<DatabaseIncomingEvent> _result = new ArrayList<DatabaseIncomingEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseIncomingEvent _item;
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final LogLevel _tmpLogLevel;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLogLevel);
            }
            // A stored log level the converter cannot map fails the whole snapshot, exactly as in
            // the Flow variant.
            final LogLevel _tmp_1 = __converters.toLogLevel(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.internal.data.models.LogLevel', but it was NULL.");
            } else {
              _tmpLogLevel = _tmp_1;
            }
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final JsonElement _tmpProps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProps);
            }
            _tmpProps = __converters.toJsonElement(_tmp_2);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpSdkOs;
            _tmpSdkOs = _cursor.getString(_cursorIndexOfSdkOs);
            final String _tmpSdkIosVersion;
            if (_cursor.isNull(_cursorIndexOfSdkIosVersion)) {
              _tmpSdkIosVersion = null;
            } else {
              _tmpSdkIosVersion = _cursor.getString(_cursorIndexOfSdkIosVersion);
            }
            final String _tmpSdkAndroidVersion;
            if (_cursor.isNull(_cursorIndexOfSdkAndroidVersion)) {
              _tmpSdkAndroidVersion = null;
            } else {
              _tmpSdkAndroidVersion = _cursor.getString(_cursorIndexOfSdkAndroidVersion);
            }
            final Integer _tmpSdkVersionCode;
            if (_cursor.isNull(_cursorIndexOfSdkVersionCode)) {
              _tmpSdkVersionCode = null;
            } else {
              _tmpSdkVersionCode = _cursor.getInt(_cursorIndexOfSdkVersionCode);
            }
            final String _tmpSdkVersionName;
            if (_cursor.isNull(_cursorIndexOfSdkVersionName)) {
              _tmpSdkVersionName = null;
            } else {
              _tmpSdkVersionName = _cursor.getString(_cursorIndexOfSdkVersionName);
            }
            final String _tmpSdkProcessStartTime;
            if (_cursor.isNull(_cursorIndexOfSdkProcessStartTime)) {
              _tmpSdkProcessStartTime = null;
            } else {
              _tmpSdkProcessStartTime = _cursor.getString(_cursorIndexOfSdkProcessStartTime);
            }
            final String _tmpSdkAppBundleId;
            if (_cursor.isNull(_cursorIndexOfSdkAppBundleId)) {
              _tmpSdkAppBundleId = null;
            } else {
              _tmpSdkAppBundleId = _cursor.getString(_cursorIndexOfSdkAppBundleId);
            }
            final String _tmpSdkInstallationId;
            if (_cursor.isNull(_cursorIndexOfSdkInstallationId)) {
              _tmpSdkInstallationId = null;
            } else {
              _tmpSdkInstallationId = _cursor.getString(_cursorIndexOfSdkInstallationId);
            }
            final Double _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              _tmpBatteryLevel = _cursor.getDouble(_cursorIndexOfBatteryLevel);
            }
            final Boolean _tmpCharging;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCharging)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCharging);
            }
            if (_tmp_3 == null) {
              _tmpCharging = null;
            } else {
              // A stored 0 gives false and any other integer gives true. NULL was already turned
              // into null by the branch above.
              _tmpCharging = _tmp_3 != 0;
            }
            final Boolean _tmpIsLowPowerMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsLowPowerMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsLowPowerMode);
            }
            if (_tmp_4 == null) {
              _tmpIsLowPowerMode = null;
            } else {
              _tmpIsLowPowerMode = _tmp_4 != 0;
            }
            final Boolean _tmpWifiConnected;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWifiConnected)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfWifiConnected);
            }
            if (_tmp_5 == null) {
              _tmpWifiConnected = null;
            } else {
              _tmpWifiConnected = _tmp_5 != 0;
            }
            final Boolean _tmpCellularConnected;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCellularConnected)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCellularConnected);
            }
            if (_tmp_6 == null) {
              _tmpCellularConnected = null;
            } else {
              _tmpCellularConnected = _tmp_6 != 0;
            }
            final boolean _tmpExported;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfExported);
            _tmpExported = _tmp_7 != 0;
            // The rebuilt entity carries the stored exported flag, so callers can see which
            // snapshot rows have already been exported.
            _item = new DatabaseIncomingEvent(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released. After release, the query
          // object may be handed to another caller, so it must not be used again here.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // getEvent looks up a single event by id and resumes the caller with the entity, or with null
  // when no row matches.
  @Override
  public Object getEvent(final String eventId,
      final Continuation<? super DatabaseIncomingEvent> $completion) {
    final String _sql = "SELECT * FROM analytics_events WHERE eventId = ?";
    // Capacity 1 matches the single placeholder. The id is bound right away, on the calling
    // thread, before the work is dispatched.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DatabaseIncomingEvent>() {
      @Override
      @Nullable
      public DatabaseIncomingEvent call() throws Exception {
        // The query runs on Room's query executor. The pooled statement already carries the bound
        // id.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProps = CursorUtil.getColumnIndexOrThrow(_cursor, "props");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfSdkOs = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkOs");
          final int _cursorIndexOfSdkIosVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkIosVersion");
          final int _cursorIndexOfSdkAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAndroidVersion");
          final int _cursorIndexOfSdkVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionCode");
          final int _cursorIndexOfSdkVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionName");
          final int _cursorIndexOfSdkProcessStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkProcessStartTime");
          final int _cursorIndexOfSdkAppBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAppBundleId");
          final int _cursorIndexOfSdkInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInstallationId");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "charging");
          final int _cursorIndexOfIsLowPowerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowPowerMode");
          final int _cursorIndexOfWifiConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiConnected");
          final int _cursorIndexOfCellularConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularConnected");
          final int _cursorIndexOfExported = CursorUtil.getColumnIndexOrThrow(_cursor, "exported");
          final DatabaseIncomingEvent _result;
          // Only the first matching row is mapped. If more than one row had the same eventId, the
          // rest would be ignored, and which one comes first is not fixed because the query has no
          // ORDER BY.
          if (_cursor.moveToFirst()) {
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final LogLevel _tmpLogLevel;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLogLevel);
            }
            // The same null-log-level rule applies here. A matching row with an unmappable level
            // throws instead of returning null, so the caller can tell a missing row from a bad
            // one.
            final LogLevel _tmp_1 = __converters.toLogLevel(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.internal.data.models.LogLevel', but it was NULL.");
            } else {
              _tmpLogLevel = _tmp_1;
            }
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final JsonElement _tmpProps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProps);
            }
            _tmpProps = __converters.toJsonElement(_tmp_2);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpSdkOs;
            _tmpSdkOs = _cursor.getString(_cursorIndexOfSdkOs);
            final String _tmpSdkIosVersion;
            if (_cursor.isNull(_cursorIndexOfSdkIosVersion)) {
              _tmpSdkIosVersion = null;
            } else {
              _tmpSdkIosVersion = _cursor.getString(_cursorIndexOfSdkIosVersion);
            }
            final String _tmpSdkAndroidVersion;
            if (_cursor.isNull(_cursorIndexOfSdkAndroidVersion)) {
              _tmpSdkAndroidVersion = null;
            } else {
              _tmpSdkAndroidVersion = _cursor.getString(_cursorIndexOfSdkAndroidVersion);
            }
            final Integer _tmpSdkVersionCode;
            if (_cursor.isNull(_cursorIndexOfSdkVersionCode)) {
              _tmpSdkVersionCode = null;
            } else {
              _tmpSdkVersionCode = _cursor.getInt(_cursorIndexOfSdkVersionCode);
            }
            final String _tmpSdkVersionName;
            if (_cursor.isNull(_cursorIndexOfSdkVersionName)) {
              _tmpSdkVersionName = null;
            } else {
              _tmpSdkVersionName = _cursor.getString(_cursorIndexOfSdkVersionName);
            }
            final String _tmpSdkProcessStartTime;
            if (_cursor.isNull(_cursorIndexOfSdkProcessStartTime)) {
              _tmpSdkProcessStartTime = null;
            } else {
              _tmpSdkProcessStartTime = _cursor.getString(_cursorIndexOfSdkProcessStartTime);
            }
            final String _tmpSdkAppBundleId;
            if (_cursor.isNull(_cursorIndexOfSdkAppBundleId)) {
              _tmpSdkAppBundleId = null;
            } else {
              _tmpSdkAppBundleId = _cursor.getString(_cursorIndexOfSdkAppBundleId);
            }
            final String _tmpSdkInstallationId;
            if (_cursor.isNull(_cursorIndexOfSdkInstallationId)) {
              _tmpSdkInstallationId = null;
            } else {
              _tmpSdkInstallationId = _cursor.getString(_cursorIndexOfSdkInstallationId);
            }
            final Double _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              _tmpBatteryLevel = _cursor.getDouble(_cursorIndexOfBatteryLevel);
            }
            final Boolean _tmpCharging;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCharging)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCharging);
            }
            if (_tmp_3 == null) {
              _tmpCharging = null;
            } else {
              _tmpCharging = _tmp_3 != 0;
            }
            final Boolean _tmpIsLowPowerMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsLowPowerMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsLowPowerMode);
            }
            if (_tmp_4 == null) {
              _tmpIsLowPowerMode = null;
            } else {
              _tmpIsLowPowerMode = _tmp_4 != 0;
            }
            final Boolean _tmpWifiConnected;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWifiConnected)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfWifiConnected);
            }
            if (_tmp_5 == null) {
              _tmpWifiConnected = null;
            } else {
              _tmpWifiConnected = _tmp_5 != 0;
            }
            final Boolean _tmpCellularConnected;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCellularConnected)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCellularConnected);
            }
            if (_tmp_6 == null) {
              _tmpCellularConnected = null;
            } else {
              _tmpCellularConnected = _tmp_6 != 0;
            }
            final boolean _tmpExported;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfExported);
            _tmpExported = _tmp_7 != 0;
            // The single result is built with the same 22-argument constructor and order as the
            // list queries.
            _result = new DatabaseIncomingEvent(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported);
          } else {
            // Returning null rather than throwing is how an unknown id is reported, which is why
            // call is annotated @Nullable.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after the cursor closes, whether a row was found, none
          // was found, or mapping threw.
          _statement.release();
        }
      }
    }, $completion);
  }

  // getEventsInRange returns the events whose timestamp string lies between the two bounds, oldest
  // first.
  @Override
  public Object getEventsInRange(final String startTime, final String endTime,
      final Continuation<? super List<DatabaseIncomingEvent>> $completion) {
    // BETWEEN includes both ends, so rows equal to startTime or endTime are returned. The
    // comparison is on text: with start "3" and end "5", a stored "40" is included, because "3" ≤
    // "40" ≤ "5". If start sorts after end, no rows match.
    final String _sql = "SELECT * FROM analytics_events WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 2;
    // The bounds fill placeholders 1 and 2 in that order. Swapping the arguments does not raise an
    // error; it just produces an empty result.
    _statement.bindString(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseIncomingEvent>>() {
      @Override
      @NonNull
      public List<DatabaseIncomingEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProps = CursorUtil.getColumnIndexOrThrow(_cursor, "props");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfSdkOs = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkOs");
          final int _cursorIndexOfSdkIosVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkIosVersion");
          final int _cursorIndexOfSdkAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAndroidVersion");
          final int _cursorIndexOfSdkVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionCode");
          final int _cursorIndexOfSdkVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionName");
          final int _cursorIndexOfSdkProcessStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkProcessStartTime");
          final int _cursorIndexOfSdkAppBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAppBundleId");
          final int _cursorIndexOfSdkInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInstallationId");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "charging");
          final int _cursorIndexOfIsLowPowerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowPowerMode");
          final int _cursorIndexOfWifiConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiConnected");
          final int _cursorIndexOfCellularConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularConnected");
          final int _cursorIndexOfExported = CursorUtil.getColumnIndexOrThrow(_cursor, "exported");
          // Rows arrive already ordered by the query's ORDER BY ... ASC, and the loop preserves
          // that order in the list.
          final List<DatabaseIncomingEvent> _result = new ArrayList<DatabaseIncomingEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseIncomingEvent _item;
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final LogLevel _tmpLogLevel;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLogLevel);
            }
            final LogLevel _tmp_1 = __converters.toLogLevel(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.internal.data.models.LogLevel', but it was NULL.");
            } else {
              _tmpLogLevel = _tmp_1;
            }
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final JsonElement _tmpProps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProps);
            }
            _tmpProps = __converters.toJsonElement(_tmp_2);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpSdkOs;
            _tmpSdkOs = _cursor.getString(_cursorIndexOfSdkOs);
            final String _tmpSdkIosVersion;
            if (_cursor.isNull(_cursorIndexOfSdkIosVersion)) {
              _tmpSdkIosVersion = null;
            } else {
              _tmpSdkIosVersion = _cursor.getString(_cursorIndexOfSdkIosVersion);
            }
            final String _tmpSdkAndroidVersion;
            if (_cursor.isNull(_cursorIndexOfSdkAndroidVersion)) {
              _tmpSdkAndroidVersion = null;
            } else {
              _tmpSdkAndroidVersion = _cursor.getString(_cursorIndexOfSdkAndroidVersion);
            }
            final Integer _tmpSdkVersionCode;
            if (_cursor.isNull(_cursorIndexOfSdkVersionCode)) {
              _tmpSdkVersionCode = null;
            } else {
              _tmpSdkVersionCode = _cursor.getInt(_cursorIndexOfSdkVersionCode);
            }
            final String _tmpSdkVersionName;
            if (_cursor.isNull(_cursorIndexOfSdkVersionName)) {
              _tmpSdkVersionName = null;
            } else {
              _tmpSdkVersionName = _cursor.getString(_cursorIndexOfSdkVersionName);
            }
            final String _tmpSdkProcessStartTime;
            if (_cursor.isNull(_cursorIndexOfSdkProcessStartTime)) {
              _tmpSdkProcessStartTime = null;
            } else {
              _tmpSdkProcessStartTime = _cursor.getString(_cursorIndexOfSdkProcessStartTime);
            }
            final String _tmpSdkAppBundleId;
            if (_cursor.isNull(_cursorIndexOfSdkAppBundleId)) {
              _tmpSdkAppBundleId = null;
            } else {
              _tmpSdkAppBundleId = _cursor.getString(_cursorIndexOfSdkAppBundleId);
            }
            final String _tmpSdkInstallationId;
            if (_cursor.isNull(_cursorIndexOfSdkInstallationId)) {
              _tmpSdkInstallationId = null;
            } else {
              _tmpSdkInstallationId = _cursor.getString(_cursorIndexOfSdkInstallationId);
            }
            final Double _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              _tmpBatteryLevel = _cursor.getDouble(_cursorIndexOfBatteryLevel);
            }
            final Boolean _tmpCharging;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCharging)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCharging);
            }
            if (_tmp_3 == null) {
              _tmpCharging = null;
            } else {
              _tmpCharging = _tmp_3 != 0;
            }
            final Boolean _tmpIsLowPowerMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsLowPowerMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsLowPowerMode);
            }
            if (_tmp_4 == null) {
              _tmpIsLowPowerMode = null;
            } else {
              _tmpIsLowPowerMode = _tmp_4 != 0;
            }
            final Boolean _tmpWifiConnected;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWifiConnected)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfWifiConnected);
            }
            if (_tmp_5 == null) {
              _tmpWifiConnected = null;
            } else {
              _tmpWifiConnected = _tmp_5 != 0;
            }
            final Boolean _tmpCellularConnected;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCellularConnected)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCellularConnected);
            }
            if (_tmp_6 == null) {
              _tmpCellularConnected = null;
            } else {
              _tmpCellularConnected = _tmp_6 != 0;
            }
            final boolean _tmpExported;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfExported);
            _tmpExported = _tmp_7 != 0;
            _item = new DatabaseIncomingEvent(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported);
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

  // getUnexportedEvents returns every row whose exported flag is 0, oldest timestamp first.
  @Override
  public Object getUnexportedEvents(
      final Continuation<? super List<DatabaseIncomingEvent>> $completion) {
    // Ascending order puts the oldest pending events first. After a failure, the same rows come
    // back again until markEventsAsExported sets their flag.
    final String _sql = "SELECT * FROM analytics_events WHERE exported = 0 ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseIncomingEvent>>() {
      @Override
      @NonNull
      public List<DatabaseIncomingEvent> call() throws Exception {
        // The query reads a snapshot. Rows inserted after it starts can be missed, and appear on
        // the next call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProps = CursorUtil.getColumnIndexOrThrow(_cursor, "props");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfSdkOs = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkOs");
          final int _cursorIndexOfSdkIosVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkIosVersion");
          final int _cursorIndexOfSdkAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAndroidVersion");
          final int _cursorIndexOfSdkVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionCode");
          final int _cursorIndexOfSdkVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionName");
          final int _cursorIndexOfSdkProcessStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkProcessStartTime");
          final int _cursorIndexOfSdkAppBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAppBundleId");
          final int _cursorIndexOfSdkInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInstallationId");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "charging");
          final int _cursorIndexOfIsLowPowerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowPowerMode");
          final int _cursorIndexOfWifiConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiConnected");
          final int _cursorIndexOfCellularConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularConnected");
          final int _cursorIndexOfExported = CursorUtil.getColumnIndexOrThrow(_cursor, "exported");
          final List<DatabaseIncomingEvent> _result = new ArrayList<DatabaseIncomingEvent>(_cursor.getCount());
          // Every mapped row here has exported false, because the WHERE clause has already
          // filtered out the others.
          while (_cursor.moveToNext()) {
            final DatabaseIncomingEvent _item;
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final LogLevel _tmpLogLevel;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLogLevel);
            }
            final LogLevel _tmp_1 = __converters.toLogLevel(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.internal.data.models.LogLevel', but it was NULL.");
            } else {
              _tmpLogLevel = _tmp_1;
            }
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final JsonElement _tmpProps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProps);
            }
            _tmpProps = __converters.toJsonElement(_tmp_2);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpSdkOs;
            _tmpSdkOs = _cursor.getString(_cursorIndexOfSdkOs);
            final String _tmpSdkIosVersion;
            if (_cursor.isNull(_cursorIndexOfSdkIosVersion)) {
              _tmpSdkIosVersion = null;
            } else {
              _tmpSdkIosVersion = _cursor.getString(_cursorIndexOfSdkIosVersion);
            }
            final String _tmpSdkAndroidVersion;
            if (_cursor.isNull(_cursorIndexOfSdkAndroidVersion)) {
              _tmpSdkAndroidVersion = null;
            } else {
              _tmpSdkAndroidVersion = _cursor.getString(_cursorIndexOfSdkAndroidVersion);
            }
            final Integer _tmpSdkVersionCode;
            if (_cursor.isNull(_cursorIndexOfSdkVersionCode)) {
              _tmpSdkVersionCode = null;
            } else {
              _tmpSdkVersionCode = _cursor.getInt(_cursorIndexOfSdkVersionCode);
            }
            final String _tmpSdkVersionName;
            if (_cursor.isNull(_cursorIndexOfSdkVersionName)) {
              _tmpSdkVersionName = null;
            } else {
              _tmpSdkVersionName = _cursor.getString(_cursorIndexOfSdkVersionName);
            }
            final String _tmpSdkProcessStartTime;
            if (_cursor.isNull(_cursorIndexOfSdkProcessStartTime)) {
              _tmpSdkProcessStartTime = null;
            } else {
              _tmpSdkProcessStartTime = _cursor.getString(_cursorIndexOfSdkProcessStartTime);
            }
            final String _tmpSdkAppBundleId;
            if (_cursor.isNull(_cursorIndexOfSdkAppBundleId)) {
              _tmpSdkAppBundleId = null;
            } else {
              _tmpSdkAppBundleId = _cursor.getString(_cursorIndexOfSdkAppBundleId);
            }
            final String _tmpSdkInstallationId;
            if (_cursor.isNull(_cursorIndexOfSdkInstallationId)) {
              _tmpSdkInstallationId = null;
            } else {
              _tmpSdkInstallationId = _cursor.getString(_cursorIndexOfSdkInstallationId);
            }
            final Double _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              _tmpBatteryLevel = _cursor.getDouble(_cursorIndexOfBatteryLevel);
            }
            final Boolean _tmpCharging;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCharging)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCharging);
            }
            if (_tmp_3 == null) {
              _tmpCharging = null;
            } else {
              _tmpCharging = _tmp_3 != 0;
            }
            final Boolean _tmpIsLowPowerMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsLowPowerMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsLowPowerMode);
            }
            if (_tmp_4 == null) {
              _tmpIsLowPowerMode = null;
            } else {
              _tmpIsLowPowerMode = _tmp_4 != 0;
            }
            final Boolean _tmpWifiConnected;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWifiConnected)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfWifiConnected);
            }
            if (_tmp_5 == null) {
              _tmpWifiConnected = null;
            } else {
              _tmpWifiConnected = _tmp_5 != 0;
            }
            final Boolean _tmpCellularConnected;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCellularConnected)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCellularConnected);
            }
            if (_tmp_6 == null) {
              _tmpCellularConnected = null;
            } else {
              _tmpCellularConnected = _tmp_6 != 0;
            }
            final boolean _tmpExported;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfExported);
            // The flag is still read from the row rather than assumed, so the mapping stays
            // identical across all list queries.
            _tmpExported = _tmp_7 != 0;
            _item = new DatabaseIncomingEvent(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported);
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

  // getUnexportedEventsWithLimit is the paged form of getUnexportedEvents. It returns at most
  // limit pending rows, oldest first, so large backlogs can be handled in slices.
  @Override
  public Object getUnexportedEventsWithLimit(final int limit,
      final Continuation<? super List<DatabaseIncomingEvent>> $completion) {
    final String _sql = "SELECT * FROM analytics_events WHERE exported = 0 ORDER BY timestamp ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is bound as a long. In SQLite a LIMIT of 0 returns no rows, and a negative
    // LIMIT means no upper bound. For example, -1 returns every unexported row.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DatabaseIncomingEvent>>() {
      @Override
      @NonNull
      public List<DatabaseIncomingEvent> call() throws Exception {
        // With a positive limit, SQLite stops after that many rows. A limit of 50 on a backlog of
        // 200 maps only the oldest 50.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfProps = CursorUtil.getColumnIndexOrThrow(_cursor, "props");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfSdkOs = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkOs");
          final int _cursorIndexOfSdkIosVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkIosVersion");
          final int _cursorIndexOfSdkAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAndroidVersion");
          final int _cursorIndexOfSdkVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionCode");
          final int _cursorIndexOfSdkVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersionName");
          final int _cursorIndexOfSdkProcessStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkProcessStartTime");
          final int _cursorIndexOfSdkAppBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkAppBundleId");
          final int _cursorIndexOfSdkInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInstallationId");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryLevel");
          final int _cursorIndexOfCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "charging");
          final int _cursorIndexOfIsLowPowerMode = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowPowerMode");
          final int _cursorIndexOfWifiConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiConnected");
          final int _cursorIndexOfCellularConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularConnected");
          final int _cursorIndexOfExported = CursorUtil.getColumnIndexOrThrow(_cursor, "exported");
          // The presized capacity is at most limit for a positive limit, because the cursor never
          // holds more rows than that.
          final List<DatabaseIncomingEvent> _result = new ArrayList<DatabaseIncomingEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseIncomingEvent _item;
            final String _tmpEventId;
            _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
            final String _tmpEventName;
            _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final LogLevel _tmpLogLevel;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLogLevel)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLogLevel);
            }
            final LogLevel _tmp_1 = __converters.toLogLevel(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'co.quaneno.android.core.internal.data.models.LogLevel', but it was NULL.");
            } else {
              _tmpLogLevel = _tmp_1;
            }
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final JsonElement _tmpProps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProps);
            }
            _tmpProps = __converters.toJsonElement(_tmp_2);
            final String _tmpTimezone;
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _tmpTimezone = null;
            } else {
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            final String _tmpSdkOs;
            _tmpSdkOs = _cursor.getString(_cursorIndexOfSdkOs);
            final String _tmpSdkIosVersion;
            if (_cursor.isNull(_cursorIndexOfSdkIosVersion)) {
              _tmpSdkIosVersion = null;
            } else {
              _tmpSdkIosVersion = _cursor.getString(_cursorIndexOfSdkIosVersion);
            }
            final String _tmpSdkAndroidVersion;
            if (_cursor.isNull(_cursorIndexOfSdkAndroidVersion)) {
              _tmpSdkAndroidVersion = null;
            } else {
              _tmpSdkAndroidVersion = _cursor.getString(_cursorIndexOfSdkAndroidVersion);
            }
            final Integer _tmpSdkVersionCode;
            if (_cursor.isNull(_cursorIndexOfSdkVersionCode)) {
              _tmpSdkVersionCode = null;
            } else {
              _tmpSdkVersionCode = _cursor.getInt(_cursorIndexOfSdkVersionCode);
            }
            final String _tmpSdkVersionName;
            if (_cursor.isNull(_cursorIndexOfSdkVersionName)) {
              _tmpSdkVersionName = null;
            } else {
              _tmpSdkVersionName = _cursor.getString(_cursorIndexOfSdkVersionName);
            }
            final String _tmpSdkProcessStartTime;
            if (_cursor.isNull(_cursorIndexOfSdkProcessStartTime)) {
              _tmpSdkProcessStartTime = null;
            } else {
              _tmpSdkProcessStartTime = _cursor.getString(_cursorIndexOfSdkProcessStartTime);
            }
            final String _tmpSdkAppBundleId;
            if (_cursor.isNull(_cursorIndexOfSdkAppBundleId)) {
              _tmpSdkAppBundleId = null;
            } else {
              _tmpSdkAppBundleId = _cursor.getString(_cursorIndexOfSdkAppBundleId);
            }
            final String _tmpSdkInstallationId;
            if (_cursor.isNull(_cursorIndexOfSdkInstallationId)) {
              _tmpSdkInstallationId = null;
            } else {
              _tmpSdkInstallationId = _cursor.getString(_cursorIndexOfSdkInstallationId);
            }
            final Double _tmpBatteryLevel;
            if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
              _tmpBatteryLevel = null;
            } else {
              _tmpBatteryLevel = _cursor.getDouble(_cursorIndexOfBatteryLevel);
            }
            final Boolean _tmpCharging;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCharging)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCharging);
            }
            if (_tmp_3 == null) {
              _tmpCharging = null;
            } else {
              _tmpCharging = _tmp_3 != 0;
            }
            final Boolean _tmpIsLowPowerMode;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsLowPowerMode)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsLowPowerMode);
            }
            if (_tmp_4 == null) {
              _tmpIsLowPowerMode = null;
            } else {
              _tmpIsLowPowerMode = _tmp_4 != 0;
            }
            final Boolean _tmpWifiConnected;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWifiConnected)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfWifiConnected);
            }
            if (_tmp_5 == null) {
              _tmpWifiConnected = null;
            } else {
              _tmpWifiConnected = _tmp_5 != 0;
            }
            final Boolean _tmpCellularConnected;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCellularConnected)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCellularConnected);
            }
            if (_tmp_6 == null) {
              _tmpCellularConnected = null;
            } else {
              _tmpCellularConnected = _tmp_6 != 0;
            }
            final boolean _tmpExported;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfExported);
            _tmpExported = _tmp_7 != 0;
            _item = new DatabaseIncomingEvent(_tmpEventId,_tmpEventName,_tmpMessage,_tmpLogLevel,_tmpTimestamp,_tmpProps,_tmpTimezone,_tmpLocale,_tmpSdkOs,_tmpSdkIosVersion,_tmpSdkAndroidVersion,_tmpSdkVersionCode,_tmpSdkVersionName,_tmpSdkProcessStartTime,_tmpSdkAppBundleId,_tmpSdkInstallationId,_tmpBatteryLevel,_tmpCharging,_tmpIsLowPowerMode,_tmpWifiConnected,_tmpCellularConnected,_tmpExported);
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

  // getEventCount returns how many rows the table holds, whatever their exported state.
  @Override
  public Object getEventCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM analytics_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The cursor carries one row with one column, so the value is read by index 0 rather than
        // by a column name.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always produces exactly one row, even for an empty table, where the count is
          // 0. The else branch only guards a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // getUnexportedEventCount counts only rows still waiting to be exported. It applies the same
  // exported = 0 filter as getUnexportedEvents, so the two agree when no write happens between the
  // calls.
  @Override
  public Object getUnexportedEventCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM analytics_events WHERE exported = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The count is read the same way as in getEventCount. An empty result set would also map
          // to 0.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // markEventsAsExported sets exported to 1 for every row whose eventId is in the list, in one
  // transaction, and resumes the caller with the number of rows changed.
  @Override
  public Object markEventsAsExported(final List<String> eventIds,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The SQL is assembled at run time because the IN list needs one placeholder per id. For
        // three ids, appendPlaceholders writes "?,?,?", giving "... WHERE eventId IN (?,?,?)".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE analytics_events SET exported = 1 WHERE eventId IN (");
        final int _inputSize = eventIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled fresh on every call instead of through a
        // SharedSQLiteStatement, because its text changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in list order to placeholders 1..n, which must match the count appended
        // above. The list must not change size between the two steps.
        for (String _item : eventIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // The transaction opens only after compiling and binding. An error while building the
        // statement therefore happens before any transaction exists.
        __db.beginTransaction();
        try {
          // The result counts rows matched, not ids passed. Given ["a","a","b"] with rows a and b
          // present, three placeholders are bound but two rows change. An id with no row adds
          // nothing. Rows that were already exported still count, because UPDATE matches them
          // anyway.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // No converter instances have to be supplied to the database builder for this DAO. The one
  // Converters it uses is created in its own field.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
