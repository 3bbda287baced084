/*
 * Sets up and runs a SQLite database of seven tables through Room's open-helper machinery.
 * createOpenHelper wraps a RoomOpenHelper.Delegate in a RoomOpenHelper callback and hands it to
 * the configured factory. The helper that factory returns then calls back into createAllTables,
 * onCreate, onOpen, the migration hooks and onValidateSchema as the file is created, upgraded or
 * opened. onOpen turns on foreign keys and starts the invalidation tracker built by
 * createInvalidationTracker over the same seven table names. The five DAO getters share this
 * instance and build each DAO lazily under double-checked locking, and clearAllTables empties
 * every table in one transaction before compacting the file.
 */
package es.zaltaren.sdk.internal.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import es.zaltaren.sdk.internal.RecordStore;
import es.zaltaren.sdk.internal.CatScanEntryDaoImpl;
import es.zaltaren.sdk.internal.LocalStore;
import es.zaltaren.sdk.internal.RoomPoiDao;
import es.zaltaren.sdk.internal.ModelApDao;
import es.zaltaren.sdk.internal.ModelApDaoImpl;
import es.zaltaren.sdk.internal.RealtimeDao;
import es.zaltaren.sdk.internal.RealtimeDaoImpl;
import es.zaltaren.sdk.internal.Registry;
import es.zaltaren.sdk.internal.ConfigurationDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete SdkDatabase that supplies the schema, validation, tracker and DAO instances. Every
 * table name used in DDL, validation, tracking and clearing must be kept in step across all of
 * these methods.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDatabase_Impl extends SdkDatabase {
  // Cached DAO, set once by realtimeDao(). It is volatile so a thread that reads a non-null value
  // outside the lock sees a fully built RealtimeDaoImpl.
  public volatile RealtimeDao _realtimeDao;

  // Cached ModelApDao, filled by modelApsDao() with a ModelApDaoImpl bound to this database.
  public volatile ModelApDao _modelApsDao;

  // Typed as Registry but filled by configurationDao() with a ConfigurationDaoImpl.
  public volatile Registry _configurationDao;

  // Typed as LocalStore and filled by poiDao() with a RoomPoiDao.
  public volatile LocalStore _poiDao;

  // Typed as RecordStore and filled by catScanDao() with a CatScanEntryDaoImpl.
  public volatile RecordStore _catScanEntryDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 8 is the schema version. RoomOpenHelper compares it with the version stored in the file
    // to decide whether to create the tables, migrate or just open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Text id is the sole primary key. The seven columns from cartesianBearingDegrees to snr
        // lack NOT NULL, and the validator below expects them nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `realtime` (`id` TEXT NOT NULL, `userEmail` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `provider` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `bearingDegrees` REAL NOT NULL, `bearingRadians` REAL NOT NULL, `quality` TEXT NOT NULL, `bearingQuality` TEXT NOT NULL, `cartesianBearingDegrees` REAL, `x` REAL, `y` REAL, `buildingId` TEXT, `floorId` TEXT, `closestBuildingId` TEXT, `snr` REAL, PRIMARY KEY(`id`))");
        // Three-column key, so the same id may appear more than once as long as buildingId or type
        // differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS `model_aps` (`buildingId` TEXT NOT NULL, `type` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`buildingId`, `type`, `id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`organizationId` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`organizationId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `configuration_values` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, `configurationId` TEXT NOT NULL, PRIMARY KEY(`configurationId`, `name`), FOREIGN KEY(`configurationId`) REFERENCES `configuration`(`organizationId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `indoor_pois` (`accountIdentifier` TEXT NOT NULL, `poiIdentifier` TEXT NOT NULL, `name` TEXT NOT NULL, `infoHtml` TEXT NOT NULL, `poiCategoryIdentifier` TEXT NOT NULL, `poiCategoryIdentifiers` TEXT NOT NULL, `customFields` TEXT NOT NULL, `position_buildingIdentifier` TEXT NOT NULL, `position_floorIdentifier` TEXT NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `position_x` REAL NOT NULL, `position_y` REAL NOT NULL, PRIMARY KEY(`accountIdentifier`, `poiIdentifier`))");
        // Non-unique ascending index. The validator expects this exact name, so renaming it here
        // alone makes validation fail on existing files.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_indoor_pois_poiCategoryIdentifier` ON `indoor_pois` (`poiCategoryIdentifier`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `poi_categories` (`accountIdentifier` TEXT NOT NULL, `poiCategoryIdentifier` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT NOT NULL, `unselectedIconUrl` TEXT, `selectedIconUrl` TEXT, `unselectedIconBase64` TEXT, `selectedIconBase64` TEXT, `isPublic` INTEGER NOT NULL, `customFields` TEXT NOT NULL, PRIMARY KEY(`accountIdentifier`, `poiCategoryIdentifier`))");
        // AUTOINCREMENT makes SQLite hand out ids larger than any it has used before, so ids of
        // deleted rows are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cat_scan_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `organization` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `deviceIdentifier` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `x` REAL, `y` REAL, `buildingIdentifier` TEXT NOT NULL, `floorIdentifier` TEXT NOT NULL, `uuid` TEXT NOT NULL, `major` TEXT NOT NULL, `minor` TEXT NOT NULL, `power` INTEGER NOT NULL)");
        // Room's bookkeeping table holds a single row with the schema identity hash. On later
        // opens RoomOpenHelper reads that row and compares it with the hash passed to the
        // delegate.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row under the fixed key even if createAllTables runs
        // again after a destructive drop.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '483cae8efe27a7d25cef51987b7d0ae0')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // RoomOpenHelper calls this when it rebuilds the schema destructively, then recreates the
        // tables with createAllTables. Every row in all seven tables is lost.
        db.execSQL("DROP TABLE IF EXISTS `realtime`");
        db.execSQL("DROP TABLE IF EXISTS `model_aps`");
        db.execSQL("DROP TABLE IF EXISTS `configuration`");
        db.execSQL("DROP TABLE IF EXISTS `configuration_values`");
        db.execSQL("DROP TABLE IF EXISTS `indoor_pois`");
        db.execSQL("DROP TABLE IF EXISTS `poi_categories`");
        db.execSQL("DROP TABLE IF EXISTS `cat_scan_entries`");
        // mCallbacks is the callback list inherited from the base database and may be null when
        // none were registered. Each callback is told after the tables are dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs once, right after createAllTables on a brand-new file, so callbacks can seed data
        // into existing tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open handle is stored first because the invalidation tracker and callbacks below
        // work through it.
        mDatabase = db;
        // SQLite leaves foreign-key enforcement off on each new connection, so without this the
        // cascade on configuration_values would not run.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Installs change tracking for the seven tables listed in createInvalidationTracker. It
        // has to follow the mDatabase assignment.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // User callbacks see a database with foreign keys on and tracking ready.
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Room calls this before running migrations. It removes Room's full-text-search sync
        // triggers so altered tables do not fire stale triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks each of the seven tables in a fixed order by building the expected TableInfo and
      // comparing it with the live one. It returns at the first mismatch, so a message names only
      // one table even if several differ. A false result makes RoomOpenHelper fail the open with
      // this text.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, not-null flag, 1-based primary-key position (0 when
        // not in the key) and default value. Here id is key column 1 and not null.
        final HashMap<String, TableInfo.Column> _columnsRealtime = new HashMap<String, TableInfo.Column>(20);
        _columnsRealtime.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("userEmail", new TableInfo.Column("userEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("bearingDegrees", new TableInfo.Column("bearingDegrees", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("bearingRadians", new TableInfo.Column("bearingRadians", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("quality", new TableInfo.Column("quality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("bearingQuality", new TableInfo.Column("bearingQuality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Not-null false matches the columns declared without NOT NULL in createAllTables. Any
        // difference in nullability makes the tables unequal.
        _columnsRealtime.put("cartesianBearingDegrees", new TableInfo.Column("cartesianBearingDegrees", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("x", new TableInfo.Column("x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("y", new TableInfo.Column("y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("buildingId", new TableInfo.Column("buildingId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("floorId", new TableInfo.Column("floorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("closestBuildingId", new TableInfo.Column("closestBuildingId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtime.put("snr", new TableInfo.Column("snr", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the live table must also have no foreign keys and no indices to count as
        // equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRealtime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRealtime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRealtime = new TableInfo("realtime", _columnsRealtime, _foreignKeysRealtime, _indicesRealtime);
        // Reads the live table's columns, foreign keys and indices from the open database for
        // comparison. A missing table yields an empty description that never equals the expected
        // one.
        final TableInfo _existingRealtime = TableInfo.read(db, "realtime");
        if (!_infoRealtime.equals(_existingRealtime)) {
          // The message names the table and the class it maps to, then prints both shapes so a
          // maintainer can see which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "realtime(es.zaltaren.sdk.internal.db.RealtimePosition).\n"
                  + " Expected:\n" + _infoRealtime + "\n"
                  + " Found:\n" + _existingRealtime);
        }
        final HashMap<String, TableInfo.Column> _columnsModelAps = new HashMap<String, TableInfo.Column>(3);
        // Positions 1, 2 and 3 follow the order in PRIMARY KEY(buildingId, type, id). Declaring
        // the same columns in another key order would fail validation.
        _columnsModelAps.put("buildingId", new TableInfo.Column("buildingId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModelAps.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModelAps.put("id", new TableInfo.Column("id", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModelAps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModelAps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModelAps = new TableInfo("model_aps", _columnsModelAps, _foreignKeysModelAps, _indicesModelAps);
        final TableInfo _existingModelAps = TableInfo.read(db, "model_aps");
        if (!_infoModelAps.equals(_existingModelAps)) {
          return new RoomOpenHelper.ValidationResult(false, "model_aps(es.zaltaren.sdk.internal.db.ModelAp).\n"
                  + " Expected:\n" + _infoModelAps + "\n"
                  + " Found:\n" + _existingModelAps);
        }
        final HashMap<String, TableInfo.Column> _columnsConfiguration = new HashMap<String, TableInfo.Column>(2);
        // Single-column key: organizationId is position 1, and date is position 0 because it is
        // not part of the key.
        _columnsConfiguration.put("organizationId", new TableInfo.Column("organizationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfiguration.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfiguration = new TableInfo("configuration", _columnsConfiguration, _foreignKeysConfiguration, _indicesConfiguration);
        final TableInfo _existingConfiguration = TableInfo.read(db, "configuration");
        if (!_infoConfiguration.equals(_existingConfiguration)) {
          return new RoomOpenHelper.ValidationResult(false, "configuration(es.zaltaren.sdk.internal.db.RemoteConfiguration).\n"
                  + " Expected:\n" + _infoConfiguration + "\n"
                  + " Found:\n" + _existingConfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigurationValues = new HashMap<String, TableInfo.Column>(3);
        // name is key position 2 and configurationId is position 1, matching PRIMARY
        // KEY(configurationId, name), even though name is put into the map first.
        _columnsConfigurationValues.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationValues.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationValues.put("configurationId", new TableInfo.Column("configurationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigurationValues = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, on-delete action, on-update action, local columns and
        // referenced columns. Both actions are CASCADE, as in the DDL for configuration_values.
        _foreignKeysConfigurationValues.add(new TableInfo.ForeignKey("configuration", "CASCADE", "CASCADE", Arrays.asList("configurationId"), Arrays.asList("organizationId")));
        final HashSet<TableInfo.Index> _indicesConfigurationValues = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigurationValues = new TableInfo("configuration_values", _columnsConfigurationValues, _foreignKeysConfigurationValues, _indicesConfigurationValues);
        final TableInfo _existingConfigurationValues = TableInfo.read(db, "configuration_values");
        if (!_infoConfigurationValues.equals(_existingConfigurationValues)) {
          return new RoomOpenHelper.ValidationResult(false, "configuration_values(es.zaltaren.sdk.internal.db.RemoteConfigurationValue).\n"
                  + " Expected:\n" + _infoConfigurationValues + "\n"
                  + " Found:\n" + _existingConfigurationValues);
        }
        final HashMap<String, TableInfo.Column> _columnsIndoorPois = new HashMap<String, TableInfo.Column>(13);
        // Two-column key: accountIdentifier is position 1 and poiIdentifier is position 2.
        _columnsIndoorPois.put("accountIdentifier", new TableInfo.Column("accountIdentifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("poiIdentifier", new TableInfo.Column("poiIdentifier", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("infoHtml", new TableInfo.Column("infoHtml", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("poiCategoryIdentifier", new TableInfo.Column("poiCategoryIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("poiCategoryIdentifiers", new TableInfo.Column("poiCategoryIdentifiers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("customFields", new TableInfo.Column("customFields", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The position_ prefixed columns are all not null, so every stored row carries a building,
        // floor, latitude/longitude and x/y.
        _columnsIndoorPois.put("position_buildingIdentifier", new TableInfo.Column("position_buildingIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("position_floorIdentifier", new TableInfo.Column("position_floorIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("position_latitude", new TableInfo.Column("position_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("position_longitude", new TableInfo.Column("position_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("position_x", new TableInfo.Column("position_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIndoorPois.put("position_y", new TableInfo.Column("position_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIndoorPois = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIndoorPois = new HashSet<TableInfo.Index>(1);
        // Arguments are index name, unique flag (false), columns and sort orders. Each column in
        // the list needs one order entry, here ASC for the single column.
        _indicesIndoorPois.add(new TableInfo.Index("index_indoor_pois_poiCategoryIdentifier", false, Arrays.asList("poiCategoryIdentifier"), Arrays.asList("ASC")));
        final TableInfo _infoIndoorPois = new TableInfo("indoor_pois", _columnsIndoorPois, _foreignKeysIndoorPois, _indicesIndoorPois);
        final TableInfo _existingIndoorPois = TableInfo.read(db, "indoor_pois");
        if (!_infoIndoorPois.equals(_existingIndoorPois)) {
          return new RoomOpenHelper.ValidationResult(false, "indoor_pois(es.zaltaren.sdk.communication.internal.room.RoomPoi).\n"
                  + " Expected:\n" + _infoIndoorPois + "\n"
                  + " Found:\n" + _existingIndoorPois);
        }
        final HashMap<String, TableInfo.Column> _columnsPoiCategories = new HashMap<String, TableInfo.Column>(10);
        // Same two-part key shape as indoor_pois: accountIdentifier first, then
        // poiCategoryIdentifier.
        _columnsPoiCategories.put("accountIdentifier", new TableInfo.Column("accountIdentifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("poiCategoryIdentifier", new TableInfo.Column("poiCategoryIdentifier", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The four icon columns are the only nullable ones in this table.
        _columnsPoiCategories.put("unselectedIconUrl", new TableInfo.Column("unselectedIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("selectedIconUrl", new TableInfo.Column("selectedIconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("unselectedIconBase64", new TableInfo.Column("unselectedIconBase64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("selectedIconBase64", new TableInfo.Column("selectedIconBase64", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("isPublic", new TableInfo.Column("isPublic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiCategories.put("customFields", new TableInfo.Column("customFields", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoiCategories = new TableInfo("poi_categories", _columnsPoiCategories, _foreignKeysPoiCategories, _indicesPoiCategories);
        final TableInfo _existingPoiCategories = TableInfo.read(db, "poi_categories");
        if (!_infoPoiCategories.equals(_existingPoiCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "poi_categories(es.zaltaren.sdk.communication.internal.room.RoomPoiCategory).\n"
                  + " Expected:\n" + _infoPoiCategories + "\n"
                  + " Found:\n" + _existingPoiCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsCatScanEntries = new HashMap<String, TableInfo.Column>(14);
        // id is the whole primary key (position 1). The expected column carries no flag for
        // AUTOINCREMENT.
        _columnsCatScanEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("organization", new TableInfo.Column("organization", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("deviceIdentifier", new TableInfo.Column("deviceIdentifier", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // x and y are the only nullable columns here. latitude and longitude are not null.
        _columnsCatScanEntries.put("x", new TableInfo.Column("x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("y", new TableInfo.Column("y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("buildingIdentifier", new TableInfo.Column("buildingIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("floorIdentifier", new TableInfo.Column("floorIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("major", new TableInfo.Column("major", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("minor", new TableInfo.Column("minor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatScanEntries.put("power", new TableInfo.Column("power", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCatScanEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCatScanEntries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCatScanEntries = new TableInfo("cat_scan_entries", _columnsCatScanEntries, _foreignKeysCatScanEntries, _indicesCatScanEntries);
        final TableInfo _existingCatScanEntries = TableInfo.read(db, "cat_scan_entries");
        if (!_infoCatScanEntries.equals(_existingCatScanEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "cat_scan_entries(es.zaltaren.sdk.internal.db.RoomScanEntry).\n"
                  + " Expected:\n" + _infoCatScanEntries + "\n"
                  + " Found:\n" + _existingCatScanEntries);
        }
        // Reached only when all seven tables matched their expected shape exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "483cae8efe27a7d25cef51987b7d0ae0", "f32b695c8c8bc7bf36c019bac2df5e87");
    // The helper configuration carries the context, file name and the callback above. The
    // callback's hooks only run when the helper opens the database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the Room configuration chooses the concrete SQLite helper, and the file is
    // opened lazily on first use.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text-search shadow tables and no views,
    // so the tracker watches the named tables directly.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the real table names exactly. A table left out here would never
    // notify observers of changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "realtime","model_aps","configuration","configuration_values","indoor_pois","poi_categories","cat_scan_entries");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed, because the
    // deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the whole batch back.
      super.beginTransaction();
      // Defers foreign-key checks to commit, so the order of the deletes cannot trip the
      // configuration_values constraint partway through. At commit both tables are empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `realtime`");
      _db.execSQL("DELETE FROM `model_aps`");
      _db.execSQL("DELETE FROM `configuration`");
      _db.execSQL("DELETE FROM `configuration_values`");
      _db.execSQL("DELETE FROM `indoor_pois`");
      _db.execSQL("DELETE FROM `poi_categories`");
      _db.execSQL("DELETE FROM `cat_scan_entries`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, whether it committed or is rolling
      // back.
      super.endTransaction();
      // Folds the write-ahead log back into the main file. The cursor is closed at once because
      // only the checkpoint's side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When this call is nested in an outer transaction,
      // endTransaction only closes the inner level, so compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each of the five DAO interfaces maps to an empty list, meaning none of them needs a type
    // converter supplied through the database builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RealtimeDao.class, Collections.emptyList());
    _typeConvertersMap.put(ModelApDao.class, Collections.emptyList());
    _typeConvertersMap.put(Registry.class, Collections.emptyList());
    _typeConvertersMap.put(LocalStore.class, Collections.emptyList());
    _typeConvertersMap.put(RecordStore.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty set: the schema declares no auto-migration spec classes for Room to look for.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns zero auto-migrations, so any upgrade to version 8 must come from migrations or
    // fallback settings in the configuration.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public RealtimeDao realtimeDao() {
    // Fast path with no lock once the DAO exists. The volatile read is what makes this safe to
    // skip the lock.
    if (_realtimeDao != null) {
      return _realtimeDao;
    } else {
      // Locks on this database, shared by all five getters, and checks again inside. Two threads
      // that both saw null still produce one instance, and the second returns the first one's DAO.
      synchronized(this) {
        if(_realtimeDao == null) {
          _realtimeDao = new RealtimeDaoImpl(this);
        }
        return _realtimeDao;
      }
    }
  }

  @Override
  public ModelApDao modelApsDao() {
    // Same double-checked pattern as realtimeDao(), caching a ModelApDaoImpl.
    if (_modelApsDao != null) {
      return _modelApsDao;
    } else {
      synchronized(this) {
        if(_modelApsDao == null) {
          _modelApsDao = new ModelApDaoImpl(this);
        }
        return _modelApsDao;
      }
    }
  }

  @Override
  public LocalStore poiDao() {
    // Same double-checked pattern, returning a RoomPoiDao through the LocalStore type.
    if (_poiDao != null) {
      return _poiDao;
    } else {
      synchronized(this) {
        if(_poiDao == null) {
          _poiDao = new RoomPoiDao(this);
        }
        return _poiDao;
      }
    }
  }

  @Override
  public Registry configurationDao() {
    // Same double-checked pattern, returning a ConfigurationDaoImpl through the Registry type.
    if (_configurationDao != null) {
      return _configurationDao;
    } else {
      synchronized(this) {
        if(_configurationDao == null) {
          _configurationDao = new ConfigurationDaoImpl(this);
        }
        return _configurationDao;
      }
    }
  }

  @Override
  public RecordStore catScanDao() {
    // Same double-checked pattern, returning a CatScanEntryDaoImpl through the RecordStore type.
    if (_catScanEntryDao != null) {
      return _catScanEntryDao;
    } else {
      synchronized(this) {
        if(_catScanEntryDao == null) {
          _catScanEntryDao = new CatScanEntryDaoImpl(this);
        }
        return _catScanEntryDao;
      }
    }
  }
}
