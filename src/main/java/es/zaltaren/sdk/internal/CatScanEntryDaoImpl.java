/*
 * Reads and writes the cat_scan_entries table through Room. The insert and delete adapters are
 * built once over the database and reused by each batch call. saveRecords and deleteRecords wrap a
 * whole list in one transaction, so a failing row leaves the batch unapplied. loadRecords returns
 * one organization's rows by ascending id, and deleteAll empties the table for every organization.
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

/**
 * The asset-tracking scans that failed to upload (table cat_scan_entries), by account.
 */
public final class CatScanEntryDaoImpl implements RecordStore {
  public final RoomDatabase __db;
  public final EntityInsertionAdapter<RoomScanEntry> __insertionAdapterOfRoomScanEntry;
  public final EntityDeletionOrUpdateAdapter<RoomScanEntry> __deletionAdapterOfRoomScanEntry;

  public CatScanEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomScanEntry = new EntityInsertionAdapter<RoomScanEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entry not yet stored doesn't insert 0 as its
        // id. OR ABORT makes a conflicting row throw.
        return "INSERT OR ABORT INTO `cat_scan_entries` (`id`,`organization`,`timestamp`,`deviceIdentifier`,`latitude`,`longitude`,`x`,`y`,`buildingIdentifier`,`floorIdentifier`,`uuid`,`major`,`minor`,`power`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomScanEntry value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getOrganization());
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getDeviceIdentifier());
        stmt.bindDouble(5, value.getLatitude());
        stmt.bindDouble(6, value.getLongitude());
        // x and y are the only nullable columns, bound as SQL NULL when absent.
        if (value.getX() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getX());
        }
        if (value.getY() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getY());
        }
        stmt.bindString(9, value.getBuildingIdentifier());
        stmt.bindString(10, value.getFloorIdentifier());
        stmt.bindString(11, value.getUuid());
        stmt.bindString(12, value.getMajor());
        stmt.bindString(13, value.getMinor());
        stmt.bindLong(14, value.getPower());
      }
    };
    this.__deletionAdapterOfRoomScanEntry = new EntityDeletionOrUpdateAdapter<RoomScanEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cat_scan_entries` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomScanEntry value) {
        // Rows are matched by id alone, and the other fields of the entry are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void saveRecords(final List<RoomScanEntry> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoomScanEntry.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, as after an exception from insert, ending the
      // transaction rolls the batch back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecords(final List<RoomScanEntry> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRoomScanEntry.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RoomScanEntry> loadRecords(final int limit, final String userHash) {
    // Oldest ids first, at most limit rows. SQLite treats a negative LIMIT as no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cat_scan_entries WHERE organization = ? ORDER BY id LIMIT ?", 2);
    _statement.bindString(1, userHash);
    _statement.bindLong(2, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<RoomScanEntry> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Column positions follow the table order used by the insert. Columns 6 and 7 come back as
        // null when stored as NULL.
        _result.add(new RoomScanEntry(_cursor.getLong(0), _cursor.getString(1), _cursor.getLong(2), _cursor.getLong(3), _cursor.getDouble(4), _cursor.getDouble(5),
            _cursor.isNull(6) ? null : _cursor.getDouble(6), _cursor.isNull(7) ? null : _cursor.getDouble(7), _cursor.getString(8), _cursor.getString(9),
            _cursor.getString(10), _cursor.getString(11), _cursor.getString(12), _cursor.getInt(13)));
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement returns to Room's pool only after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction and removes the rows of every organization.
    __db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM cat_scan_entries");
  }
}
