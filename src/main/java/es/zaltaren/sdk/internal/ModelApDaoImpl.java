/*
 * Stores and queries rows of the model_aps table, each holding a building id, a type and a numeric
 * id, through a Room database. Inserts and deletes each run in their own transaction and reuse
 * statements prepared once in the constructor. Queries bind their arguments into a pooled
 * RoomSQLiteQuery and map cursor rows to ModelAp or BuildingMatches objects. findMatchingBuildings
 * builds its SQL at call time because the lengths of its two IN lists depend on the arguments.
 * Each method asserts it is not running inside a suspending transaction.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ModelApDaoImpl implements ModelApDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ModelAp> __insertionAdapterOfModelAp;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByBuilding;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ModelApDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a ModelAp into the placeholders in column order buildingId, type, id, turning null
    // strings into SQL NULL.
    this.__insertionAdapterOfModelAp = new EntityInsertionAdapter<ModelAp>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides with an existing key overwrite it instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `model_aps` (`buildingId`,`type`,`id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModelAp value) {
        if (value.buildingId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.buildingId);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        stmt.bindLong(3, value.id);
      }
    };
    // These shared statements are compiled once and lent out per call through acquire and release.
    this.__preparedStmtOfDeleteByBuilding = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM model_aps WHERE buildingId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM model_aps";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<ModelAp> aps) {
    // The whole list is written in one transaction: if any row fails, setTransactionSuccessful is
    // skipped and endTransaction rolls all of them back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfModelAp.insert(aps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByBuilding(final String buildingId) {
    __db.assertNotSuspendingTransaction();
    // The borrowed statement must be released in the finally below so that the next call can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBuilding.acquire();
    int _argIndex = 1;
    if (buildingId == null) {
      // A null id binds NULL, and because buildingId = NULL is never true in SQL, no rows are
      // deleted.
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, buildingId);
    }
    // The delete commits only if executeUpdateDelete returns normally.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBuilding.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Counts, for each listed building, its rows of the given type whose id is among the listed AP
   * ids. Buildings are ordered from most to fewest matches, and buildings without a match are
   * absent.
   */
  @Override
  public List<BuildingMatches> findMatchingBuildings(final List<String> mapBuildingIds,
      final List<Long> mapApIds, final String type) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT buildingId, COUNT(*) as matches");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM model_aps");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE type = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("            AND id IN (");
    final int _inputSize = mapApIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("            AND buildingId IN (");
    final int _inputSize_1 = mapBuildingIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        GROUP BY buildingId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY COUNT(*) DESC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    // One argument for the type, one per AP id and one per building id. Example: 3 AP ids and 2
    // buildings give 6 arguments, with the type at 1, the AP ids at 2 to 4 and the buildings at 5
    // and 6.
    final int _argCount = 1 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null type binds NULL, which type = NULL never matches, so the result is empty.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    for (Long _item : mapApIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Building ids start right after the last AP id, following the placeholder order in the SQL
    // above.
    _argIndex = 2 + _inputSize;
    for (String _item_1 : mapBuildingIds) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by position, 0 being buildingId and 1 the match count, as in the SELECT
      // list.
      final List<BuildingMatches> _result = new ArrayList<BuildingMatches>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BuildingMatches _item_2;
        final String _tmpBuildingId;
        if (_cursor.isNull(0)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getString(0);
        }
        final int _tmpMatches;
        _tmpMatches = _cursor.getInt(1);
        _item_2 = new BuildingMatches(_tmpBuildingId,_tmpMatches);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ModelAp> getAll() {
    // SELECT * gives no fixed column order, so the column indices are looked up by name below.
    final String _sql = "SELECT * FROM model_aps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // If a column is missing, getColumnIndexOrThrow throws instead of returning a bad index.
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ModelAp> _result = new ArrayList<ModelAp>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ModelAp _item;
        final String _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getString(_cursorIndexOfBuildingId);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ModelAp(_tmpBuildingId,_tmpType,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
