/*
 * Stores the device's own positions in the realtime table and reads them back. An insert flattens
 * a position's optional indoor and outdoor parts into nullable columns. getAfter rebuilds each
 * part only when its key column isn't null. Deletes go by id, and each write runs in its own
 * transaction.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RealtimeDaoImpl implements RealtimeDao {
  public final RoomDatabase __db;
  /**
   * The insert and delete statements are built once here and reused by every call.
   */
  public final EntityInsertionAdapter<RealtimePosition> __insertionAdapterOfRealtimePosition;
  public final EntityDeletionOrUpdateAdapter<RealtimePosition> __deletionAdapterOfRealtimePosition;

  public RealtimeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRealtimePosition = new EntityInsertionAdapter<RealtimePosition>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a position whose key is already stored overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `realtime` (`id`,`userEmail`,`sessionId`,`timestamp`,`provider`,`deviceId`,`latitude`,`longitude`,`accuracy`,`bearingDegrees`,`bearingRadians`,`quality`,`bearingQuality`,`cartesianBearingDegrees`,`x`,`y`,`buildingId`,`floorId`,`closestBuildingId`,`snr`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimePosition value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getUserEmail());
        stmt.bindLong(3, value.getSessionId());
        stmt.bindLong(4, value.timestamp);
        stmt.bindString(5, value.getProvider());
        stmt.bindString(6, value.deviceId);
        stmt.bindDouble(7, value.latitude);
        stmt.bindDouble(8, value.longitude);
        stmt.bindDouble(9, value.accuracy);
        stmt.bindDouble(10, value.bearingDegrees);
        stmt.bindDouble(11, value.getBearingRadians());
        stmt.bindString(12, value.getQuality());
        stmt.bindString(13, value.getBearingQuality());
        RealtimePositionIndoor indoor = value.indoor;
        ClosestBuildingInfo outdoor = value.outdoor;
        // Columns 14 to 20 start as NULL, so a position that lacks its indoor or outdoor part
        // leaves them empty; the blocks below overwrite them.
        for (int i = 14; i <= 20; i++) {
          stmt.bindNull(i);
        }
        // An indoor position fills columns 14 to 18, and an outdoor one fills 19 and 20 with the
        // nearest building and its snr.
        if (indoor != null) {
          stmt.bindDouble(14, indoor.cartesianBearingDegrees);
          stmt.bindDouble(15, indoor.x);
          stmt.bindDouble(16, indoor.y);
          stmt.bindString(17, indoor.buildingId);
          stmt.bindString(18, indoor.floorId);
        }
        if (outdoor != null) {
          stmt.bindString(19, outdoor.buildingId);
          stmt.bindDouble(20, outdoor.snr);
        }
      }
    };
    this.__deletionAdapterOfRealtimePosition = new EntityDeletionOrUpdateAdapter<RealtimePosition>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by id, so the other fields of the given positions don't matter.
        return "DELETE FROM `realtime` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimePosition value) {
        stmt.bindString(1, value.getId());
      }
    };
  }

  @Override
  public void insert(final RealtimePosition position) {
    // endTransaction in finally rolls the insert back when it throws before
    // setTransactionSuccessful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRealtimePosition.insert(position);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<RealtimePosition> positions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the positions are deleted in one transaction, so a failure leaves none of them
      // deleted.
      __deletionAdapterOfRealtimePosition.handleMultiple(positions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RealtimePosition> getAfter(final long timestamp, final int limit) {
    // Returns rows strictly later than timestamp, oldest first, and at most limit of them; for
    // example, with limit 50 it returns the 50 oldest positions newer than timestamp.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM realtime WHERE timestamp > ? ORDER BY timestamp LIMIT ?", 2);
    _statement.bindLong(1, timestamp);
    _statement.bindLong(2, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor c = DBUtil.query(__db, _statement, false, null);
    try {
      final List<RealtimePosition> _result = new ArrayList<>(c.getCount());
      while (c.moveToNext()) {
        // The indoor part is rebuilt only when x isn't null, as an indoor insert writes it;
        // otherwise indoor is null.
        RealtimePositionIndoor indoor = c.isNull(c.getColumnIndexOrThrow("x")) ? null : new RealtimePositionIndoor(
            c.getDouble(c.getColumnIndexOrThrow("cartesianBearingDegrees")), c.getDouble(c.getColumnIndexOrThrow("x")),
            c.getDouble(c.getColumnIndexOrThrow("y")), c.getString(c.getColumnIndexOrThrow("buildingId")),
            c.getString(c.getColumnIndexOrThrow("floorId")));
        // Likewise, the outdoor part needs closestBuildingId, so an outdoor position reads back
        // with indoor null and outdoor set.
        ClosestBuildingInfo outdoor = c.isNull(c.getColumnIndexOrThrow("closestBuildingId")) ? null : new ClosestBuildingInfo(
            c.getString(c.getColumnIndexOrThrow("closestBuildingId")), c.getDouble(c.getColumnIndexOrThrow("snr")));
        // getColumnIndexOrThrow throws when a column is missing, and the finally block still
        // closes the cursor and releases the query.
        _result.add(new RealtimePosition(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("userEmail")),
            c.getLong(c.getColumnIndexOrThrow("sessionId")), c.getLong(c.getColumnIndexOrThrow("timestamp")),
            c.getString(c.getColumnIndexOrThrow("provider")), c.getString(c.getColumnIndexOrThrow("deviceId")),
            c.getDouble(c.getColumnIndexOrThrow("latitude")), c.getDouble(c.getColumnIndexOrThrow("longitude")),
            c.getDouble(c.getColumnIndexOrThrow("accuracy")), c.getDouble(c.getColumnIndexOrThrow("bearingDegrees")),
            c.getDouble(c.getColumnIndexOrThrow("bearingRadians")), c.getString(c.getColumnIndexOrThrow("quality")),
            c.getString(c.getColumnIndexOrThrow("bearingQuality")), indoor, outdoor));
      }
      return _result;
    } finally {
      c.close();
      _statement.release();
    }
  }
}
