/*
 * Implements AppDatabase for Room's runtime with three parts: an open delegate that creates, drops
 * and checks the four tables at schema version 34, an invalidation tracker over those tables, and
 * one lazily built DAO per abstract accessor. On a new file Room calls createAllTables. On an
 * older file it runs onPreMigrate, the registered migrations and onValidateSchema. It calls onOpen
 * every time the database opens. The same four table names appear in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so these five
 * places have to stay in step with each other and with AppDatabase's entity list.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao_Impl
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao_Impl
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao_Impl
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao_Impl
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "ACTUAL_ANNOTATIONS_NOT_MAPPED_ON_ACTUAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first request and then reused for this database instance. Kotlin's lazy
   * synchronizes by default, so concurrent first calls still produce a single object. The other
   * three DAO fields follow the same pattern.
   */
  private val _stepDataDao: Lazy<StepDataDao> = lazy {
    StepDataDao_Impl(this)
  }

  private val _bgSampleDao: Lazy<BgSampleDao> = lazy {
    BgSampleDao_Impl(this)
  }

  private val _motionMeasurementDao: Lazy<MotionMeasurementDao> = lazy {
    MotionMeasurementDao_Impl(this)
  }

  private val _dailyBackgroundMeasurementDao: Lazy<DailyBackgroundMeasurementDao> = lazy {
    DailyBackgroundMeasurementDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(34,
        "0957ce9713d16424408f5ebd37e5dab6", "ad646e322084c9293381dabb695d1204") {
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        // Every statement uses IF NOT EXISTS, so running it against a file that already holds a
        // table leaves that table and its rows untouched. Column types, NOT NULL flags and primary
        // keys here must agree with the TableInfo built in onValidateSchema, or validation rejects
        // the tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `step_data` (`timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `steps` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bg_sample` (`uuid` TEXT NOT NULL, `activityName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `seconds` INTEGER NOT NULL, `pedometer` INTEGER, `energy` REAL, `trigger` INTEGER, `dataPath` TEXT, `uploadTime` INTEGER, PRIMARY KEY(`uuid`))")
        // patientId is nullable to match MIGRATION_32_33, which adds the column without a default,
        // so older rows hold null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `motion_measurement` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` TEXT NOT NULL, `patientId` TEXT, `customMetadata` TEXT NOT NULL, `metadata` TEXT NOT NULL, `params` TEXT NOT NULL, `parameterArrays` TEXT NOT NULL, `uploadTime` INTEGER, `analysisTime` INTEGER, `error` TEXT, `resultState` INTEGER, `summaryUrl` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_background_measurement` (`dateLocal` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `parameters` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`dateLocal`))")
        // Room keeps the schema identity in room_master_table. INSERT OR REPLACE under a fixed id
        // means repeated runs overwrite the same row instead of adding one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0957ce9713d16424408f5ebd37e5dab6')")
      }

      // Drops the four entity tables but leaves room_master_table. Room calls this when it falls
      // back to a destructive migration, then recreates the tables through createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("DROP TABLE IF EXISTS `step_data`")
        connection.execSQL("DROP TABLE IF EXISTS `bg_sample`")
        connection.execSQL("DROP TABLE IF EXISTS `motion_measurement`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_background_measurement`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      // Sets up the tracking Room uses to notify observers of writes to the tables listed in
      // createInvalidationTracker. It runs on every open, not only the first.
      public override fun onOpen(connection: SQLiteConnection): Unit {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before the migration SQL runs. None of the four
      // tables declared here is an FTS table, since the shadow-table map in
      // createInvalidationTracker is empty.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Builds the expected TableInfo for each table, reads the actual one from the connection and
      // compares the two. It stops at the first mismatch, checking in the order step_data,
      // bg_sample, motion_measurement, daily_background_measurement. The failure message names the
      // table and entity class and prints Expected and Found, so the differing column can be seen.
      // A true result with a null message is returned only after all four tables match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsStepData: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // TableInfo.Column takes the name, declared type, notNull, primary-key position and
        // default value. Position 1 marks the first and here the only key column, and 0 marks a
        // column outside the key, so timestamp is step_data's key, as in its CREATE statement.
        _columnsStepData.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStepData.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStepData.put("steps", TableInfo.Column("steps", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsStepData.put("synced", TableInfo.Column("synced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty foreign-key and index sets mean the live table must have none either, so an index
        // added only by a migration would make equals fail.
        val _foreignKeysStepData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStepData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStepData: TableInfo = TableInfo("step_data", _columnsStepData, _foreignKeysStepData,
            _indicesStepData)
        val _existingStepData: TableInfo = read(connection, "step_data")
        if (!_infoStepData.equals(_existingStepData)) {
          return RoomOpenDelegate.ValidationResult(false,
              "step_data(co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout).\n Expected:\n" +
              _infoStepData + "\n Found:\n" + _existingStepData)
        }
        val _columnsBgSample: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBgSample.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("activityName", TableInfo.Column("activityName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("seconds", TableInfo.Column("seconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Columns pedometer through uploadTime pass notNull false, matching the columns that lack
        // NOT NULL in bg_sample's CREATE statement. Flipping one flag without changing that SQL
        // would fail this check.
        _columnsBgSample.put("pedometer", TableInfo.Column("pedometer", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("energy", TableInfo.Column("energy", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("trigger", TableInfo.Column("trigger", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("dataPath", TableInfo.Column("dataPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBgSample.put("uploadTime", TableInfo.Column("uploadTime", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBgSample: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBgSample: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBgSample: TableInfo = TableInfo("bg_sample", _columnsBgSample, _foreignKeysBgSample,
            _indicesBgSample)
        val _existingBgSample: TableInfo = read(connection, "bg_sample")
        if (!_infoBgSample.equals(_existingBgSample)) {
          return RoomOpenDelegate.ValidationResult(false,
              "bg_sample(co.quaneno.android.core.monitoring.data.local.entities.DatabaseBgSample).\n Expected:\n" +
              _infoBgSample + "\n Found:\n" + _existingBgSample)
        }
        val _columnsMotionMeasurement: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMotionMeasurement.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Worked case: on a version 32 file, MIGRATION_32_33 adds patientId as plain TEXT, which
        // reads back nullable with no default and so equals this expected column. A migration that
        // added it as NOT NULL would show up as not null under Found, and validation would fail at
        // motion_measurement.
        _columnsMotionMeasurement.put("patientId", TableInfo.Column("patientId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("customMetadata", TableInfo.Column("customMetadata", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("metadata", TableInfo.Column("metadata", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("params", TableInfo.Column("params", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("parameterArrays", TableInfo.Column("parameterArrays", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("uploadTime", TableInfo.Column("uploadTime", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("analysisTime", TableInfo.Column("analysisTime", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("error", TableInfo.Column("error", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("resultState", TableInfo.Column("resultState", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMotionMeasurement.put("summaryUrl", TableInfo.Column("summaryUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMotionMeasurement: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMotionMeasurement: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMotionMeasurement: TableInfo = TableInfo("motion_measurement",
            _columnsMotionMeasurement, _foreignKeysMotionMeasurement, _indicesMotionMeasurement)
        val _existingMotionMeasurement: TableInfo = read(connection, "motion_measurement")
        if (!_infoMotionMeasurement.equals(_existingMotionMeasurement)) {
          return RoomOpenDelegate.ValidationResult(false,
              "motion_measurement(co.quaneno.android.core.common.data.datasources.local.room.entities.DataBaseMotionMeasurement).\n Expected:\n" +
              _infoMotionMeasurement + "\n Found:\n" + _existingMotionMeasurement)
        }
        val _columnsDailyBackgroundMeasurement: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // dateLocal is this table's only primary-key column, so there is one row per distinct
        // dateLocal value, and SQLite rejects a plain insert that repeats one.
        _columnsDailyBackgroundMeasurement.put("dateLocal", TableInfo.Column("dateLocal", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyBackgroundMeasurement.put("timestamp", TableInfo.Column("timestamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyBackgroundMeasurement.put("parameters", TableInfo.Column("parameters", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyBackgroundMeasurement.put("lastModified", TableInfo.Column("lastModified",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyBackgroundMeasurement: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyBackgroundMeasurement: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyBackgroundMeasurement: TableInfo = TableInfo("daily_background_measurement",
            _columnsDailyBackgroundMeasurement, _foreignKeysDailyBackgroundMeasurement,
            _indicesDailyBackgroundMeasurement)
        val _existingDailyBackgroundMeasurement: TableInfo = read(connection, "daily_background_measurement")
        if (!_infoDailyBackgroundMeasurement.equals(_existingDailyBackgroundMeasurement)) {
          return RoomOpenDelegate.ValidationResult(false,
              "daily_background_measurement(co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement).\n Expected:\n" +
              _infoDailyBackgroundMeasurement + "\n Found:\n" + _existingDailyBackgroundMeasurement)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The empty shadow-table map means there are no FTS tables, and the empty view map means there
   * are no database views. Writes to any of the four named tables notify observers of queries that
   * read them.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "step_data", "bg_sample",
        "motion_measurement", "daily_background_measurement")
  }

  /**
   * Deletes every row from the four tables and keeps their schema. Passing false tells
   * performClear the tables have no foreign keys, which matches the empty foreign-key sets in
   * onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "step_data", "bg_sample", "motion_measurement",
        "daily_background_measurement")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, which
   * Room uses to resolve type converter instances per DAO.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(StepDataDao::class, StepDataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BgSampleDao::class, BgSampleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MotionMeasurementDao::class, MotionMeasurementDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyBackgroundMeasurementDao::class,
        DailyBackgroundMeasurementDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared, so this set and the list from createAutoMigrations stay
   * empty. Every schema upgrade therefore depends on hand-written Migration objects such as those
   * in AppDatabaseKt.kt.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so repeated calls on one database return the same
   * instance.
   */
  public override fun stepDataDao(): StepDataDao = _stepDataDao.value

  public override fun bgSampleDao(): BgSampleDao = _bgSampleDao.value

  public override fun motionMeasurementDao(): MotionMeasurementDao = _motionMeasurementDao.value

  public override fun dailyBackgroundMeasurementDao(): DailyBackgroundMeasurementDao =
      _dailyBackgroundMeasurementDao.value
}
