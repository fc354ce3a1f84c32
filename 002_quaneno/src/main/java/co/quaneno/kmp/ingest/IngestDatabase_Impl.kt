/*
 * Builds the Room database for the single analytics_events table. The open delegate creates, drops
 * and validates that table, and the invalidation tracker watches it. clearAllTables empties it.
 * The event DAO is created once per database instance and shared by every caller of eventDao. No
 * auto-migrations are declared, so schema version 1 is the only version this class describes.
 */
package co.quaneno.kmp.ingest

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
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class IngestDatabase_Impl : IngestDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to eventDao still create a
   * single IngestEventDao_Impl.
   */
  private val _ingestEventDao: Lazy<IngestEventDao> = lazy {
    IngestEventDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are schema version 1, the identity hash and a legacy hash. The first hash must
    // equal the value createAllTables writes into room_master_table, because Room compares the
    // stored value on open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "026fe1e9d7311f06160549713a05c138", "12a4bbf9c6720d0e8f219b8bfd7e14d8") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column types and nullability here must match the expected columns in onValidateSchema,
        // or a freshly created database fails its own check. The DAO's export queries rely on
        // exported being NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`eventId` TEXT NOT NULL, `eventName` TEXT NOT NULL, `message` TEXT NOT NULL, `logLevel` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `props` TEXT, `timezone` TEXT, `locale` TEXT, `sdkOs` TEXT NOT NULL, `sdkIosVersion` TEXT, `sdkAndroidVersion` TEXT, `sdkVersionCode` INTEGER, `sdkVersionName` TEXT, `sdkProcessStartTime` TEXT, `sdkAppBundleId` TEXT, `sdkInstallationId` TEXT, `batteryLevel` REAL, `charging` INTEGER, `isLowPowerMode` INTEGER, `wifiConnected` INTEGER, `cellularConnected` INTEGER, `exported` INTEGER NOT NULL, PRIMARY KEY(`eventId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 together with INSERT OR REPLACE keeps exactly one identity row, even if
        // this runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '026fe1e9d7311f06160549713a05c138')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the event table is dropped here; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `analytics_events`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This runs on every open so that changes to analytics_events reach the invalidation
        // tracker's observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before migrations, removing any FTS sync triggers first.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo column by column and compares it with what read() finds on
      // the live connection. Any difference in column type, nullability, primary-key position,
      // foreign keys or indices fails, with both descriptions in the message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAnalyticsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, notNull, primary-key position and default value. eventId
        // is position 1 because it is the only key column; every other column uses 0.
        _columnsAnalyticsEvents.put("eventId", TableInfo.Column("eventId", "TEXT", true, 1, null, 1))
        _columnsAnalyticsEvents.put("eventName", TableInfo.Column("eventName", "TEXT", true, 0, null, 1))
        _columnsAnalyticsEvents.put("message", TableInfo.Column("message", "TEXT", true, 0, null, 1))
        _columnsAnalyticsEvents.put("logLevel", TableInfo.Column("logLevel", "TEXT", true, 0, null, 1))
        _columnsAnalyticsEvents.put("timestamp", TableInfo.Column("timestamp", "TEXT", true, 0, null, 1))
        _columnsAnalyticsEvents.put("props", TableInfo.Column("props", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("timezone", TableInfo.Column("timezone", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("locale", TableInfo.Column("locale", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkOs", TableInfo.Column("sdkOs", "TEXT", true, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkIosVersion", TableInfo.Column("sdkIosVersion", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkAndroidVersion", TableInfo.Column("sdkAndroidVersion", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkVersionCode", TableInfo.Column("sdkVersionCode", "INTEGER", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkVersionName", TableInfo.Column("sdkVersionName", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkProcessStartTime", TableInfo.Column("sdkProcessStartTime", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkAppBundleId", TableInfo.Column("sdkAppBundleId", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("sdkInstallationId", TableInfo.Column("sdkInstallationId", "TEXT", false, 0, null, 1))
        _columnsAnalyticsEvents.put("batteryLevel", TableInfo.Column("batteryLevel", "REAL", false, 0, null, 1))
        _columnsAnalyticsEvents.put("charging", TableInfo.Column("charging", "INTEGER", false, 0, null, 1))
        _columnsAnalyticsEvents.put("isLowPowerMode", TableInfo.Column("isLowPowerMode", "INTEGER", false, 0, null, 1))
        _columnsAnalyticsEvents.put("wifiConnected", TableInfo.Column("wifiConnected", "INTEGER", false, 0, null, 1))
        _columnsAnalyticsEvents.put("cellularConnected", TableInfo.Column("cellularConnected", "INTEGER", false, 0, null, 1))
        _columnsAnalyticsEvents.put("exported", TableInfo.Column("exported", "INTEGER", true, 0, null, 1))
        val _foreignKeysAnalyticsEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Both sets are empty, so adding an index or foreign key to the table also requires
        // listing it here.
        val _indicesAnalyticsEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAnalyticsEvents: TableInfo = TableInfo("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents)
        val _existingAnalyticsEvents: TableInfo = read(connection, "analytics_events")
        // TableInfo.equals decides the outcome; a mismatch returns false and the text below is
        // Room's error detail.
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |analytics_events(co.quaneno.kmp.ingest.IngestEventEntity).
              | Expected:
              |""".trimMargin() + _infoAnalyticsEvents + """
              |
              | Found:
              |""".trimMargin() + _existingAnalyticsEvents)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because there are no FTS shadow tables and no views, so analytics_events
    // is the only table tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_events")
  }

  public override fun clearAllTables() {
    // The false flag says the schema has no foreign keys, matching the empty set in validation.
    // Only analytics_events is emptied.
    super.performClear(false, "analytics_events")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lists the converter classes the DAO needs, so Room can check that each one was supplied when
    // the database is built.
    _typeConvertersMap.put(IngestEventDao::class, IngestEventDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, because no auto-migration specs exist for this schema.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are produced, so this list is always empty.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same DAO instance from the lazy holder.
   */
  public override fun eventDao(): IngestEventDao = _ingestEventDao.value
}
