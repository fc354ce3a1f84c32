/*
 * Stores walk records in a SQLite table named walk through Room and reads them back as
 * DatabaseWalk objects. The constructor builds four reusable statement holders. An
 * insert-or-replace adapter writes whole rows. An update adapter rewrites only the analysis
 * columns of a DatabaseWalkAnalysisUpdate. Two shared statements stamp the upload time and delete
 * every row. Each reader maps cursor rows column by column into DatabaseWalk, turning SQL NULL
 * into null for nullable fields and passing dates and tags through one shared Converters instance
 * in both directions. Suspending methods and Flow readers run on Room's coroutine support, while
 * the plain methods block the caller. A row counts as pending upload while uploadTime is NULL, and
 * as pending analysis once uploaded but with analysisTime still NULL.
 */
package co.quaneno.android.core.internal.data.datasources.local.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements WalkDao against the RoomDatabase handed to the constructor. Every statement holder
 * and the converter belong to this instance, so the cached compiled statements are reused across
 * calls on this object only.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WalkDao_Impl implements WalkDao {
  // The database every method goes through for transactions, queries and statement compilation.
  // The statement holders below are all created against this same handle, so they share its
  // connection rules.
  private final RoomDatabase __db;

  // Writes a complete DatabaseWalk row. It is used by both insertAll and insertWalk, so any change
  // to its column list affects both insert paths at once.
  private final EntityInsertionAdapter<DatabaseWalk> __insertionAdapterOfDatabaseWalk;

  // One converter serves both directions: Date to Long and tag list to String when binding, and
  // back when reading. Rows only round-trip correctly if the converter's paired methods undo each
  // other.
  private final Converters __converters = new Converters();

  // Updates the analysis columns of an existing row matched by uuid. It takes the narrower
  // DatabaseWalkAnalysisUpdate type, so columns that type does not carry are never touched.
  private final EntityDeletionOrUpdateAdapter<DatabaseWalkAnalysisUpdate> __updateAdapterOfDatabaseWalkAnalysisUpdateAsDatabaseWalk;

  // Reusable statement that sets uploadTime for one uuid. It must be acquired before binding and
  // released afterwards, as updateUpload does.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUpload;

  // Reusable statement that empties the walk table. It follows the same acquire and release
  // protocol as the upload statement.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Only builds the holders and stores the database. The SQL text of each holder comes from its
  // createQuery, which the library calls when the statement is compiled, so construction itself
  // runs no SQL.
  public WalkDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous subclass supplies both the SQL and the field-to-placeholder binding. The two
    // must stay in step: the Nth column named in the query receives the value bound at index N.
    this.__insertionAdapterOfDatabaseWalk = new EntityInsertionAdapter<DatabaseWalk>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // 33 columns match 33 placeholders. With OR REPLACE, a row that hits a uniqueness
        // constraint, such as an existing key, is deleted and written anew from this object.
        // Re-inserting a known walk therefore also overwrites its uploadTime, analysisTime and all
        // metrics with whatever the object carries, including nulls.
        return "INSERT OR REPLACE INTO `walk` (`uuid`,`activityName`,`timestamp`,`date`,`seconds`,`pedometer`,`geoLat`,`geoLng`,`note`,`tags`,`dataPath`,`uploadTime`,`analysisTime`,`steps`,`walkScore`,`stepRate`,`stanceAsymmetry`,`strideLength`,`velocity`,`consistency`,`distance`,`cadence`,`cadenceVariability`,`stepLengthLeft`,`stepLengthRight`,`stepLengthAsymmetry`,`baseWidth`,`doubleSupport`,`singleSupportRight`,`singleSupportLeft`,`stanceRight`,`stanceLeft`,`velocityVariability`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds each field to its 1-based placeholder in the column order of the query. For example,
      // note is the ninth column, so it goes to index 9, and velocityVariability, the last column,
      // goes to index 33.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final DatabaseWalk value) {
        // uuid and activityName are bound without a null branch, so the object is expected to
        // carry non-null values for both.
        stmt.bindString(1, value.getUuid());
        stmt.bindString(2, value.getActivityName());
        // The timestamp goes through the converter to a Long, and a null result is written as SQL
        // NULL. Every reader below throws when it finds a NULL timestamp, so rows must be written
        // with a convertible, non-null timestamp to stay readable.
        final Long _tmp = __converters.dateToTimestamp(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // date is a String bound without a null check. seconds and pedometer are ints, widened to
        // long for bindLong and read back with getInt.
        stmt.bindString(4, value.getDate());
        stmt.bindLong(5, value.getSeconds());
        stmt.bindLong(6, value.getPedometer());
        // Latitude and longitude are nullable Doubles. A missing coordinate is stored as NULL
        // rather than 0, so readers can tell "no location" apart from a real zero.
        if (value.getGeoLat() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getGeoLat());
        }
        if (value.getGeoLng() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getGeoLng());
        }
        // note is bound unconditionally like uuid, so an empty note must be represented by a
        // non-null value.
        stmt.bindString(9, value.getNote());
        // The whole tag list is flattened by the converter into one text column and rebuilt with
        // fromString on read. The list therefore cannot be queried element by element in SQL.
        final String _tmp_1 = __converters.toString(value.getTags());
        stmt.bindString(10, _tmp_1);
        // dataPath is optional, so an absent path is stored as NULL.
        if (value.getDataPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDataPath());
        }
        // A null uploadTime is written as NULL. That is exactly the condition getPendingUploads
        // selects on, so inserting a walk with no upload time queues it for upload.
        final Long _tmp_2 = __converters.dateToTimestamp(value.getUploadTime());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        // A null analysisTime is written as NULL. Together with a non-null uploadTime, that is
        // what makes a row appear in getPendingAnalysis.
        final Long _tmp_3 = __converters.dateToTimestamp(value.getAnalysisTime());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_3);
        }
        // steps is a nullable Integer here, unlike in the update adapter, so a freshly recorded
        // walk can be stored before any step count exists.
        if (value.getSteps() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getSteps());
        }
        // From here to the end, each metric is a nullable Float widened to double for bindDouble
        // and read back with getFloat. Values round-trip at float precision, and a null metric
        // becomes SQL NULL.
        if (value.getWalkScore() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getWalkScore());
        }
        if (value.getStepRate() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getStepRate());
        }
        if (value.getStanceAsymmetry() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getStanceAsymmetry());
        }
        if (value.getStrideLength() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getStrideLength());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.getVelocity());
        }
        if (value.getConsistency() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.getConsistency());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getDistance());
        }
        if (value.getCadence() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.getCadence());
        }
        // The variability and per-side measures follow the same null-to-NULL rule. Placeholder
        // numbers keep rising by one per column as the query lists them.
        if (value.getCadenceVariability() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.getCadenceVariability());
        }
        if (value.getStepLengthLeft() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindDouble(24, value.getStepLengthLeft());
        }
        if (value.getStepLengthRight() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindDouble(25, value.getStepLengthRight());
        }
        if (value.getStepLengthAsymmetry() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindDouble(26, value.getStepLengthAsymmetry());
        }
        if (value.getBaseWidth() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindDouble(27, value.getBaseWidth());
        }
        if (value.getDoubleSupport() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindDouble(28, value.getDoubleSupport());
        }
        if (value.getSingleSupportRight() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindDouble(29, value.getSingleSupportRight());
        }
        if (value.getSingleSupportLeft() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindDouble(30, value.getSingleSupportLeft());
        }
        if (value.getStanceRight() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindDouble(31, value.getStanceRight());
        }
        if (value.getStanceLeft() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindDouble(32, value.getStanceLeft());
        }
        // The last placeholder, 33. Adding a column means extending the query's column list, its
        // placeholder count and this binding sequence together.
        if (value.getVelocityVariability() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindDouble(33, value.getVelocityVariability());
        }
      }
    };
    // Adapter whose handle call binds one object, executes the UPDATE and reports the number of
    // rows changed.
    this.__updateAdapterOfDatabaseWalkAnalysisUpdateAsDatabaseWalk = new EntityDeletionOrUpdateAdapter<DatabaseWalkAnalysisUpdate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // 22 SET values plus the WHERE key make 23 placeholders. uuid is set to the same value it
        // is matched on, so the key never changes. activityName, timestamp, date, seconds,
        // pedometer, location, note, tags, dataPath and uploadTime are not in the SET list and
        // keep their stored values. OR ABORT makes a constraint violation fail this statement and
        // throw, leaving earlier changes in the transaction intact.
        return "UPDATE OR ABORT `walk` SET `uuid` = ?,`analysisTime` = ?,`steps` = ?,`walkScore` = ?,`stepRate` = ?,`stanceAsymmetry` = ?,`strideLength` = ?,`velocity` = ?,`consistency` = ?,`distance` = ?,`cadence` = ?,`cadenceVariability` = ?,`stepLengthLeft` = ?,`stepLengthRight` = ?,`stepLengthAsymmetry` = ?,`baseWidth` = ?,`doubleSupport` = ?,`singleSupportRight` = ?,`singleSupportLeft` = ?,`stanceRight` = ?,`stanceLeft` = ?,`velocityVariability` = ? WHERE `uuid` = ?";
      }

      // The placeholder order here is its own, distinct from the insert adapter: analysisTime is
      // 2, steps is 3, the metrics run from 4 to 22, and the WHERE key is 23.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final DatabaseWalkAnalysisUpdate value) {
        // Index 1 is the SET value for uuid and index 23 is the WHERE value. Both come from the
        // same getter, which is what keeps the row's key unchanged.
        stmt.bindString(1, value.getUuid());
        // A null analysisTime is written as NULL, and the row then stays in getPendingAnalysis
        // even though its metrics were just updated.
        final Long _tmp = __converters.dateToTimestamp(value.getAnalysisTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // Here steps is bound with no null branch, so the update object must always carry a step
        // count.
        stmt.bindLong(3, value.getSteps());
        // Each metric overwrites the stored value. A null here erases an earlier result by writing
        // NULL; it does not keep the old value.
        if (value.getWalkScore() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getWalkScore());
        }
        if (value.getStepRate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getStepRate());
        }
        if (value.getStanceAsymmetry() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getStanceAsymmetry());
        }
        if (value.getStrideLength() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getStrideLength());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getVelocity());
        }
        if (value.getConsistency() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getConsistency());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getDistance());
        }
        if (value.getCadence() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getCadence());
        }
        if (value.getCadenceVariability() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getCadenceVariability());
        }
        if (value.getStepLengthLeft() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getStepLengthLeft());
        }
        if (value.getStepLengthRight() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getStepLengthRight());
        }
        if (value.getStepLengthAsymmetry() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getStepLengthAsymmetry());
        }
        if (value.getBaseWidth() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getBaseWidth());
        }
        // The support and stance measures are bound in the same order as they appear in the SET
        // list, at placeholders 17 through 21.
        if (value.getDoubleSupport() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getDoubleSupport());
        }
        if (value.getSingleSupportRight() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getSingleSupportRight());
        }
        if (value.getSingleSupportLeft() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.getSingleSupportLeft());
        }
        if (value.getStanceRight() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.getStanceRight());
        }
        if (value.getStanceLeft() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getStanceLeft());
        }
        if (value.getVelocityVariability() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.getVelocityVariability());
        }
        // If no row has this uuid, the UPDATE changes nothing and raises no error. The only sign
        // is a zero row count from handle.
        stmt.bindString(23, value.getUuid());
      }
    };
    // Statement holder for marking one walk as uploaded. Its SQL has two placeholders: the time
    // first, then the uuid.
    this.__preparedStmtOfUpdateUpload = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only uploadTime changes. Analysis columns and all recorded data stay as stored.
        final String _query = "UPDATE walk SET uploadTime = ? WHERE uuid = ?";
        return _query;
      }
    };
    // Statement holder for wiping the table. It takes no arguments.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so every walk row is removed, whatever its upload or analysis
        // state.
        final String _query = "DELETE FROM walk";
        return _query;
      }
    };
  }

  // Suspends while all walks are written in one transaction on Room's coroutine path (the true
  // argument asks for transactional execution). If any insert throws, nothing from the list is
  // kept. An empty list commits a transaction that writes nothing.
  @Override
  public Object insertAll(final List<DatabaseWalk> walks, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction is committed only if setTransactionSuccessful runs before
        // endTransaction. An exception thrown by the insert skips that call, so endTransaction in
        // the finally block rolls everything back.
        __db.beginTransaction();
        try {
          // The adapter loops over the list, reusing one compiled statement and applying INSERT OR
          // REPLACE to each element in list order. A later duplicate in the same list therefore
          // replaces an earlier one.
          __insertionAdapterOfDatabaseWalk.insert(walks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends while a single walk is inserted or replaced and returns the SQLite row id of the
  // written row.
  @Override
  public Object insertWalk(final DatabaseWalk walk, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the row id reported by the insert. Under REPLACE this is the
          // id of the newly written row, not of the row it displaced.
          final Long _result = __insertionAdapterOfDatabaseWalk.insertAndReturnId(walk);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Blocking update of one walk's analysis columns. It runs in its own transaction so the single
  // UPDATE commits or rolls back as a unit.
  @Override
  public void updateAnalysis(final DatabaseWalkAnalysisUpdate obj) {
    // Room throws here if the call happens inside a transaction opened by its suspending API. A
    // blocking call cannot join that transaction from this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows, but the value is dropped. Callers cannot tell
      // an unknown uuid from a successful update.
      __updateAdapterOfDatabaseWalkAnalysisUpdateAsDatabaseWalk.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking write of uploadTime for one uuid. It returns the number of rows changed: 1 when the
  // walk exists, 0 when it does not.
  @Override
  public int updateUpload(final String uuid, final Date uploadTime) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from its holder and must go back through release. The outer finally
    // guarantees this even when the update throws, so later callers are not left without a
    // reusable statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUpload.acquire();
    int _argIndex = 1;
    // A null uploadTime is bound as NULL, which puts the walk back into getPendingUploads and
    // takes it out of getPendingAnalysis.
    final Long _tmp = __converters.dateToTimestamp(uploadTime);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    // The second placeholder is the uuid from the WHERE clause. The index is set explicitly
    // because the two arguments have different types and must not swap.
    _argIndex = 2;
    _stmt.bindString(_argIndex, uuid);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the count of rows the UPDATE affected, and that count
        // becomes the method's result once the transaction is marked successful.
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

  // Suspends while every walk row is deleted inside a transaction on Room's coroutine path.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired inside the callable, so binding and execution happen on the
        // thread Room runs the callable on. The outer finally returns it to the holder whatever
        // happens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The deleted-row count is not used. The method only signals completion with Unit.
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

  // Returns a Flow that emits the full table ordered by timestamp. It re-emits the whole list
  // whenever Room reports a change to the walk table, so collectors always see a fresh snapshot
  // rather than a delta.
  @Override
  public Flow<List<DatabaseWalk>> getWalks() {
    // Rows come back in ascending timestamp order. SQL leaves the relative order of rows with
    // equal timestamps undefined.
    final String _sql = "SELECT * FROM walk ORDER BY timestamp";
    // The query object is acquired once for the lifetime of the Flow, because the callable below
    // re-runs it on every emission. It is returned to Room's pool only in finalize, not after each
    // run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the query is not wrapped in a transaction. The table array names
    // walk as the one table whose changes trigger a new emission, so writes through any method
    // that touches walk cause a re-query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"walk"}, new Callable<List<DatabaseWalk>>() {
      @Override
      @NonNull
      public List<DatabaseWalk> call() throws Exception {
        // The cursor is read directly, without making a copy and without a cancellation signal. It
        // is closed in the finally block after each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, and a missing column throws at
          // once. Because the SQL uses SELECT *, this makes the mapping independent of the table's
          // physical column order.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
          final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
          final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLat");
          final int _cursorIndexOfGeoLng = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLng");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
          final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
          final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfStepRate = CursorUtil.getColumnIndexOrThrow(_cursor, "stepRate");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          // The list is pre-sized to the row count. An empty table yields an empty list, never
          // null.
          final List<DatabaseWalk> _result = new ArrayList<DatabaseWalk>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once and stops
          // when it returns false.
          while(_cursor.moveToNext()) {
            final DatabaseWalk _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpActivityName;
            _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            final Date _tmpTimestamp;
            final Long _tmp;
            // Timestamp is the only column treated as required: a NULL value, or a stored value
            // the converter maps to null, throws instead of producing a walk. One such row makes
            // the whole emission fail.
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmp_1 = __converters.fromTimestamp(_tmp);
            if (_tmp_1 == null) {
              // The exception propagates out of call. The finally block still closes the cursor,
              // and the Flow reports the failure to its collector.
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpTimestamp = _tmp_1;
            }
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final int _tmpSeconds;
            // seconds and pedometer are read straight into ints with no NULL check, matching the
            // non-null ints the insert binds.
            _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
            final int _tmpPedometer;
            _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
            // Location values are read back as nullable Doubles, mirroring the NULL written for a
            // missing coordinate.
            final Double _tmpGeoLat;
            if (_cursor.isNull(_cursorIndexOfGeoLat)) {
              _tmpGeoLat = null;
            } else {
              _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
            }
            final Double _tmpGeoLng;
            if (_cursor.isNull(_cursorIndexOfGeoLng)) {
              _tmpGeoLng = null;
            } else {
              _tmpGeoLng = _cursor.getDouble(_cursorIndexOfGeoLng);
            }
            final String _tmpNote;
            // note and date are read without a NULL branch, so they are expected to hold text as
            // the insert guarantees.
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final List<String> _tmpTags;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
            // The tag list is rebuilt from its single stored string by the converter's fromString,
            // the inverse of the toString used on write.
            _tmpTags = __converters.fromString(_tmp_2);
            final String _tmpDataPath;
            if (_cursor.isNull(_cursorIndexOfDataPath)) {
              _tmpDataPath = null;
            } else {
              _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
            }
            final Date _tmpUploadTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfUploadTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfUploadTime);
            }
            // uploadTime and analysisTime may stay null. For them the converter receives null when
            // the column is NULL, and its result is used as is.
            _tmpUploadTime = __converters.fromTimestamp(_tmp_3);
            final Date _tmpAnalysisTime;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfAnalysisTime);
            }
            _tmpAnalysisTime = __converters.fromTimestamp(_tmp_4);
            // steps comes back as a nullable Integer, so a walk stored before analysis keeps a
            // null step count rather than 0.
            final Integer _tmpSteps;
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            // Each metric is read as a nullable Float through the same isNull check, so an
            // unanalysed walk reports null for all of them.
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
            }
            final Float _tmpStepRate;
            if (_cursor.isNull(_cursorIndexOfStepRate)) {
              _tmpStepRate = null;
            } else {
              _tmpStepRate = _cursor.getFloat(_cursorIndexOfStepRate);
            }
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
            }
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
            }
            final Float _tmpCadence;
            if (_cursor.isNull(_cursorIndexOfCadence)) {
              _tmpCadence = null;
            } else {
              _tmpCadence = _cursor.getFloat(_cursorIndexOfCadence);
            }
            final Float _tmpCadenceVariability;
            if (_cursor.isNull(_cursorIndexOfCadenceVariability)) {
              _tmpCadenceVariability = null;
            } else {
              _tmpCadenceVariability = _cursor.getFloat(_cursorIndexOfCadenceVariability);
            }
            final Float _tmpStepLengthLeft;
            if (_cursor.isNull(_cursorIndexOfStepLengthLeft)) {
              _tmpStepLengthLeft = null;
            } else {
              _tmpStepLengthLeft = _cursor.getFloat(_cursorIndexOfStepLengthLeft);
            }
            final Float _tmpStepLengthRight;
            if (_cursor.isNull(_cursorIndexOfStepLengthRight)) {
              _tmpStepLengthRight = null;
            } else {
              _tmpStepLengthRight = _cursor.getFloat(_cursorIndexOfStepLengthRight);
            }
            final Float _tmpStepLengthAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStepLengthAsymmetry)) {
              _tmpStepLengthAsymmetry = null;
            } else {
              _tmpStepLengthAsymmetry = _cursor.getFloat(_cursorIndexOfStepLengthAsymmetry);
            }
            final Float _tmpBaseWidth;
            if (_cursor.isNull(_cursorIndexOfBaseWidth)) {
              _tmpBaseWidth = null;
            } else {
              _tmpBaseWidth = _cursor.getFloat(_cursorIndexOfBaseWidth);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpSingleSupportRight;
            if (_cursor.isNull(_cursorIndexOfSingleSupportRight)) {
              _tmpSingleSupportRight = null;
            } else {
              _tmpSingleSupportRight = _cursor.getFloat(_cursorIndexOfSingleSupportRight);
            }
            final Float _tmpSingleSupportLeft;
            if (_cursor.isNull(_cursorIndexOfSingleSupportLeft)) {
              _tmpSingleSupportLeft = null;
            } else {
              _tmpSingleSupportLeft = _cursor.getFloat(_cursorIndexOfSingleSupportLeft);
            }
            final Float _tmpStanceRight;
            if (_cursor.isNull(_cursorIndexOfStanceRight)) {
              _tmpStanceRight = null;
            } else {
              _tmpStanceRight = _cursor.getFloat(_cursorIndexOfStanceRight);
            }
            final Float _tmpStanceLeft;
            if (_cursor.isNull(_cursorIndexOfStanceLeft)) {
              _tmpStanceLeft = null;
            } else {
              _tmpStanceLeft = _cursor.getFloat(_cursorIndexOfStanceLeft);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            // Arguments are positional and must match DatabaseWalk's constructor order exactly.
            // Two Float metrics swapped here would compile and silently exchange values.
            _item = new DatabaseWalk(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpDate,_tmpSeconds,_tmpPedometer,_tmpGeoLat,_tmpGeoLng,_tmpNote,_tmpTags,_tmpDataPath,_tmpUploadTime,_tmpAnalysisTime,_tmpSteps,_tmpWalkScore,_tmpStepRate,_tmpStanceAsymmetry,_tmpStrideLength,_tmpVelocity,_tmpConsistency,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpDoubleSupport,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpVelocityVariability);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays alive for the next
          // emission.
          _cursor.close();
        }
      }

      // finalize returns the shared query object to Room's pool once the callable is garbage
      // collected, which ends its lifetime along with the Flow that held it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read of walks that have never been uploaded, oldest first. Each call builds a new
  // list.
  @Override
  public List<DatabaseWalk> getPendingUploads() {
    // uploadTime IS NULL selects rows inserted without an upload time, or reset to NULL through
    // updateUpload.
    final String _sql = "SELECT * FROM walk WHERE uploadTime IS NULL ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if this blocking read runs inside a transaction opened by its suspending
    // API.
    __db.assertNotSuspendingTransaction();
    // Only one query runs, so the statement is used once and released in the finally block
    // together with the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLat");
      final int _cursorIndexOfGeoLng = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLng");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
      final int _cursorIndexOfStepRate = CursorUtil.getColumnIndexOrThrow(_cursor, "stepRate");
      final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
      final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
      final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
      final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
      final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
      final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
      final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
      final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
      final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
      final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
      final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
      final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
      final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
      // The same row mapping as getWalks, run exactly once. An empty result gives an empty list.
      final List<DatabaseWalk> _result = new ArrayList<DatabaseWalk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DatabaseWalk _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpActivityName;
        _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
        final Date _tmpTimestamp;
        final Long _tmp;
        // A NULL timestamp makes the read throw, so one malformed pending row blocks the whole
        // batch from being listed.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final Date _tmp_1 = __converters.fromTimestamp(_tmp);
        if (_tmp_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpTimestamp = _tmp_1;
        }
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final int _tmpSeconds;
        _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
        final int _tmpPedometer;
        _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
        final Double _tmpGeoLat;
        if (_cursor.isNull(_cursorIndexOfGeoLat)) {
          _tmpGeoLat = null;
        } else {
          _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
        }
        final Double _tmpGeoLng;
        if (_cursor.isNull(_cursorIndexOfGeoLng)) {
          _tmpGeoLng = null;
        } else {
          _tmpGeoLng = _cursor.getDouble(_cursorIndexOfGeoLng);
        }
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        // Tags are rebuilt from text the same way as in every other reader.
        _tmpTags = __converters.fromString(_tmp_2);
        final String _tmpDataPath;
        if (_cursor.isNull(_cursorIndexOfDataPath)) {
          _tmpDataPath = null;
        } else {
          _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        }
        final Date _tmpUploadTime;
        final Long _tmp_3;
        // uploadTime is always NULL for rows this query returns, so this field always ends up with
        // the converter's result for a null input.
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        _tmpUploadTime = __converters.fromTimestamp(_tmp_3);
        final Date _tmpAnalysisTime;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        _tmpAnalysisTime = __converters.fromTimestamp(_tmp_4);
        final Integer _tmpSteps;
        if (_cursor.isNull(_cursorIndexOfSteps)) {
          _tmpSteps = null;
        } else {
          _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
        }
        final Float _tmpWalkScore;
        if (_cursor.isNull(_cursorIndexOfWalkScore)) {
          _tmpWalkScore = null;
        } else {
          _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
        }
        final Float _tmpStepRate;
        if (_cursor.isNull(_cursorIndexOfStepRate)) {
          _tmpStepRate = null;
        } else {
          _tmpStepRate = _cursor.getFloat(_cursorIndexOfStepRate);
        }
        final Float _tmpStanceAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
          _tmpStanceAsymmetry = null;
        } else {
          _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
        }
        final Float _tmpStrideLength;
        if (_cursor.isNull(_cursorIndexOfStrideLength)) {
          _tmpStrideLength = null;
        } else {
          _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
        }
        final Float _tmpVelocity;
        if (_cursor.isNull(_cursorIndexOfVelocity)) {
          _tmpVelocity = null;
        } else {
          _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
        }
        final Float _tmpConsistency;
        if (_cursor.isNull(_cursorIndexOfConsistency)) {
          _tmpConsistency = null;
        } else {
          _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
        }
        final Float _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
        }
        final Float _tmpCadence;
        if (_cursor.isNull(_cursorIndexOfCadence)) {
          _tmpCadence = null;
        } else {
          _tmpCadence = _cursor.getFloat(_cursorIndexOfCadence);
        }
        final Float _tmpCadenceVariability;
        if (_cursor.isNull(_cursorIndexOfCadenceVariability)) {
          _tmpCadenceVariability = null;
        } else {
          _tmpCadenceVariability = _cursor.getFloat(_cursorIndexOfCadenceVariability);
        }
        final Float _tmpStepLengthLeft;
        if (_cursor.isNull(_cursorIndexOfStepLengthLeft)) {
          _tmpStepLengthLeft = null;
        } else {
          _tmpStepLengthLeft = _cursor.getFloat(_cursorIndexOfStepLengthLeft);
        }
        final Float _tmpStepLengthRight;
        if (_cursor.isNull(_cursorIndexOfStepLengthRight)) {
          _tmpStepLengthRight = null;
        } else {
          _tmpStepLengthRight = _cursor.getFloat(_cursorIndexOfStepLengthRight);
        }
        final Float _tmpStepLengthAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStepLengthAsymmetry)) {
          _tmpStepLengthAsymmetry = null;
        } else {
          _tmpStepLengthAsymmetry = _cursor.getFloat(_cursorIndexOfStepLengthAsymmetry);
        }
        final Float _tmpBaseWidth;
        if (_cursor.isNull(_cursorIndexOfBaseWidth)) {
          _tmpBaseWidth = null;
        } else {
          _tmpBaseWidth = _cursor.getFloat(_cursorIndexOfBaseWidth);
        }
        final Float _tmpDoubleSupport;
        if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
          _tmpDoubleSupport = null;
        } else {
          _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
        }
        final Float _tmpSingleSupportRight;
        if (_cursor.isNull(_cursorIndexOfSingleSupportRight)) {
          _tmpSingleSupportRight = null;
        } else {
          _tmpSingleSupportRight = _cursor.getFloat(_cursorIndexOfSingleSupportRight);
        }
        final Float _tmpSingleSupportLeft;
        if (_cursor.isNull(_cursorIndexOfSingleSupportLeft)) {
          _tmpSingleSupportLeft = null;
        } else {
          _tmpSingleSupportLeft = _cursor.getFloat(_cursorIndexOfSingleSupportLeft);
        }
        final Float _tmpStanceRight;
        if (_cursor.isNull(_cursorIndexOfStanceRight)) {
          _tmpStanceRight = null;
        } else {
          _tmpStanceRight = _cursor.getFloat(_cursorIndexOfStanceRight);
        }
        final Float _tmpStanceLeft;
        if (_cursor.isNull(_cursorIndexOfStanceLeft)) {
          _tmpStanceLeft = null;
        } else {
          _tmpStanceLeft = _cursor.getFloat(_cursorIndexOfStanceLeft);
        }
        final Float _tmpVelocityVariability;
        if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
          _tmpVelocityVariability = null;
        } else {
          _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
        }
        // The mapped walk is added in cursor order, which the ORDER BY makes ascending by
        // timestamp.
        _item = new DatabaseWalk(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpDate,_tmpSeconds,_tmpPedometer,_tmpGeoLat,_tmpGeoLng,_tmpNote,_tmpTags,_tmpDataPath,_tmpUploadTime,_tmpAnalysisTime,_tmpSteps,_tmpWalkScore,_tmpStepRate,_tmpStanceAsymmetry,_tmpStrideLength,_tmpVelocity,_tmpConsistency,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpDoubleSupport,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpVelocityVariability);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the statement are both released here, because this method does not re-run
      // its query.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of walks that have been uploaded but not yet analysed, oldest first. It depends
  // on uploadTime being stamped before analysisTime is filled in.
  @Override
  public List<DatabaseWalk> getPendingAnalysis() {
    // For example, a row with uploadTime set and analysisTime NULL is returned. After
    // updateAnalysis writes a non-null analysisTime it drops out. If updateUpload writes NULL
    // again, it moves back to getPendingUploads instead.
    final String _sql = "SELECT * FROM walk WHERE analysisTime IS NULL AND uploadTime IS NOT NULL ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the call runs inside a transaction opened by its suspending API.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLat");
      final int _cursorIndexOfGeoLng = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLng");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
      final int _cursorIndexOfStepRate = CursorUtil.getColumnIndexOrThrow(_cursor, "stepRate");
      final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
      final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
      final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
      final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
      final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
      final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
      final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
      final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
      final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
      final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
      final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
      final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
      final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
      // Every returned row has a non-null uploadTime and a null analysisTime. The metrics are
      // still mapped through their own NULL checks.
      final List<DatabaseWalk> _result = new ArrayList<DatabaseWalk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DatabaseWalk _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpActivityName;
        _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // As elsewhere, a row whose timestamp is NULL or does not convert makes the whole call
        // throw.
        final Date _tmp_1 = __converters.fromTimestamp(_tmp);
        if (_tmp_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpTimestamp = _tmp_1;
        }
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final int _tmpSeconds;
        _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
        final int _tmpPedometer;
        _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
        final Double _tmpGeoLat;
        if (_cursor.isNull(_cursorIndexOfGeoLat)) {
          _tmpGeoLat = null;
        } else {
          _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
        }
        final Double _tmpGeoLng;
        if (_cursor.isNull(_cursorIndexOfGeoLng)) {
          _tmpGeoLng = null;
        } else {
          _tmpGeoLng = _cursor.getDouble(_cursorIndexOfGeoLng);
        }
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        _tmpTags = __converters.fromString(_tmp_2);
        final String _tmpDataPath;
        if (_cursor.isNull(_cursorIndexOfDataPath)) {
          _tmpDataPath = null;
        } else {
          _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        }
        final Date _tmpUploadTime;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        _tmpUploadTime = __converters.fromTimestamp(_tmp_3);
        final Date _tmpAnalysisTime;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        _tmpAnalysisTime = __converters.fromTimestamp(_tmp_4);
        final Integer _tmpSteps;
        if (_cursor.isNull(_cursorIndexOfSteps)) {
          _tmpSteps = null;
        } else {
          _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
        }
        final Float _tmpWalkScore;
        if (_cursor.isNull(_cursorIndexOfWalkScore)) {
          _tmpWalkScore = null;
        } else {
          _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
        }
        final Float _tmpStepRate;
        if (_cursor.isNull(_cursorIndexOfStepRate)) {
          _tmpStepRate = null;
        } else {
          _tmpStepRate = _cursor.getFloat(_cursorIndexOfStepRate);
        }
        final Float _tmpStanceAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
          _tmpStanceAsymmetry = null;
        } else {
          _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
        }
        final Float _tmpStrideLength;
        if (_cursor.isNull(_cursorIndexOfStrideLength)) {
          _tmpStrideLength = null;
        } else {
          _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
        }
        final Float _tmpVelocity;
        if (_cursor.isNull(_cursorIndexOfVelocity)) {
          _tmpVelocity = null;
        } else {
          _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
        }
        final Float _tmpConsistency;
        if (_cursor.isNull(_cursorIndexOfConsistency)) {
          _tmpConsistency = null;
        } else {
          _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
        }
        final Float _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
        }
        final Float _tmpCadence;
        if (_cursor.isNull(_cursorIndexOfCadence)) {
          _tmpCadence = null;
        } else {
          _tmpCadence = _cursor.getFloat(_cursorIndexOfCadence);
        }
        final Float _tmpCadenceVariability;
        if (_cursor.isNull(_cursorIndexOfCadenceVariability)) {
          _tmpCadenceVariability = null;
        } else {
          _tmpCadenceVariability = _cursor.getFloat(_cursorIndexOfCadenceVariability);
        }
        final Float _tmpStepLengthLeft;
        if (_cursor.isNull(_cursorIndexOfStepLengthLeft)) {
          _tmpStepLengthLeft = null;
        } else {
          _tmpStepLengthLeft = _cursor.getFloat(_cursorIndexOfStepLengthLeft);
        }
        final Float _tmpStepLengthRight;
        if (_cursor.isNull(_cursorIndexOfStepLengthRight)) {
          _tmpStepLengthRight = null;
        } else {
          _tmpStepLengthRight = _cursor.getFloat(_cursorIndexOfStepLengthRight);
        }
        final Float _tmpStepLengthAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStepLengthAsymmetry)) {
          _tmpStepLengthAsymmetry = null;
        } else {
          _tmpStepLengthAsymmetry = _cursor.getFloat(_cursorIndexOfStepLengthAsymmetry);
        }
        final Float _tmpBaseWidth;
        if (_cursor.isNull(_cursorIndexOfBaseWidth)) {
          _tmpBaseWidth = null;
        } else {
          _tmpBaseWidth = _cursor.getFloat(_cursorIndexOfBaseWidth);
        }
        final Float _tmpDoubleSupport;
        if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
          _tmpDoubleSupport = null;
        } else {
          _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
        }
        final Float _tmpSingleSupportRight;
        if (_cursor.isNull(_cursorIndexOfSingleSupportRight)) {
          _tmpSingleSupportRight = null;
        } else {
          _tmpSingleSupportRight = _cursor.getFloat(_cursorIndexOfSingleSupportRight);
        }
        final Float _tmpSingleSupportLeft;
        if (_cursor.isNull(_cursorIndexOfSingleSupportLeft)) {
          _tmpSingleSupportLeft = null;
        } else {
          _tmpSingleSupportLeft = _cursor.getFloat(_cursorIndexOfSingleSupportLeft);
        }
        final Float _tmpStanceRight;
        if (_cursor.isNull(_cursorIndexOfStanceRight)) {
          _tmpStanceRight = null;
        } else {
          _tmpStanceRight = _cursor.getFloat(_cursorIndexOfStanceRight);
        }
        final Float _tmpStanceLeft;
        if (_cursor.isNull(_cursorIndexOfStanceLeft)) {
          _tmpStanceLeft = null;
        } else {
          _tmpStanceLeft = _cursor.getFloat(_cursorIndexOfStanceLeft);
        }
        final Float _tmpVelocityVariability;
        if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
          _tmpVelocityVariability = null;
        } else {
          _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
        }
        // The positional argument order is the same as in every other reader. Changing
        // DatabaseWalk's constructor means updating all five mapping sites.
        _item = new DatabaseWalk(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpDate,_tmpSeconds,_tmpPedometer,_tmpGeoLat,_tmpGeoLng,_tmpNote,_tmpTags,_tmpDataPath,_tmpUploadTime,_tmpAnalysisTime,_tmpSteps,_tmpWalkScore,_tmpStepRate,_tmpStanceAsymmetry,_tmpStrideLength,_tmpVelocity,_tmpConsistency,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpDoubleSupport,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpVelocityVariability);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are released even if mapping throws partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup of a single walk by uuid. It returns null when no row matches.
  @Override
  public DatabaseWalk getWalk(final String uuid) {
    final String _sql = "SELECT * FROM walk WHERE uuid = ?";
    // One bind argument is reserved for the uuid placeholder before the value is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The uuid is bound as text without a null branch, so callers must pass a non-null uuid.
    _statement.bindString(_argIndex, uuid);
    // Room throws here if the call runs inside a transaction opened by its suspending API.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLat");
      final int _cursorIndexOfGeoLng = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLng");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
      final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
      final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
      final int _cursorIndexOfStepRate = CursorUtil.getColumnIndexOrThrow(_cursor, "stepRate");
      final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
      final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
      final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
      final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
      final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
      final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
      final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
      final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
      final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
      final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
      final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
      final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
      final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
      final DatabaseWalk _result;
      // Only the first row is mapped. If several rows ever shared a uuid, the others would be
      // ignored. An empty result skips straight to null.
      if(_cursor.moveToFirst()) {
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpActivityName;
        _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // A stored NULL timestamp throws here rather than returning null, so a null result always
        // means "not found", never "unreadable".
        final Date _tmp_1 = __converters.fromTimestamp(_tmp);
        if (_tmp_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpTimestamp = _tmp_1;
        }
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final int _tmpSeconds;
        _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
        final int _tmpPedometer;
        _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
        final Double _tmpGeoLat;
        if (_cursor.isNull(_cursorIndexOfGeoLat)) {
          _tmpGeoLat = null;
        } else {
          _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
        }
        final Double _tmpGeoLng;
        if (_cursor.isNull(_cursorIndexOfGeoLng)) {
          _tmpGeoLng = null;
        } else {
          _tmpGeoLng = _cursor.getDouble(_cursorIndexOfGeoLng);
        }
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final List<String> _tmpTags;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTags);
        // Tags are rebuilt from their stored text exactly as in the list readers.
        _tmpTags = __converters.fromString(_tmp_2);
        final String _tmpDataPath;
        if (_cursor.isNull(_cursorIndexOfDataPath)) {
          _tmpDataPath = null;
        } else {
          _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
        }
        final Date _tmpUploadTime;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUploadTime)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUploadTime);
        }
        _tmpUploadTime = __converters.fromTimestamp(_tmp_3);
        final Date _tmpAnalysisTime;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfAnalysisTime);
        }
        _tmpAnalysisTime = __converters.fromTimestamp(_tmp_4);
        final Integer _tmpSteps;
        if (_cursor.isNull(_cursorIndexOfSteps)) {
          _tmpSteps = null;
        } else {
          _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
        }
        final Float _tmpWalkScore;
        if (_cursor.isNull(_cursorIndexOfWalkScore)) {
          _tmpWalkScore = null;
        } else {
          _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
        }
        final Float _tmpStepRate;
        if (_cursor.isNull(_cursorIndexOfStepRate)) {
          _tmpStepRate = null;
        } else {
          _tmpStepRate = _cursor.getFloat(_cursorIndexOfStepRate);
        }
        final Float _tmpStanceAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
          _tmpStanceAsymmetry = null;
        } else {
          _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
        }
        final Float _tmpStrideLength;
        if (_cursor.isNull(_cursorIndexOfStrideLength)) {
          _tmpStrideLength = null;
        } else {
          _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
        }
        final Float _tmpVelocity;
        if (_cursor.isNull(_cursorIndexOfVelocity)) {
          _tmpVelocity = null;
        } else {
          _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
        }
        final Float _tmpConsistency;
        if (_cursor.isNull(_cursorIndexOfConsistency)) {
          _tmpConsistency = null;
        } else {
          _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
        }
        final Float _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
        }
        final Float _tmpCadence;
        if (_cursor.isNull(_cursorIndexOfCadence)) {
          _tmpCadence = null;
        } else {
          _tmpCadence = _cursor.getFloat(_cursorIndexOfCadence);
        }
        final Float _tmpCadenceVariability;
        if (_cursor.isNull(_cursorIndexOfCadenceVariability)) {
          _tmpCadenceVariability = null;
        } else {
          _tmpCadenceVariability = _cursor.getFloat(_cursorIndexOfCadenceVariability);
        }
        final Float _tmpStepLengthLeft;
        if (_cursor.isNull(_cursorIndexOfStepLengthLeft)) {
          _tmpStepLengthLeft = null;
        } else {
          _tmpStepLengthLeft = _cursor.getFloat(_cursorIndexOfStepLengthLeft);
        }
        final Float _tmpStepLengthRight;
        if (_cursor.isNull(_cursorIndexOfStepLengthRight)) {
          _tmpStepLengthRight = null;
        } else {
          _tmpStepLengthRight = _cursor.getFloat(_cursorIndexOfStepLengthRight);
        }
        final Float _tmpStepLengthAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStepLengthAsymmetry)) {
          _tmpStepLengthAsymmetry = null;
        } else {
          _tmpStepLengthAsymmetry = _cursor.getFloat(_cursorIndexOfStepLengthAsymmetry);
        }
        final Float _tmpBaseWidth;
        if (_cursor.isNull(_cursorIndexOfBaseWidth)) {
          _tmpBaseWidth = null;
        } else {
          _tmpBaseWidth = _cursor.getFloat(_cursorIndexOfBaseWidth);
        }
        final Float _tmpDoubleSupport;
        if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
          _tmpDoubleSupport = null;
        } else {
          _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
        }
        final Float _tmpSingleSupportRight;
        if (_cursor.isNull(_cursorIndexOfSingleSupportRight)) {
          _tmpSingleSupportRight = null;
        } else {
          _tmpSingleSupportRight = _cursor.getFloat(_cursorIndexOfSingleSupportRight);
        }
        final Float _tmpSingleSupportLeft;
        if (_cursor.isNull(_cursorIndexOfSingleSupportLeft)) {
          _tmpSingleSupportLeft = null;
        } else {
          _tmpSingleSupportLeft = _cursor.getFloat(_cursorIndexOfSingleSupportLeft);
        }
        final Float _tmpStanceRight;
        if (_cursor.isNull(_cursorIndexOfStanceRight)) {
          _tmpStanceRight = null;
        } else {
          _tmpStanceRight = _cursor.getFloat(_cursorIndexOfStanceRight);
        }
        final Float _tmpStanceLeft;
        if (_cursor.isNull(_cursorIndexOfStanceLeft)) {
          _tmpStanceLeft = null;
        } else {
          _tmpStanceLeft = _cursor.getFloat(_cursorIndexOfStanceLeft);
        }
        final Float _tmpVelocityVariability;
        if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
          _tmpVelocityVariability = null;
        } else {
          _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
        }
        // The single row is mapped with the same positional argument order used by the list
        // readers.
        _result = new DatabaseWalk(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpDate,_tmpSeconds,_tmpPedometer,_tmpGeoLat,_tmpGeoLng,_tmpNote,_tmpTags,_tmpDataPath,_tmpUploadTime,_tmpAnalysisTime,_tmpSteps,_tmpWalkScore,_tmpStepRate,_tmpStanceAsymmetry,_tmpStrideLength,_tmpVelocity,_tmpConsistency,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpDoubleSupport,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpVelocityVariability);
      } else {
        // No matching uuid produces null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and statement are released whether the lookup found a row, found none, or threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a Flow of the walks whose timestamps fall in the range from first to second,
  // re-emitting whenever the walk table changes. Both bounds are fixed when the Flow is created,
  // so a new range needs a new call.
  @Override
  public Flow<List<DatabaseWalk>> getWalkByDate(final Date first, final Date second) {
    // BETWEEN includes both ends. For example, if the bounds convert to 100 and 200, rows stamped
    // 100, 150 and 200 are returned and 201 is not. If first converts to a larger value than
    // second, no row can match and the list is empty.
    final String _sql = "SELECT * FROM walk WHERE timestamp between ? and ? ORDER BY timestamp";
    // Two arguments are reserved, one per bound. The query object lives as long as the Flow and is
    // released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A bound whose conversion is null is bound as NULL. Any comparison with NULL is never true,
    // so such a range matches no rows.
    final Long _tmp = __converters.dateToTimestamp(first);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The second bound fills the upper end of BETWEEN. Its variable name differs from the first
    // bound's only so that both locals stay distinct.
    _argIndex = 2;
    final Long _tmp_1 = __converters.dateToTimestamp(second);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // Not run in a transaction, and observing only the walk table. Any insert, update or delete
    // there re-runs the range query with the same bound values.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"walk"}, new Callable<List<DatabaseWalk>>() {
      @Override
      @NonNull
      public List<DatabaseWalk> call() throws Exception {
        // The same statement, with its bound range, is executed on every emission. Only a fresh
        // cursor is created each time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
          final int _cursorIndexOfPedometer = CursorUtil.getColumnIndexOrThrow(_cursor, "pedometer");
          final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLat");
          final int _cursorIndexOfGeoLng = CursorUtil.getColumnIndexOrThrow(_cursor, "geoLng");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfDataPath = CursorUtil.getColumnIndexOrThrow(_cursor, "dataPath");
          final int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadTime");
          final int _cursorIndexOfAnalysisTime = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisTime");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfStepRate = CursorUtil.getColumnIndexOrThrow(_cursor, "stepRate");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          // The list is sized to the number of rows in range. An empty range emits an empty list.
          final List<DatabaseWalk> _result = new ArrayList<DatabaseWalk>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DatabaseWalk _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpActivityName;
            _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            final Date _tmpTimestamp;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            // The converted timestamp must be non-null. The temporary names are shifted because
            // _tmp and _tmp_1 already hold the bounds.
            final Date _tmp_3 = __converters.fromTimestamp(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpTimestamp = _tmp_3;
            }
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final int _tmpSeconds;
            _tmpSeconds = _cursor.getInt(_cursorIndexOfSeconds);
            final int _tmpPedometer;
            _tmpPedometer = _cursor.getInt(_cursorIndexOfPedometer);
            final Double _tmpGeoLat;
            if (_cursor.isNull(_cursorIndexOfGeoLat)) {
              _tmpGeoLat = null;
            } else {
              _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
            }
            final Double _tmpGeoLng;
            if (_cursor.isNull(_cursorIndexOfGeoLng)) {
              _tmpGeoLng = null;
            } else {
              _tmpGeoLng = _cursor.getDouble(_cursorIndexOfGeoLng);
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final List<String> _tmpTags;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfTags);
            // Tags go through the same fromString conversion as in the other readers.
            _tmpTags = __converters.fromString(_tmp_4);
            final String _tmpDataPath;
            if (_cursor.isNull(_cursorIndexOfDataPath)) {
              _tmpDataPath = null;
            } else {
              _tmpDataPath = _cursor.getString(_cursorIndexOfDataPath);
            }
            final Date _tmpUploadTime;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfUploadTime)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfUploadTime);
            }
            // uploadTime and analysisTime may be null within any date range, unlike the filtered
            // pending queries.
            _tmpUploadTime = __converters.fromTimestamp(_tmp_5);
            final Date _tmpAnalysisTime;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfAnalysisTime)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfAnalysisTime);
            }
            _tmpAnalysisTime = __converters.fromTimestamp(_tmp_6);
            final Integer _tmpSteps;
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
            }
            final Float _tmpStepRate;
            if (_cursor.isNull(_cursorIndexOfStepRate)) {
              _tmpStepRate = null;
            } else {
              _tmpStepRate = _cursor.getFloat(_cursorIndexOfStepRate);
            }
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
            }
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getFloat(_cursorIndexOfDistance);
            }
            final Float _tmpCadence;
            if (_cursor.isNull(_cursorIndexOfCadence)) {
              _tmpCadence = null;
            } else {
              _tmpCadence = _cursor.getFloat(_cursorIndexOfCadence);
            }
            final Float _tmpCadenceVariability;
            if (_cursor.isNull(_cursorIndexOfCadenceVariability)) {
              _tmpCadenceVariability = null;
            } else {
              _tmpCadenceVariability = _cursor.getFloat(_cursorIndexOfCadenceVariability);
            }
            final Float _tmpStepLengthLeft;
            if (_cursor.isNull(_cursorIndexOfStepLengthLeft)) {
              _tmpStepLengthLeft = null;
            } else {
              _tmpStepLengthLeft = _cursor.getFloat(_cursorIndexOfStepLengthLeft);
            }
            final Float _tmpStepLengthRight;
            if (_cursor.isNull(_cursorIndexOfStepLengthRight)) {
              _tmpStepLengthRight = null;
            } else {
              _tmpStepLengthRight = _cursor.getFloat(_cursorIndexOfStepLengthRight);
            }
            final Float _tmpStepLengthAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStepLengthAsymmetry)) {
              _tmpStepLengthAsymmetry = null;
            } else {
              _tmpStepLengthAsymmetry = _cursor.getFloat(_cursorIndexOfStepLengthAsymmetry);
            }
            final Float _tmpBaseWidth;
            if (_cursor.isNull(_cursorIndexOfBaseWidth)) {
              _tmpBaseWidth = null;
            } else {
              _tmpBaseWidth = _cursor.getFloat(_cursorIndexOfBaseWidth);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpSingleSupportRight;
            if (_cursor.isNull(_cursorIndexOfSingleSupportRight)) {
              _tmpSingleSupportRight = null;
            } else {
              _tmpSingleSupportRight = _cursor.getFloat(_cursorIndexOfSingleSupportRight);
            }
            final Float _tmpSingleSupportLeft;
            if (_cursor.isNull(_cursorIndexOfSingleSupportLeft)) {
              _tmpSingleSupportLeft = null;
            } else {
              _tmpSingleSupportLeft = _cursor.getFloat(_cursorIndexOfSingleSupportLeft);
            }
            final Float _tmpStanceRight;
            if (_cursor.isNull(_cursorIndexOfStanceRight)) {
              _tmpStanceRight = null;
            } else {
              _tmpStanceRight = _cursor.getFloat(_cursorIndexOfStanceRight);
            }
            final Float _tmpStanceLeft;
            if (_cursor.isNull(_cursorIndexOfStanceLeft)) {
              _tmpStanceLeft = null;
            } else {
              _tmpStanceLeft = _cursor.getFloat(_cursorIndexOfStanceLeft);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            // The positional argument order must match DatabaseWalk's constructor, as in the other
            // readers.
            _item = new DatabaseWalk(_tmpUuid,_tmpActivityName,_tmpTimestamp,_tmpDate,_tmpSeconds,_tmpPedometer,_tmpGeoLat,_tmpGeoLng,_tmpNote,_tmpTags,_tmpDataPath,_tmpUploadTime,_tmpAnalysisTime,_tmpSteps,_tmpWalkScore,_tmpStepRate,_tmpStanceAsymmetry,_tmpStrideLength,_tmpVelocity,_tmpConsistency,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpDoubleSupport,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpVelocityVariability);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each emission, but the bound statement is kept for the next
          // one.
          _cursor.close();
        }
      }

      // Returns the shared query object to Room's pool once this callable is garbage collected,
      // after the Flow is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The list is empty: the Converters used here are created directly in a field, so no converter
  // instance has to be supplied to Room from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
