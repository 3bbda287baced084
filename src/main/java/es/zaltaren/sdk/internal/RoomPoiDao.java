/*
 * Reads and writes an account's rows in indoor_pois and poi_categories through one database.
 * Inserts turn lists and maps into JSON text and flatten a POI's position into position_* columns.
 * The queries parse that text back and rebuild the position, throwing JSONException on malformed
 * text. Each write runs in its own transaction, and flush and clear empty their whole table across
 * all accounts.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The indoor POIs and POI categories of the accounts (tables indoor_pois and poi_categories); the lists and
 * maps of a row are kept as JSON text.
 */
public final class RoomPoiDao implements LocalStore {
  /**
   * This is the database that every statement and transaction here goes through.
   */
  public final RoomDatabase __db;
  public final EntityInsertionAdapter<RoomPoi> __insertionAdapterOfRoomPoi;
  public final EntityInsertionAdapter<RoomPoiCategory> __insertionAdapterOfRoomPoiCategory;
  /**
   * These are shared DELETE statements, which execute acquires and releases around each use.
   */
  public final SharedSQLiteStatement __preparedStmtOfFlush;
  public final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Builds the two insert statements and the two delete-all statements once; every call reuses
   * them.
   */
  public RoomPoiDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomPoi = new EntityInsertionAdapter<RoomPoi>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a fresh fetch overwrite a POI already stored under the same key.
        return "INSERT OR REPLACE INTO `indoor_pois` (`accountIdentifier`,`poiIdentifier`,`name`,`infoHtml`,`poiCategoryIdentifier`,`poiCategoryIdentifiers`,`customFields`,`position_buildingIdentifier`,`position_floorIdentifier`,`position_latitude`,`position_longitude`,`position_x`,`position_y`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomPoi value) {
        RoomPoint position = value.getPosition();
        stmt.bindString(1, value.getAccountIdentifier());
        stmt.bindString(2, value.getPoiIdentifier());
        stmt.bindString(3, value.getName());
        stmt.bindString(4, value.getInfoHtml());
        stmt.bindString(5, value.getPoiCategoryIdentifier());
        // Category ids become JSON array text such as ["a","b"], and custom fields become JSON
        // object text; queryPois and toMap read them back.
        stmt.bindString(6, new JSONArray(value.getPoiCategoryIdentifiers()).toString());
        stmt.bindString(7, new JSONObject(value.getCustomFields()).toString());
        // The position is split into building, floor, latitude, longitude, x and y columns.
        stmt.bindString(8, position.getBuildingIdentifier());
        stmt.bindString(9, position.getFloorIdentifier());
        stmt.bindDouble(10, position.getCoordinate().getLatitude());
        stmt.bindDouble(11, position.getCoordinate().getLongitude());
        stmt.bindDouble(12, position.getCartesianCoordinate().getX());
        stmt.bindDouble(13, position.getCartesianCoordinate().getY());
      }
    };
    this.__insertionAdapterOfRoomPoiCategory = new EntityInsertionAdapter<RoomPoiCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `poi_categories` (`accountIdentifier`,`poiCategoryIdentifier`,`code`,`name`,`unselectedIconUrl`,`selectedIconUrl`,`unselectedIconBase64`,`selectedIconBase64`,`isPublic`,`customFields`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomPoiCategory value) {
        stmt.bindString(1, value.getAccountIdentifier());
        stmt.bindString(2, value.getPoiCategoryIdentifier());
        stmt.bindString(3, value.getCode());
        stmt.bindString(4, value.getName());
        // The four icon columns, 5 to 8, may be absent, so a null icon is bound as NULL rather
        // than as a string.
        String[] icons = {value.getUnselectedIconUrl(), value.getSelectedIconUrl(), value.getUnselectedIconBase64(), value.getSelectedIconBase64()};
        for (int i = 0; i < icons.length; i++) {
          if (icons[i] == null) {
            stmt.bindNull(5 + i);
          } else {
            stmt.bindString(5 + i, icons[i]);
          }
        }
        // isPublic is stored as 1 or 0 and read back as true for any non-zero value.
        stmt.bindLong(9, value.isPublic() ? 1 : 0);
        stmt.bindString(10, new JSONObject(value.getCustomFields()).toString());
      }
    };
    this.__preparedStmtOfFlush = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM indoor_pois";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM poi_categories";
      }
    };
  }

  @Override
  public RoomPoi findOne(final String buildingId, final String roomPoiId) throws JSONException {
    // The first argument is compared with accountIdentifier; the first matching row is returned,
    // or null when none matches.
    List<RoomPoi> pois = queryPois("SELECT * FROM indoor_pois WHERE accountIdentifier = ? AND poiIdentifier = ?", buildingId, roomPoiId);
    return pois.isEmpty() ? null : pois.get(0);
  }

  @Override
  public List<RoomPoi> findAllFor(final String buildingId, final String categoryId) throws JSONException {
    // Returns every POI of the account whose main category, in the poiCategoryIdentifier column,
    // equals categoryId; the poiCategoryIdentifiers list isn't searched.
    return queryPois("SELECT * FROM indoor_pois WHERE accountIdentifier = ? AND poiCategoryIdentifier = ?", buildingId, categoryId);
  }

  @Override
  public List<RoomPoiCategory> findAll(final String buildingId) throws JSONException {
    // Returns all the categories stored for the given account.
    return queryCategories("SELECT * FROM poi_categories WHERE accountIdentifier = ?", buildingId);
  }

  @Override
  public List<RoomPoiCategory> findAllIn(final String buildingId, final Collection<String> categoryIds) throws JSONException {
    final StringBuilder _sql = StringUtil.newStringBuilder();
    _sql.append("SELECT * FROM poi_categories WHERE accountIdentifier = ? AND poiCategoryIdentifier IN (");
    // One placeholder per id follows the account's: two ids give "IN (?,?)" with the arguments
    // [account, id1, id2], bound in the collection's iteration order.
    StringUtil.appendPlaceholders(_sql, categoryIds.size());
    _sql.append(")");
    final List<String> args = new ArrayList<>();
    args.add(buildingId);
    args.addAll(categoryIds);
    return queryCategories(_sql.toString(), args.toArray(new String[0]));
  }

  @Override
  public void insertAll(final Collection<RoomPoiCategory> roomPoiCategories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the categories are inserted in one transaction, so a failing row undoes the whole
      // batch.
      __insertionAdapterOfRoomPoiCategory.insert(roomPoiCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPois(final Collection<RoomPoi> roomPois) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The same holds for POIs: the batch is written entirely or not at all.
      __insertionAdapterOfRoomPoi.insert(roomPois);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void flush() {
    // Deletes every indoor POI, whatever its account.
    execute(__preparedStmtOfFlush);
  }

  @Override
  public void clear() {
    // Deletes every POI category, whatever its account.
    execute(__preparedStmtOfClear);
  }

  private void execute(SharedSQLiteStatement statement) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = statement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  private Cursor query(RoomSQLiteQuery _statement, String... args) {
    for (int i = 0; i < args.length; i++) {
      // The arguments are bound as strings to the 1-based placeholders, in order.
      _statement.bindString(i + 1, args[i]);
    }
    __db.assertNotSuspendingTransaction();
    // The caller owns the returned cursor and must close it; queryPois and queryCategories do so
    // in finally.
    return DBUtil.query(__db, _statement, false, null);
  }

  private List<RoomPoi> queryPois(String sql, String... args) throws JSONException {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    final Cursor c = query(_statement, args);
    try {
      final List<RoomPoi> _result = new ArrayList<>(c.getCount());
      while (c.moveToNext()) {
        // The stored JSON array text is turned back into the list of category ids.
        JSONArray ids = new JSONArray(c.getString(c.getColumnIndexOrThrow("poiCategoryIdentifiers")));
        List<String> categoryIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
          categoryIds.add(ids.getString(i));
        }
        RoomPoint position = new RoomPoint(c.getString(c.getColumnIndexOrThrow("position_buildingIdentifier")),
            c.getString(c.getColumnIndexOrThrow("position_floorIdentifier")),
            new Coordinate(c.getDouble(c.getColumnIndexOrThrow("position_latitude")), c.getDouble(c.getColumnIndexOrThrow("position_longitude"))),
            new CartesianCoordinate(c.getDouble(c.getColumnIndexOrThrow("position_x")), c.getDouble(c.getColumnIndexOrThrow("position_y"))));
        _result.add(new RoomPoi(c.getString(c.getColumnIndexOrThrow("accountIdentifier")), c.getString(c.getColumnIndexOrThrow("poiIdentifier")),
            c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("infoHtml")),
            c.getString(c.getColumnIndexOrThrow("poiCategoryIdentifier")), categoryIds, position,
            toMap(c.getString(c.getColumnIndexOrThrow("customFields")))));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when JSON parsing throws.
      c.close();
      _statement.release();
    }
  }

  private List<RoomPoiCategory> queryCategories(String sql, String... args) throws JSONException {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    final Cursor c = query(_statement, args);
    try {
      final List<RoomPoiCategory> _result = new ArrayList<>(c.getCount());
      while (c.moveToNext()) {
        // Columns are read by position, 0 to 9, so this relies on the table's columns being in the
        // order the insert lists them.
        _result.add(new RoomPoiCategory(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
            c.getString(5), c.getString(6), c.getString(7), c.getInt(8) != 0, toMap(c.getString(9))));
      }
      return _result;
    } finally {
      c.close();
      _statement.release();
    }
  }

  /**
   * Turns JSON object text into a String map; getString gives numbers and booleans as text, so
   * {"level":3} maps "level" to "3".
   */
  private static Map<String, String> toMap(String json) throws JSONException {
    JSONObject object = new JSONObject(json);
    Map<String, String> map = new HashMap<>();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, object.getString(key));
    }
    return map;
  }
}
