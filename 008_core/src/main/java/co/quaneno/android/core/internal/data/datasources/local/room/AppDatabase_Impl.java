/*
 * Backs the SDK's SQLite storage with Room. It creates six tables, checks their shape against the
 * expected columns, drops or empties them on request, and hands out one DAO per table.
 * createOpenHelper wires a RoomOpenHelper delegate into the SQLite helper factory from the
 * configuration, and Room then drives the delegate's create, open, migrate and validate callbacks.
 * The six table names recur in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so a change to any table must be made alike in all
 * five. Each DAO getter builds its DAO on the first call and shares it across threads.
 */
package co.quaneno.android.core.internal.data.datasources.local.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyticsEventDao;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyticsEventDao_Impl;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao_Impl;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao_Impl;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.DailyBackgroundMeasurementDao;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.DailyBackgroundMeasurementDao_Impl;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao_Impl;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.StepDataDao;
import co.quaneno.android.core.internal.data.datasources.local.room.dao.StepDataDao_Impl;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set once by its getter; volatile makes the finished object
  // visible to threads that read it without taking the lock.
  private volatile StepDataDao _stepDataDao;

  private volatile BgSampleDao _bgSampleDao;

  private volatile AnalyzedBgSampleDao _analyzedBgSampleDao;

  private volatile MotionMeasurementDao _motionMeasurementDao;

  private volatile AnalyticsEventDao _analyticsEventDao;

  private volatile DailyBackgroundMeasurementDao _dailyBackgroundMeasurementDao;

  // Builds the helper that opens the database file; that helper calls back into the delegate below
  // when the file is created, opened, migrated or checked.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries the schema version this code expects; Room compares it with the file's
    // version to choose between creating, migrating and simply opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(29) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Keyed by timestamp alone, so two step records with the same timestamp cannot both be
        // stored; all four columns reject NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `step_data` (`timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // Keyed by uuid; the five columns from pedometer onward accept NULL, matching the false
        // notNull flags given for them in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bg_sample` (`uuid` TEXT NOT NULL, `activityName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `seconds` INTEGER NOT NULL, `pedometer` INTEGER, `energy` REAL, `trigger` INTEGER, `dataPath` TEXT, `uploadTime` INTEGER, PRIMARY KEY(`uuid`))");
        // One row per timestamp; apart from the key, only params is required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `analyzed_bg_sample` (`timestamp` INTEGER NOT NULL, `metadata` TEXT, `dateLocal` TEXT, `params` TEXT NOT NULL, PRIMARY KEY(`timestamp`))");
        // Keyed by the measurement id; customMetadata, metadata, params and parameterArrays are
        // required TEXT, while uploadTime, analysisTime, error and resultState may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `motion_measurement` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `customMetadata` TEXT NOT NULL, `metadata` TEXT NOT NULL, `params` TEXT NOT NULL, `parameterArrays` TEXT NOT NULL, `uploadTime` INTEGER, `analysisTime` INTEGER, `error` TEXT, `resultState` INTEGER, PRIMARY KEY(`id`))");
        // Here timestamp is TEXT, unlike the INTEGER timestamps of the other tables; the only NOT
        // NULL columns are eventId, eventName, message, logLevel, timestamp, sdkOs and exported.
        db.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`eventId` TEXT NOT NULL, `eventName` TEXT NOT NULL, `message` TEXT NOT NULL, `logLevel` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `props` TEXT, `timezone` TEXT, `locale` TEXT, `sdkOs` TEXT NOT NULL, `sdkIosVersion` TEXT, `sdkAndroidVersion` TEXT, `sdkVersionCode` INTEGER, `sdkVersionName` TEXT, `sdkProcessStartTime` TEXT, `sdkAppBundleId` TEXT, `sdkInstallationId` TEXT, `batteryLevel` REAL, `charging` INTEGER, `isLowPowerMode` INTEGER, `wifiConnected` INTEGER, `cellularConnected` INTEGER, `exported` INTEGER NOT NULL, PRIMARY KEY(`eventId`))");
        // dateLocal as primary key allows at most one row per local date string.
        db.execSQL("CREATE TABLE IF NOT EXISTS `daily_background_measurement` (`dateLocal` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `parameters` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`dateLocal`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records in Room's own bookkeeping table which schema the file was built for. INSERT OR
        // REPLACE keeps a single row. The string must equal the first identity string passed to
        // RoomOpenHelper at the end of this delegate, or Room refuses to open the file later.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b2530d3108d2f149f61fa994d806a40')");
      }

      // Runs when Room falls back to a destructive migration: every table is dropped, so all
      // stored data is lost, and then each registered callback is told.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `step_data`");
        db.execSQL("DROP TABLE IF EXISTS `bg_sample`");
        db.execSQL("DROP TABLE IF EXISTS `analyzed_bg_sample`");
        db.execSQL("DROP TABLE IF EXISTS `motion_measurement`");
        db.execSQL("DROP TABLE IF EXISTS `analytics_events`");
        db.execSQL("DROP TABLE IF EXISTS `daily_background_measurement`");
        // The callback list may be null when none were registered, so it is read into a local and
        // checked before looping; the same pattern recurs in onCreate and onOpen.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards the event to registered
      // callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Keeps the open handle as the database this instance works with, before change tracking
        // and callbacks run.
        mDatabase = db;
        // Prepares change tracking on this connection before the user callbacks see the database.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Before any migration step, removes full-text-search sync triggers. No table here is a
        // full-text table, as the empty shadow-table map in createInvalidationTracker shows.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs rebuilding after a migration, so this callback is empty.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // For each table, builds the expected TableInfo, reads the actual one from the file with
      // TableInfo.read, and returns an invalid result at the first table that differs; tables
      // after that one are not checked.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The initial capacity equals the table's column count: 4 here, 9 for bg_sample, 11 for
        // motion_measurement and 22 for analytics_events.
        final HashMap<String, TableInfo.Column> _columnsStepData = new HashMap<String, TableInfo.Column>(4);
        // The arguments are name, SQL type, notNull, primary-key position (1 for the sole key
        // column, 0 otherwise), default value and origin; each must match the CREATE statement in
        // createAllTables, or validation fails.
        _columnsStepData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepData.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepData.put("steps", new TableInfo.Column("steps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepData.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The foreign-key and index sets are empty because none of the six tables declares either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStepData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStepData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStepData = new TableInfo("step_data", _columnsStepData, _foreignKeysStepData, _indicesStepData);
        final TableInfo _existingStepData = TableInfo.read(db, "step_data");
        // For example, if the file's step_data lacks the synced column, TableInfo.read finds three
        // columns instead of four, equals fails, and the message below prints both shapes.
        if (!_infoStepData.equals(_existingStepData)) {
          // The message names the table and its entity class and then lists the expected and found
          // shapes, so a mismatch can be diagnosed from the error text alone.
          return new RoomOpenHelper.ValidationResult(false, "step_data(co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout).\n"
                  + " Expected:\n" + _infoStepData + "\n"
                  + " Found:\n" + _existingStepData);
        }
        final HashMap<String, TableInfo.Column> _columnsBgSample = new HashMap<String, TableInfo.Column>(9);
        _columnsBgSample.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("activityName", new TableInfo.Column("activityName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("seconds", new TableInfo.Column("seconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From pedometer onward, notNull is false, matching the columns created without NOT NULL.
        _columnsBgSample.put("pedometer", new TableInfo.Column("pedometer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("energy", new TableInfo.Column("energy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("trigger", new TableInfo.Column("trigger", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("dataPath", new TableInfo.Column("dataPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgSample.put("uploadTime", new TableInfo.Column("uploadTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBgSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBgSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBgSample = new TableInfo("bg_sample", _columnsBgSample, _foreignKeysBgSample, _indicesBgSample);
        final TableInfo _existingBgSample = TableInfo.read(db, "bg_sample");
        if (!_infoBgSample.equals(_existingBgSample)) {
          return new RoomOpenHelper.ValidationResult(false, "bg_sample(co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseBgSample).\n"
                  + " Expected:\n" + _infoBgSample + "\n"
                  + " Found:\n" + _existingBgSample);
        }
        final HashMap<String, TableInfo.Column> _columnsAnalyzedBgSample = new HashMap<String, TableInfo.Column>(4);
        _columnsAnalyzedBgSample.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyzedBgSample.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyzedBgSample.put("dateLocal", new TableInfo.Column("dateLocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // params is the only required column besides the timestamp key.
        _columnsAnalyzedBgSample.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyzedBgSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyzedBgSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyzedBgSample = new TableInfo("analyzed_bg_sample", _columnsAnalyzedBgSample, _foreignKeysAnalyzedBgSample, _indicesAnalyzedBgSample);
        final TableInfo _existingAnalyzedBgSample = TableInfo.read(db, "analyzed_bg_sample");
        if (!_infoAnalyzedBgSample.equals(_existingAnalyzedBgSample)) {
          return new RoomOpenHelper.ValidationResult(false, "analyzed_bg_sample(co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseAnalyzedBgSample).\n"
                  + " Expected:\n" + _infoAnalyzedBgSample + "\n"
                  + " Found:\n" + _existingAnalyzedBgSample);
        }
        // Eleven columns: the id key, timestamp, type and four free-form fields are required, and
        // the last four are nullable.
        final HashMap<String, TableInfo.Column> _columnsMotionMeasurement = new HashMap<String, TableInfo.Column>(11);
        _columnsMotionMeasurement.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("customMetadata", new TableInfo.Column("customMetadata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("metadata", new TableInfo.Column("metadata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("parameterArrays", new TableInfo.Column("parameterArrays", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("uploadTime", new TableInfo.Column("uploadTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("analysisTime", new TableInfo.Column("analysisTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotionMeasurement.put("resultState", new TableInfo.Column("resultState", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMotionMeasurement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMotionMeasurement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMotionMeasurement = new TableInfo("motion_measurement", _columnsMotionMeasurement, _foreignKeysMotionMeasurement, _indicesMotionMeasurement);
        final TableInfo _existingMotionMeasurement = TableInfo.read(db, "motion_measurement");
        if (!_infoMotionMeasurement.equals(_existingMotionMeasurement)) {
          return new RoomOpenHelper.ValidationResult(false, "motion_measurement(co.quaneno.android.core.internal.data.datasources.local.room.entities.DataBaseMotionMeasurement).\n"
                  + " Expected:\n" + _infoMotionMeasurement + "\n"
                  + " Found:\n" + _existingMotionMeasurement);
        }
        // The widest table, with 22 columns; most device and SDK details are optional.
        final HashMap<String, TableInfo.Column> _columnsAnalyticsEvents = new HashMap<String, TableInfo.Column>(22);
        _columnsAnalyticsEvents.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("eventName", new TableInfo.Column("eventName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("logLevel", new TableInfo.Column("logLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Declared TEXT here to match this table's CREATE statement, unlike the INTEGER timestamps
        // elsewhere.
        _columnsAnalyticsEvents.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("props", new TableInfo.Column("props", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkOs", new TableInfo.Column("sdkOs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkIosVersion", new TableInfo.Column("sdkIosVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkAndroidVersion", new TableInfo.Column("sdkAndroidVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkVersionCode", new TableInfo.Column("sdkVersionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkVersionName", new TableInfo.Column("sdkVersionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkProcessStartTime", new TableInfo.Column("sdkProcessStartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkAppBundleId", new TableInfo.Column("sdkAppBundleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("sdkInstallationId", new TableInfo.Column("sdkInstallationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("batteryLevel", new TableInfo.Column("batteryLevel", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("charging", new TableInfo.Column("charging", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("isLowPowerMode", new TableInfo.Column("isLowPowerMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("wifiConnected", new TableInfo.Column("wifiConnected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsEvents.put("cellularConnected", new TableInfo.Column("cellularConnected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // exported is required, so every stored event carries a definite flag.
        _columnsAnalyticsEvents.put("exported", new TableInfo.Column("exported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsEvents = new TableInfo("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents);
        final TableInfo _existingAnalyticsEvents = TableInfo.read(db, "analytics_events");
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "analytics_events(co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent).\n"
                  + " Expected:\n" + _infoAnalyticsEvents + "\n"
                  + " Found:\n" + _existingAnalyticsEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsDailyBackgroundMeasurement = new HashMap<String, TableInfo.Column>(4);
        // dateLocal is both the key and TEXT, so two rows collide only when their date strings are
        // identical.
        _columnsDailyBackgroundMeasurement.put("dateLocal", new TableInfo.Column("dateLocal", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyBackgroundMeasurement.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyBackgroundMeasurement.put("parameters", new TableInfo.Column("parameters", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyBackgroundMeasurement.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyBackgroundMeasurement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyBackgroundMeasurement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyBackgroundMeasurement = new TableInfo("daily_background_measurement", _columnsDailyBackgroundMeasurement, _foreignKeysDailyBackgroundMeasurement, _indicesDailyBackgroundMeasurement);
        final TableInfo _existingDailyBackgroundMeasurement = TableInfo.read(db, "daily_background_measurement");
        if (!_infoDailyBackgroundMeasurement.equals(_existingDailyBackgroundMeasurement)) {
          return new RoomOpenHelper.ValidationResult(false, "daily_background_measurement(co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement).\n"
                  + " Expected:\n" + _infoDailyBackgroundMeasurement + "\n"
                  + " Found:\n" + _existingDailyBackgroundMeasurement);
        }
        // Reached only when all six tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0b2530d3108d2f149f61fa994d806a40", "ad9a6578546e08d51fff07956ec298b8");
    // The database name comes from the configuration; with a null name, the SQLite helper opens an
    // in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in the configuration chooses the SQLite implementation, so callers can swap it
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the six tables whose writes notify observers; a table left out of this list would change
  // without telling the queries that watch it.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "step_data","bg_sample","analyzed_bg_sample","motion_measurement","analytics_events","daily_background_measurement");
  }

  // Deletes every row but keeps the tables and the schema record.
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless main-thread queries were allowed
    // when the database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction covers all six deletes, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `step_data`");
      _db.execSQL("DELETE FROM `bg_sample`");
      _db.execSQL("DELETE FROM `analyzed_bg_sample`");
      _db.execSQL("DELETE FROM `motion_measurement`");
      _db.execSQL("DELETE FROM `analytics_events`");
      _db.execSQL("DELETE FROM `daily_background_measurement`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits if setTransactionSuccessful was reached and rolls back otherwise;
      // the cleanup after it runs in both cases.
      super.endTransaction();
      // A full checkpoint copies the write-ahead log into the main file; the cursor is closed at
      // once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open; otherwise it rebuilds the file to return the space the deleted rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares, so Room can
  // match them against the converters supplied when the database is built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StepDataDao.class, StepDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BgSampleDao.class, BgSampleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnalyzedBgSampleDao.class, AnalyzedBgSampleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MotionMeasurementDao.class, MotionMeasurementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnalyticsEventDao.class, AnalyticsEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DailyBackgroundMeasurementDao.class, DailyBackgroundMeasurementDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration needs a spec object, so the set is empty.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations are declared, so the returned list is always empty.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public StepDataDao stepDataDao() {
    // Fast path: once the DAO exists, it is returned without locking.
    if (_stepDataDao != null) {
      return _stepDataDao;
    } else {
      synchronized(this) {
        // Checks again under the lock. Two threads that both saw null both reach this point, but
        // only the first builds the DAO, and the second returns that same instance.
        if(_stepDataDao == null) {
          _stepDataDao = new StepDataDao_Impl(this);
        }
        return _stepDataDao;
      }
    }
  }

  // Same once-only, thread-shared construction as stepDataDao, for the bg_sample DAO.
  @Override
  public BgSampleDao bgSampleDao() {
    if (_bgSampleDao != null) {
      return _bgSampleDao;
    } else {
      synchronized(this) {
        if(_bgSampleDao == null) {
          _bgSampleDao = new BgSampleDao_Impl(this);
        }
        return _bgSampleDao;
      }
    }
  }

  // Same once-only construction as stepDataDao, for the analyzed_bg_sample DAO.
  @Override
  public AnalyzedBgSampleDao analyzedBgSampleDao() {
    if (_analyzedBgSampleDao != null) {
      return _analyzedBgSampleDao;
    } else {
      synchronized(this) {
        if(_analyzedBgSampleDao == null) {
          _analyzedBgSampleDao = new AnalyzedBgSampleDao_Impl(this);
        }
        return _analyzedBgSampleDao;
      }
    }
  }

  // Same once-only construction as stepDataDao, for the motion_measurement DAO.
  @Override
  public MotionMeasurementDao motionMeasurementDao() {
    if (_motionMeasurementDao != null) {
      return _motionMeasurementDao;
    } else {
      synchronized(this) {
        if(_motionMeasurementDao == null) {
          _motionMeasurementDao = new MotionMeasurementDao_Impl(this);
        }
        return _motionMeasurementDao;
      }
    }
  }

  // Same once-only construction as stepDataDao, for the analytics_events DAO.
  @Override
  public AnalyticsEventDao analyticsEventDao() {
    if (_analyticsEventDao != null) {
      return _analyticsEventDao;
    } else {
      synchronized(this) {
        if(_analyticsEventDao == null) {
          _analyticsEventDao = new AnalyticsEventDao_Impl(this);
        }
        return _analyticsEventDao;
      }
    }
  }

  // Same once-only construction as stepDataDao, for the daily_background_measurement DAO.
  @Override
  public DailyBackgroundMeasurementDao dailyBackgroundMeasurementDao() {
    if (_dailyBackgroundMeasurementDao != null) {
      return _dailyBackgroundMeasurementDao;
    } else {
      synchronized(this) {
        if(_dailyBackgroundMeasurementDao == null) {
          _dailyBackgroundMeasurementDao = new DailyBackgroundMeasurementDao_Impl(this);
        }
        return _dailyBackgroundMeasurementDao;
      }
    }
  }
}
