/*
 * Defines the Room database that stores access points, realtime positions, remote configuration,
 * points of interest and scan entries, and holds the chain of schema migrations that brings older
 * installs up to version 8. Room builds the concrete class and its DAO accessors from the
 * annotations. When it opens an older file, it runs the companion's migrations in sequence: 1→2,
 * 2→3 and so on up to 7→8. Each migration only runs SQL against the database handle Room passes
 * in. The first one also reads model files already cached on disk and copies their contents into
 * the new table.
 */
package es.zaltaren.sdk.internal.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import es.zaltaren.sdk.internal.AppComponents
import es.zaltaren.sdk.internal.BuildingAps
import es.zaltaren.sdk.internal.CacheManager
import es.zaltaren.sdk.internal.Configuration
import es.zaltaren.sdk.internal.DirectoryFilter
import es.zaltaren.sdk.internal.FileUtils
import es.zaltaren.sdk.internal.ModelApDao
import es.zaltaren.sdk.internal.LocalStore
import es.zaltaren.sdk.internal.ModelAp
import es.zaltaren.sdk.internal.ModelApsReader
import es.zaltaren.sdk.internal.RealtimePosition
import es.zaltaren.sdk.internal.RealtimeDao
import es.zaltaren.sdk.internal.RecordStore
import es.zaltaren.sdk.internal.Registry
import es.zaltaren.sdk.internal.RemoteConfigurationValue
import es.zaltaren.sdk.internal.RoomPoi
import es.zaltaren.sdk.internal.RoomPoiCategory
import es.zaltaren.sdk.internal.RoomScanEntry
import java.sql.SQLException

/**
 * The version must equal the end version of the last migration below (7→8). With exportSchema set,
 * Room writes each version's schema to JSON, which makes these hand-written statements easier to
 * check against the entities.
 */
