/*
 * Stores and reads rows of the analyzed_bg_sample table through Room, mapping each row to a
 * DatabaseAnalyzedBgSample with 21 columns: a uuid string, a timestamp string, an optional integer
 * step count and 18 optional float measures. All methods share one database handle and a few
 * reusable statements created in the constructor. Single inserts and deletes block the calling
 * thread and run in their own transaction, while emptying the table runs as a coroutine on Room's
 * transaction executor. Reads come as one blocking lookup by uuid and five Flow queries, which
 * re-run whenever the table changes and emit a fresh list in timestamp order, optionally limited
 * by inclusive start and end bounds and a row cap. Every read copies columns by name and keeps SQL
 * NULL as Java null.
 */
package co.quaneno.android.core.internal.data.datasources.local.room;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements AnalyzedBgSampleDao on top of a single RoomDatabase. The four fields are set once in
 * the constructor and reused by every call, so one instance serves all callers of this DAO and its
 * statements are shared between them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyzedBgSampleDao_Impl implements AnalyzedBgSampleDao {
  // Database that owns every statement, cursor and transaction opened here. The Flow queries also
  // register with it, so a write to analyzed_bg_sample made through this same database makes them
  // query again.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement for one DatabaseAnalyzedBgSample;
  // insertSample is its only user in this class.
  private final EntityInsertionAdapter<DatabaseAnalyzedBgSample> __insertionAdapterOfDatabaseAnalyzedBgSample;

  // Reusable DELETE-by-uuid statement. Each use must pair acquire with release, as deleteSample
  // does in its outer finally block, or the cached statement stays marked as in use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSample;

  // Reusable statement that empties the whole table; only clearAll uses it.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Only stores the database and creates the statement holders. The holders build their SQL from
  // createQuery when first acquired, so constructing this class runs no SQL.
  public AnalyzedBgSampleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseAnalyzedBgSample = new EntityInsertionAdapter<DatabaseAnalyzedBgSample>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Column order here fixes the placeholder numbering that bind relies on: 1 is uuid, 2 is
        // timestamp, 3 is steps, and 4 through 21 follow the float columns in the listed order. OR
        // REPLACE means that a new row colliding with an existing one on a primary key or unique
        // constraint removes the old row first, so inserting the same sample twice updates it
        // instead of failing.
        return "INSERT OR REPLACE INTO `analyzed_bg_sample` (`uuid`,`timestamp`,`steps`,`doubleSupport`,`walkScore`,`distance`,`cadence`,`cadenceVariability`,`velocity`,`velocityVariability`,`consistency`,`strideLength`,`stepLengthLeft`,`stepLengthRight`,`stepLengthAsymmetry`,`baseWidth`,`singleSupportRight`,`singleSupportLeft`,`stanceRight`,`stanceLeft`,`stanceAsymmetry`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 21 placeholders from one sample. Each nullable field is bound as SQL NULL when
      // absent, so it reads back as null rather than as 0. Adding or moving a column means
      // changing the query text above and this sequence together, or values would land in the
      // wrong columns without any error.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final DatabaseAnalyzedBgSample value) {
        // uuid and timestamp are bound with bindString and no null check, so a caller must pass a
        // sample whose uuid and timestamp are both non-null.
        stmt.bindString(1, value.getUuid());
        stmt.bindString(2, value.getTimestamp());
        // A null step count is stored as NULL, not 0, so readers can tell an unknown count from
        // zero steps.
        if (value.getSteps() == null) {
          stmt.bindNull(3);
        } else {
          // The Integer is unboxed and widened to long for binding; a count such as 1200 is stored
          // as the integer 1200 and fits back into an int on reading.
          stmt.bindLong(3, value.getSteps());
        }
        if (value.getDoubleSupport() == null) {
          stmt.bindNull(4);
        } else {
          // Float measures are widened to double for binding. Every float converts to double
          // exactly, so reading the column back with getFloat returns the same value; 0.25f is
          // stored as 0.25 and returns as 0.25f.
          stmt.bindDouble(4, value.getDoubleSupport());
        }
        if (value.getWalkScore() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getWalkScore());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getDistance());
        }
        if (value.getCadence() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getCadence());
        }
        if (value.getCadenceVariability() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getCadenceVariability());
        }
        if (value.getVelocity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getVelocity());
        }
        if (value.getVelocityVariability() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getVelocityVariability());
        }
        if (value.getConsistency() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getConsistency());
        }
        if (value.getStrideLength() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getStrideLength());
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
        if (value.getSingleSupportRight() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getSingleSupportRight());
        }
        if (value.getSingleSupportLeft() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getSingleSupportLeft());
        }
        if (value.getStanceRight() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.getStanceRight());
        }
        if (value.getStanceLeft() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.getStanceLeft());
        }
        if (value.getStanceAsymmetry() == null) {
          stmt.bindNull(21);
        } else {
          // Index 21 is the last placeholder; the VALUES list has exactly 21 question marks, one
          // per column named in the INSERT.
          stmt.bindDouble(21, value.getStanceAsymmetry());
        }
      }
    };
    // Statement holder for single-row deletes; deleteSample acquires it on each call and binds the
    // uuid to its one placeholder.
    this.__preparedStmtOfDeleteSample = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row whose uuid equals the bound value; when no row matches, nothing
        // changes and no error is raised.
        final String _query = "DELETE FROM analyzed_bg_sample WHERE uuid = ?";
        return _query;
      }
    };
    // Statement holder for emptying the table, acquired on each clearAll call.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With no WHERE clause every row of analyzed_bg_sample is removed; no other table is
        // touched by this statement.
        final String _query = "DELETE FROM analyzed_bg_sample";
        return _query;
      }
    };
  }

  // Blocking insert-or-replace of one sample, wrapped in its own transaction so the row is either
  // fully written or not written at all. It runs on the calling thread.
  @Override
  public void insertSample(final DatabaseAnalyzedBgSample sample) {
    // Rejects this blocking call if it is made from inside a suspending Room transaction; such
    // code has to use suspending DAO calls instead.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its cached statement, binds the sample with bind above, executes it
      // and releases the statement again for the next insert.
      __insertionAdapterOfDatabaseAnalyzedBgSample.insert(sample);
      // Marked successful only after insert returns; if binding or executing throws, this line is
      // skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both paths, committing when the transaction was marked successful and rolling back
      // otherwise. After a commit Room tells observers of analyzed_bg_sample, such as the Flows
      // below, to query again.
      __db.endTransaction();
    }
  }

  // Blocking removal of the row or rows whose uuid equals the argument, in a transaction of its
  // own, on the calling thread.
  @Override
  public void deleteSample(final String uuid) {
    // Same guard as insertSample: a blocking call made inside a suspending Room transaction is
    // refused.
    __db.assertNotSuspendingTransaction();
    // Gets the cached statement, or a new one if another caller is using it at the moment, so two
    // concurrent deletes never overwrite each other's bound uuid.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSample.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts; bindString needs a non-null uuid here.
    _stmt.bindString(_argIndex, uuid);
    try {
      __db.beginTransaction();
      try {
        // The returned count of deleted rows is discarded, so deleting an unknown uuid completes
        // silently rather than reporting that nothing was found.
        _stmt.executeUpdateDelete();
        // Reached only if the delete did not throw; otherwise endTransaction rolls back.
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The release sits in the outer finally so the statement goes back to its holder even when
      // the delete or the transaction fails, keeping the next acquire able to reuse it.
      __preparedStmtOfDeleteSample.release(_stmt);
    }
  }

  // Suspending delete of every row. A Kotlin suspend function appears in Java with this
  // Continuation parameter and an Object result that is either Unit or a suspension marker, so
  // Java callers should go through Kotlin rather than call this directly.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // With inTransaction set to true, Room runs the Callable on its transaction executor, or runs
    // it directly when the caller is already inside a Room transaction; either way the body below
    // then opens its own nested transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired inside call, on the thread that runs the delete, so it is
        // bound and executed on that thread only.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Executes the table-wide delete; the number of removed rows is not used, and an empty
            // table simply removes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            // Unit is returned before the finally blocks run, but the commit and the statement
            // release both complete before the value reaches the coroutine.
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its holder whether the delete succeeded or threw.
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every stored sample ordered by timestamp as a Flow that emits a new complete list each
  // time analyzed_bg_sample changes. Nothing is queried until the Flow is collected, and each
  // emission is a separate list.
  @Override
  public Flow<List<DatabaseAnalyzedBgSample>> getSamples() {
    // ORDER BY without a direction sorts ascending, so the list starts with the lowest timestamp;
    // rows with equal timestamps have no defined relative order.
    final String _sql = "SELECT * FROM analyzed_bg_sample ORDER BY timestamp";
    // Borrows a query object from Room's pool with room for zero arguments. It stays held for the
    // life of the Callable below and goes back to the pool only in finalize, because the Flow may
    // run the same query many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each run is a plain read outside a transaction. The table-name array is what
    // Room watches: only writes to analyzed_bg_sample trigger a new run, while writes to other
    // tables do not.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"analyzed_bg_sample"}, new Callable<List<DatabaseAnalyzedBgSample>>() {
      @Override
      @NonNull
      public List<DatabaseAnalyzedBgSample> call() throws Exception {
        // Each run opens a new cursor over the same query; false for maybeCopy leaves the cursor
        // as returned instead of copying it into memory, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, before the row loop; if a column
          // is missing the lookup throws instead of letting the loop read the wrong data.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          // Pre-sized from the row count so the list does not regrow; an empty table yields an
          // empty list, never null.
          final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once, in
          // the order set by ORDER BY.
          while (_cursor.moveToNext()) {
            final DatabaseAnalyzedBgSample _item;
            final String _tmpUuid;
            // uuid and timestamp are read as strings with no null check; a NULL stored in either
            // column would come back as null and be handed to the constructor as such.
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final Integer _tmpSteps;
            // isNull is checked first because getInt on a NULL column returns 0, which would make
            // an unknown step count look like zero steps.
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              // The same guard applies to each float column below, since getFloat would turn NULL
              // into 0.0f.
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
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
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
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
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            // Arguments follow the table's column order, so a new column needs its value read
            // above and passed at the matching position here.
            _item = new DatabaseAnalyzedBgSample(_tmpUuid,_tmpTimestamp,_tmpSteps,_tmpDoubleSupport,_tmpWalkScore,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpVelocity,_tmpVelocityVariability,_tmpConsistency,_tmpStrideLength,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpStanceAsymmetry);
            _result.add(_item);
          }
          // The whole list is built before it is returned, so one emission always reflects a
          // single read of the table.
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws; the query object
          // is not released here because later runs of the Flow reuse it.
          _cursor.close();
        }
      }

      // Called when the Callable is garbage-collected after the Flow is no longer referenced, and
      // only then is the pooled query returned; until then it keeps its argument slots.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Flow of samples whose timestamp lies within optional bounds, oldest first and capped at limit
  // rows; a null bound leaves that side open. For example, startTime 110, endTime null and limit 2
  // over timestamps 100, 120, 150 and 300 gives 120 then 150.
  @Override
  public Flow<List<DatabaseAnalyzedBgSample>> getFilteredSamplesWithLimitAsc(final Long startTime,
      final Long endTime, final int limit) {
    // Each bound appears twice: the first copy feeds the IS NULL test and the second the
    // comparison. A null start therefore makes the first clause true for every row, turning off
    // that bound. The row cap is the fifth placeholder.
    final String _sql = "SELECT * FROM analyzed_bg_sample WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp <= ?) ORDER BY timestamp ASC LIMIT ?";
    // Five argument slots, one for each placeholder in the order they appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Argument 1 is the IS NULL test for the start bound.
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    // Argument 2 repeats startTime for the timestamp >= comparison; both copies get the same
    // value, so the IS NULL test and the comparison always agree.
    _argIndex = 2;
    if (startTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, startTime);
    }
    // Arguments 3 and 4 do the same for the end bound, which is inclusive because of <=.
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
    // SQLite treats a negative LIMIT as no limit and LIMIT 0 as an empty result, so a limit of 0
    // makes every emission an empty list.
    _statement.bindLong(_argIndex, limit);
    // Bounds and limit are bound once here; every later run after a table change reuses them, so a
    // different range needs a new call and a new Flow.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"analyzed_bg_sample"}, new Callable<List<DatabaseAnalyzedBgSample>>() {
      @Override
      @NonNull
      public List<DatabaseAnalyzedBgSample> call() throws Exception {
        // Re-executes the already-bound query each time the table changes, so every emission uses
        // the same range and cap.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          // The row count is at most limit here, so the list never holds more than limit samples.
          final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
          // Rows arrive with the lowest timestamp first, so the list keeps ascending order and
          // index 0 is the oldest sample in range.
          while (_cursor.moveToNext()) {
            final DatabaseAnalyzedBgSample _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final Integer _tmpSteps;
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              // getInt narrows the stored integer; values written from an Integer by insertSample
              // always fit back into an int.
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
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
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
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
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            // The mapping matches the one in getSamples field for field, and each read method
            // repeats it, so a change to the entity has to be made in all of them.
            _item = new DatabaseAnalyzedBgSample(_tmpUuid,_tmpTimestamp,_tmpSteps,_tmpDoubleSupport,_tmpWalkScore,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpVelocity,_tmpVelocityVariability,_tmpConsistency,_tmpStrideLength,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpStanceAsymmetry);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes this run's cursor; the bound query stays alive for the next run.
          _cursor.close();
        }
      }

      // Returns the five-argument query object to Room's pool once the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same range filter as the ascending version but newest first, so limit keeps the latest rows;
  // timestamps 100, 120, 150 and 300 with no bounds and limit 2 give 300 then 150.
  @Override
  public Flow<List<DatabaseAnalyzedBgSample>> getFilteredSamplesWithLimitDesc(final Long startTime,
      final Long endTime, final int limit) {
    // Only the ORDER BY direction differs from the ascending query. LIMIT is applied after
    // sorting, which is why it keeps the highest timestamps in range rather than the lowest.
    final String _sql = "SELECT * FROM analyzed_bg_sample WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp <= ?) ORDER BY timestamp DESC LIMIT ?";
    // As in the ascending variant, five slots for two bounds used twice each plus the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // A null startTime binds NULL twice, removing the lower bound, so only endTime and limit
    // constrain the result.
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
    // With endTime null as well, this returns the newest limit rows of the whole table.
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
    // The cap is the last argument, position 5.
    _statement.bindLong(_argIndex, limit);
    // Watches analyzed_bg_sample only, so each committed write to that table brings a fresh
    // newest-first list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"analyzed_bg_sample"}, new Callable<List<DatabaseAnalyzedBgSample>>() {
      @Override
      @NonNull
      public List<DatabaseAnalyzedBgSample> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          // Items are added in descending order, so index 0 holds the latest timestamp in range.
          final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseAnalyzedBgSample _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final Integer _tmpSteps;
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              // A NULL step count stays null here as in the other readers.
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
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
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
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
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            // Same column-order mapping as the other read methods.
            _item = new DatabaseAnalyzedBgSample(_tmpUuid,_tmpTimestamp,_tmpSteps,_tmpDoubleSupport,_tmpWalkScore,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpVelocity,_tmpVelocityVariability,_tmpConsistency,_tmpStrideLength,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpStanceAsymmetry);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Frees only the cursor of this run.
          _cursor.close();
        }
      }

      // The bound query is kept across runs and released only when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Range-filtered Flow with no row cap, oldest first. Passing null for both bounds returns the
  // same rows in the same order as getSamples.
  @Override
  public Flow<List<DatabaseAnalyzedBgSample>> getFilteredSamplesNoLimitAsc(final Long startTime,
      final Long endTime) {
    // Only four placeholders; without LIMIT every matching row is read into memory on each
    // emission. Example: startTime 110 and endTime 150 over 100, 120, 150 and 300 keeps 120 and
    // 150, since both bounds are inclusive.
    final String _sql = "SELECT * FROM analyzed_bg_sample WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp <= ?) ORDER BY timestamp ASC";
    // Four argument slots because there is no LIMIT placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Argument 1 holds the start bound for the IS NULL test; argument 2 repeats it for the
    // comparison.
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
    // Arguments 3 and 4 carry the end bound the same way; null removes the upper limit.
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
    // Collecting the Flow runs the first query; later emissions follow commits that touch
    // analyzed_bg_sample.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"analyzed_bg_sample"}, new Callable<List<DatabaseAnalyzedBgSample>>() {
      @Override
      @NonNull
      public List<DatabaseAnalyzedBgSample> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          // Sized to the full number of matching rows, as there is no cap in this query.
          final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
          // Rows are visited in ascending timestamp order, so the list starts with the earliest
          // sample in range.
          while (_cursor.moveToNext()) {
            final DatabaseAnalyzedBgSample _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final Integer _tmpSteps;
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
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
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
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
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            // Builds the sample in column order, exactly as in the other read methods.
            _item = new DatabaseAnalyzedBgSample(_tmpUuid,_tmpTimestamp,_tmpSteps,_tmpDoubleSupport,_tmpWalkScore,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpVelocity,_tmpVelocityVariability,_tmpConsistency,_tmpStrideLength,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpStanceAsymmetry);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run while the query stays bound for the next one.
          _cursor.close();
        }
      }

      // Releases the four-argument query once the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Newest-first counterpart of getFilteredSamplesNoLimitAsc, returning every row in range with no
  // cap.
  @Override
  public Flow<List<DatabaseAnalyzedBgSample>> getFilteredSamplesNoLimitDesc(final Long startTime,
      final Long endTime) {
    // Both bounds are inclusive, so startTime equal to endTime matches only rows with exactly that
    // timestamp; a start above the end matches nothing and yields empty lists.
    final String _sql = "SELECT * FROM analyzed_bg_sample WHERE (? IS NULL OR timestamp >= ?) AND (? IS NULL OR timestamp <= ?) ORDER BY timestamp DESC";
    // Four slots, two for each optional bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null start disables the lower bound by making its IS NULL test true.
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
    // A null end disables the upper bound the same way.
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
    // Re-runs on every committed change to analyzed_bg_sample and emits the whole matching set
    // again each time.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"analyzed_bg_sample"}, new Callable<List<DatabaseAnalyzedBgSample>>() {
      @Override
      @NonNull
      public List<DatabaseAnalyzedBgSample> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
          final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
          final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
          final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
          final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
          final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
          final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
          final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
          final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
          final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
          final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
          final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
          final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
          final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
          final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
          final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
          final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
          // Holds every matching row, since there is no LIMIT here.
          final List<DatabaseAnalyzedBgSample> _result = new ArrayList<DatabaseAnalyzedBgSample>(_cursor.getCount());
          // Rows come with the highest timestamp first.
          while (_cursor.moveToNext()) {
            final DatabaseAnalyzedBgSample _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final Integer _tmpSteps;
            if (_cursor.isNull(_cursorIndexOfSteps)) {
              _tmpSteps = null;
            } else {
              _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
            }
            final Float _tmpDoubleSupport;
            if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
              _tmpDoubleSupport = null;
            } else {
              _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
            }
            final Float _tmpWalkScore;
            if (_cursor.isNull(_cursorIndexOfWalkScore)) {
              _tmpWalkScore = null;
            } else {
              _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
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
            final Float _tmpVelocity;
            if (_cursor.isNull(_cursorIndexOfVelocity)) {
              _tmpVelocity = null;
            } else {
              _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
            }
            final Float _tmpVelocityVariability;
            if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
              _tmpVelocityVariability = null;
            } else {
              _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
            }
            final Float _tmpConsistency;
            if (_cursor.isNull(_cursorIndexOfConsistency)) {
              _tmpConsistency = null;
            } else {
              _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
            }
            final Float _tmpStrideLength;
            if (_cursor.isNull(_cursorIndexOfStrideLength)) {
              _tmpStrideLength = null;
            } else {
              _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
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
            final Float _tmpStanceAsymmetry;
            if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
              _tmpStanceAsymmetry = null;
            } else {
              _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
            }
            // Same mapping as the other readers, argument for argument.
            _item = new DatabaseAnalyzedBgSample(_tmpUuid,_tmpTimestamp,_tmpSteps,_tmpDoubleSupport,_tmpWalkScore,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpVelocity,_tmpVelocityVariability,_tmpConsistency,_tmpStrideLength,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpStanceAsymmetry);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor for this run only.
          _cursor.close();
        }
      }

      // Returns the pooled query when the Callable is collected, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup of one sample by uuid, run on the calling thread, returning null when no row
  // matches.
  @Override
  public DatabaseAnalyzedBgSample getSample(final String uuid) {
    final String _sql = "SELECT * FROM analyzed_bg_sample WHERE uuid = ?";
    // Unlike the Flow queries, this pooled query is released in the finally block below as soon as
    // the single read ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The uuid must be non-null for bindString.
    _statement.bindString(_argIndex, uuid);
    // Checked after binding but before querying: the read is refused inside a suspending Room
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The cursor returned here is closed below whether mapping succeeds or throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "steps");
      final int _cursorIndexOfDoubleSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "doubleSupport");
      final int _cursorIndexOfWalkScore = CursorUtil.getColumnIndexOrThrow(_cursor, "walkScore");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfCadence = CursorUtil.getColumnIndexOrThrow(_cursor, "cadence");
      final int _cursorIndexOfCadenceVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "cadenceVariability");
      final int _cursorIndexOfVelocity = CursorUtil.getColumnIndexOrThrow(_cursor, "velocity");
      final int _cursorIndexOfVelocityVariability = CursorUtil.getColumnIndexOrThrow(_cursor, "velocityVariability");
      final int _cursorIndexOfConsistency = CursorUtil.getColumnIndexOrThrow(_cursor, "consistency");
      final int _cursorIndexOfStrideLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strideLength");
      final int _cursorIndexOfStepLengthLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthLeft");
      final int _cursorIndexOfStepLengthRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthRight");
      final int _cursorIndexOfStepLengthAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stepLengthAsymmetry");
      final int _cursorIndexOfBaseWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "baseWidth");
      final int _cursorIndexOfSingleSupportRight = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportRight");
      final int _cursorIndexOfSingleSupportLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "singleSupportLeft");
      final int _cursorIndexOfStanceRight = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceRight");
      final int _cursorIndexOfStanceLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceLeft");
      final int _cursorIndexOfStanceAsymmetry = CursorUtil.getColumnIndexOrThrow(_cursor, "stanceAsymmetry");
      final DatabaseAnalyzedBgSample _result;
      // Only the first row is read. If several rows shared the uuid, whichever one SQLite returned
      // first would be used, since the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        final Integer _tmpSteps;
        // As in the list readers, isNull keeps an unknown step count as null rather than 0.
        if (_cursor.isNull(_cursorIndexOfSteps)) {
          _tmpSteps = null;
        } else {
          _tmpSteps = _cursor.getInt(_cursorIndexOfSteps);
        }
        final Float _tmpDoubleSupport;
        if (_cursor.isNull(_cursorIndexOfDoubleSupport)) {
          _tmpDoubleSupport = null;
        } else {
          _tmpDoubleSupport = _cursor.getFloat(_cursorIndexOfDoubleSupport);
        }
        final Float _tmpWalkScore;
        if (_cursor.isNull(_cursorIndexOfWalkScore)) {
          _tmpWalkScore = null;
        } else {
          _tmpWalkScore = _cursor.getFloat(_cursorIndexOfWalkScore);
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
        final Float _tmpVelocity;
        if (_cursor.isNull(_cursorIndexOfVelocity)) {
          _tmpVelocity = null;
        } else {
          _tmpVelocity = _cursor.getFloat(_cursorIndexOfVelocity);
        }
        final Float _tmpVelocityVariability;
        if (_cursor.isNull(_cursorIndexOfVelocityVariability)) {
          _tmpVelocityVariability = null;
        } else {
          _tmpVelocityVariability = _cursor.getFloat(_cursorIndexOfVelocityVariability);
        }
        final Float _tmpConsistency;
        if (_cursor.isNull(_cursorIndexOfConsistency)) {
          _tmpConsistency = null;
        } else {
          _tmpConsistency = _cursor.getFloat(_cursorIndexOfConsistency);
        }
        final Float _tmpStrideLength;
        if (_cursor.isNull(_cursorIndexOfStrideLength)) {
          _tmpStrideLength = null;
        } else {
          _tmpStrideLength = _cursor.getFloat(_cursorIndexOfStrideLength);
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
        final Float _tmpStanceAsymmetry;
        if (_cursor.isNull(_cursorIndexOfStanceAsymmetry)) {
          _tmpStanceAsymmetry = null;
        } else {
          _tmpStanceAsymmetry = _cursor.getFloat(_cursorIndexOfStanceAsymmetry);
        }
        // Built with the same column-order mapping as the list queries.
        _result = new DatabaseAnalyzedBgSample(_tmpUuid,_tmpTimestamp,_tmpSteps,_tmpDoubleSupport,_tmpWalkScore,_tmpDistance,_tmpCadence,_tmpCadenceVariability,_tmpVelocity,_tmpVelocityVariability,_tmpConsistency,_tmpStrideLength,_tmpStepLengthLeft,_tmpStepLengthRight,_tmpStepLengthAsymmetry,_tmpBaseWidth,_tmpSingleSupportRight,_tmpSingleSupportLeft,_tmpStanceRight,_tmpStanceLeft,_tmpStanceAsymmetry);
      } else {
        // No matching row gives null rather than an exception, so callers must handle a missing
        // sample.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and then the query returned to the pool on every path, including when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no type converters: every column maps straight to String, Integer
  // or Float, so the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