@Database(
    entities = [ModelAp::class, RealtimePosition::class, Configuration::class, RemoteConfigurationValue::class, RoomPoi::class, RoomPoiCategory::class, RoomScanEntry::class],
    version = 8,
    exportSchema = true
)
internal abstract class SdkDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these abstract accessors, one per DAO type, when it
     * builds the database class.
     */
    abstract fun modelApsDao(): ModelApDao
    abstract fun realtimeDao(): RealtimeDao
    abstract fun configurationDao(): Registry

    abstract fun poiDao(): LocalStore

    abstract fun catScanDao(): RecordStore

    companion object {

        /**
         * Mutable and nullable, and it starts as null. Nothing in this class assigns it, so any
         * caller must handle the null case.
         */
        var instance: SdkDatabase? = null

        var databaseName: String? = null

        /**
         * Creates model_aps and fills it from model files already downloaded, so existing
         * buildings do not need to download their models again. The composite key lets the same
         * numeric id appear once as "ble" and once as "wifi" for the same building.
         */
        val modelApsMigration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val modelApsReader: ModelApsReader = ModelApsReader(AppComponents.diskRepository)
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS model_aps (`buildingId` TEXT NOT NULL, `type` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`buildingId`, `type`, `id`))"
                )
                val cacheManager: CacheManager =
                    AppComponents.diskRepository.getCacheManager() as CacheManager
                // The cache manager must be initialized before its root is read to locate the
                // buildings directory.
                cacheManager.checkInitialized()
                // Lists the entries of the buildings directory, creating it if needed, that pass
                // DirectoryFilter. Each name returned is treated as a building id.
                val buildingsWithModelDownloaded: List<String> =
                    FileUtils.getOrCreateDirectory(
                        cacheManager.root,
                        "buildings"
                    ).list(
                        DirectoryFilter(
                            AppComponents.diskRepository
                        )
                    ).asList()
                for (buildingId in buildingsWithModelDownloaded) {
                    val buildingAps: BuildingAps? =
                        modelApsReader.readModelApsFile(buildingId)
                    // When a building's model file cannot be read, the call returns null and that
                    // building adds no rows.
                    if (buildingAps != null) {
                        // Into the database being migrated, within its migration
                        for ((type, aps) in listOf("ble" to buildingAps.bleList, "wifi" to buildingAps.wifiList)) {
                            for (ap in aps) {
                                // INSERT OR REPLACE makes a repeated (building, type, id) triple
                                // overwrite the existing row instead of aborting the migration.
                                // Values are bound as arguments rather than concatenated into the
                                // SQL.
                                database.execSQL("INSERT OR REPLACE INTO model_aps (`buildingId`, `type`, `id`) VALUES (?, ?, ?)", arrayOf<Any>(buildingAps.buildingId, type, ap.identifier))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds realtime with a new TEXT primary key. SQLite cannot change a table's primary
         * key in place, so it uses a copy, drop and rename.
         */
        val realtimeMigration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    "path is: " + database.path
                    "database state :" + database
                    "is database opened: " + database.isOpen

                    database.execSQL("CREATE TABLE IF NOT EXISTS `realtime_new` (`id` TEXT NOT NULL PRIMARY KEY, `userEmail` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `provider` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `bearingDegrees` REAL NOT NULL, `bearingRadians` REAL NOT NULL, `quality` TEXT NOT NULL, `bearingQuality` TEXT NOT NULL, `cartesianBearingDegrees` REAL, `x` REAL, `y` REAL, `buildingId` TEXT, `floorId` TEXT, `closestBuildingId` TEXT, `snr` REAL);")
                    // Each row's new id is deviceId concatenated with timestamp. For example,
                    // device "abc" at timestamp 42 gets id "abc42".
                    database.execSQL("INSERT INTO realtime_new (id, userEmail, sessionId, timestamp, provider, deviceId, latitude, longitude, accuracy, bearingDegrees, bearingRadians, quality, bearingQuality, cartesianBearingDegrees, x, y, buildingId, floorId, closestBuildingId, snr) SELECT deviceId || timestamp, userEmail, sessionId, timestamp, provider, deviceId, latitude, longitude, accuracy, bearingDegrees, bearingRadians, quality, bearingQuality, cartesianBearingDegrees, x, y, buildingId, floorId, closestBuildingId, snr FROM realtime;")
                    database.execSQL("DROP TABLE realtime;");
                    // The rename only works after the drop, because until then the name realtime
                    // is still taken.
                    database.execSQL("ALTER TABLE realtime_new RENAME TO \"realtime\";");

                } catch (e: SQLException) {
                    "exception e:" + e
                }
            }
        }

        /**
         * Adds realtime_found_items. Its key (id, type, realtimePositionId) lets the same item be
         * recorded against several positions.
         */
        val realtimeFoundItemsMigration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    "path is: " + database.path
                    "database state :" + database
                    "is database opened: " + database.isOpen

                    database.execSQL("CREATE TABLE IF NOT EXISTS `realtime_found_items` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `x` REAL, `y` REAL, `realtimePositionId` TEXT NOT NULL, PRIMARY KEY(`id`, `type`, `realtimePositionId`))")

                } catch (e: SQLException) {
                    "exception e:" + e
                }
            }
        }

        /**
         * Adds configuration, keyed by organizationId, and configuration_values. At this version
         * configuration_values is keyed by name alone, so a given name can hold only one value
         * across all configurations.
         */
        val configurationMigration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    "path is: " + database.path
                    "database state :" + database
                    "is database opened: " + database.isOpen

                    database.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`organizationId` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`organizationId`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `configuration_values` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, `configurationId` TEXT NOT NULL, PRIMARY KEY(`name`))")

                } catch (e: SQLException) {
                    "exception e:" + e
                }
            }
        }

        /**
         * Rebuilds two tables to add foreign keys, which SQLite cannot attach to an existing
         * table. Each table is created under a _new name, filled, then swapped in with drop and
         * rename.
         */
        val foreignKeyMigration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Create and insert data into realtime_found_items_new
                    database.execSQL("CREATE TABLE IF NOT EXISTS `realtime_found_items_new` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `lat` REAL NOT NULL, `long` REAL NOT NULL, `x` REAL, `y` REAL, `realtimePositionId` TEXT NOT NULL, PRIMARY KEY(`id`, `type`, `realtimePositionId`), FOREIGN KEY(`realtimePositionId`) REFERENCES `realtime`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                    // SELECT * copies by column position, so this depends on the new table
                    // declaring its columns in the same order as the old one.
                    database.execSQL("INSERT INTO realtime_found_items_new SELECT * FROM realtime_found_items;")
                    database.execSQL("DROP TABLE realtime_found_items;")
                    database.execSQL("ALTER TABLE realtime_found_items_new RENAME TO \"realtime_found_items\";")

                    // Create and insert data into configuration_values_new
                    database.execSQL("CREATE TABLE IF NOT EXISTS `configuration_values_new` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, `configurationId` TEXT NOT NULL, PRIMARY KEY(`configurationId`, `name`), FOREIGN KEY(`configurationId`) REFERENCES `configuration`(`organizationId`) ON UPDATE CASCADE ON DELETE CASCADE )")
                    // Because the old table's key was narrower, every existing row is unique under
                    // the new key.
                    database.execSQL("INSERT INTO configuration_values_new SELECT * FROM configuration_values;")
                    database.execSQL("DROP TABLE configuration_values;")
                    database.execSQL("ALTER TABLE configuration_values_new RENAME TO \"configuration_values\";")

                } catch (e: SQLException) {
                    "exception e: " + e
                }
            }
        }

        /**
         * Adds the tables for points of interest and their categories. Both are keyed by account
         * plus identifier, so identifiers only need to be unique within an account.
         */
        val poiMigration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `indoor_pois` (`accountIdentifier` TEXT NOT NULL, `poiIdentifier` TEXT NOT NULL, `name` TEXT NOT NULL, `infoHtml` TEXT NOT NULL, `poiCategoryIdentifier` TEXT NOT NULL, `poiCategoryIdentifiers` TEXT NOT NULL, `customFields` TEXT NOT NULL, `position_buildingIdentifier` TEXT NOT NULL, `position_floorIdentifier` TEXT NOT NULL, `position_latitude` REAL NOT NULL, `position_longitude` REAL NOT NULL, `position_x` REAL NOT NULL, `position_y` REAL NOT NULL, PRIMARY KEY(`accountIdentifier`, `poiIdentifier`))")
                    // The index covers lookups of points of interest by their single category
                    // identifier.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_indoor_pois_poiCategoryIdentifier` ON `indoor_pois` (`poiCategoryIdentifier`)")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `poi_categories` (`accountIdentifier` TEXT NOT NULL, `poiCategoryIdentifier` TEXT NOT NULL, `code` TEXT NOT NULL, `name` TEXT NOT NULL, `unselectedIconUrl` TEXT, `selectedIconUrl` TEXT, `unselectedIconBase64` TEXT, `selectedIconBase64` TEXT, `isPublic` INTEGER NOT NULL, `customFields` TEXT NOT NULL, PRIMARY KEY(`accountIdentifier`, `poiCategoryIdentifier`))")

                } catch (e: SQLException) {
                    "exception e: " + e
                }
            }
        }

        /**
         * Adds cat_scan_entries and removes realtime_found_items. The found-items entity is not
         * among the entities declared for version 8.
         */
        val catScanMigration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Create the cat_scan_entries table and drop realtime_found_items
                    database.execSQL("""CREATE TABLE IF NOT EXISTS cat_scan_entries (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    organization TEXT NOT NULL,
    timestamp INTEGER NOT NULL,
    deviceIdentifier INTEGER NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL,
    x REAL,
    y REAL,
    buildingIdentifier TEXT NOT NULL,
    floorIdentifier TEXT NOT NULL,
    uuid TEXT NOT NULL,
    major TEXT NOT NULL,
    minor TEXT NOT NULL,
    power INTEGER NOT NULL
)""")

                    // IF EXISTS lets the drop succeed even when the table is already missing.
                    database.execSQL("DROP TABLE IF EXISTS realtime_found_items");

                } catch (e: SQLException) {
                    "exception e: " + e
                }
            }
        }
    }
}
