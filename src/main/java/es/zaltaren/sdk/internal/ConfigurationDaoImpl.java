/*
 * Room data-access implementation of Registry over two tables: configuration (organizationId,
 * date) and configuration_values (name, value, configurationId). Writes go through INSERT OR
 * REPLACE insertion adapters and a shared delete statement, each inside its own transaction.
 * getEntry reads the configuration row for one organization and then fills in its values with a
 * second query, run by fetchConfigurationValues, which groups value rows by configurationId. Every
 * public method asserts that it is not inside a suspending transaction before it opens one.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class ConfigurationDaoImpl implements Registry {
   /**
    * Every statement and transaction in this class runs on this database.
    */
   public final RoomDatabase __db;
   /**
    * Binds name, value and configurationId to positions 1 to 3 in the column order of its INSERT.
    * Null fields are bound as SQL NULL.
    */
   public final EntityInsertionAdapter<RemoteConfigurationValue> __insertionAdapterOfRemoteConfigurationValue;
   public final EntityInsertionAdapter<Configuration> __insertionAdapterOfConfiguration;
   public final SharedSQLiteStatement __preparedStmtOfDeleteByOrganization;

   public ConfigurationDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfRemoteConfigurationValue = new EntityInsertionAdapter<RemoteConfigurationValue>(__db) {
         public String createQuery() {
            // A row that conflicts with an existing one on a primary or unique key replaces it
            // instead of failing.
            return "INSERT OR REPLACE INTO `configuration_values` (`name`,`value`,`configurationId`) VALUES (?,?,?)";
         }

         public void bind(SupportSQLiteStatement stmt, RemoteConfigurationValue value) {
            if (value.name == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.name);
            }

            if (value.value == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.value);
            }

            if (value.configurationId == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.configurationId);
            }

         }
      };
      // Binds organizationId and date to positions 1 and 2. Null fields are bound as SQL NULL.
      this.__insertionAdapterOfConfiguration = new EntityInsertionAdapter<Configuration>(__db) {
         public String createQuery() {
            return "INSERT OR REPLACE INTO `configuration` (`organizationId`,`date`) VALUES (?,?)";
         }

         public void bind(SupportSQLiteStatement stmt, Configuration value) {
            if (value.organizationId == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.organizationId);
            }

            if (value.date == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.date);
            }

         }
      };
      // One compiled DELETE is reused through acquire and release, so each acquire in remove must
      // be matched by a release.
      this.__preparedStmtOfDeleteByOrganization = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String _query = "DELETE  FROM configuration WHERE organizationId = ?";
            return _query;
         }
      };
      new SharedSQLiteStatement(__db) {
         public String createQuery() {
            String _query = "DELETE FROM configuration";
            return _query;
         }
      };
   }

   @Override
   public void registerAll(RemoteConfigurationValue... configurations) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // All varargs rows are inserted in one transaction. The commit mark is only set after
         // every insert succeeds, so an exception rolls the whole batch back. An empty array
         // commits nothing.
         this.__insertionAdapterOfRemoteConfigurationValue.insert(configurations);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void register(Configuration configuration) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // If the insert throws, endTransaction runs without the success mark and the write is
         // rolled back.
         this.__insertionAdapterOfConfiguration.insert(configuration);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void remove(String organizationId) {
      this.__db.assertNotSuspendingTransaction();
      // The statement is acquired before the transaction begins and released in finally after it
      // ends, so it goes back to the pool even if the delete fails.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByOrganization.acquire();
      _stmt.bindString(1, organizationId);

      this.__db.beginTransaction();

      try {
         // A delete that matches no rows still commits successfully.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByOrganization.release(_stmt);
      }

   }

   @Override
   public ConfigurationWithValues getEntry(String organizationId) {
      String _sql = "SELECT * FROM configuration WHERE organizationId = ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindString(1, organizationId);

      this.__db.assertNotSuspendingTransaction();
      // The configuration read and the values query share one transaction, so both see the same
      // state of the database.
      this.__db.beginTransaction();

      ConfigurationWithValues _entry;
      try {
         //noinspection resource
         Cursor _cursor = DBUtil.query(this.__db, _statement, true, null);

         try {
            // Throws if either column is missing from the result.
            int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organizationId");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // First pass: each distinct organizationId in the cursor gets an empty list, and
            // fetchConfigurationValues fills those lists in place.
            ArrayMap<String, ArrayList<RemoteConfigurationValue>> _collectionRemoteConfigurationValues = new ArrayMap();

            String _tmpKey;
            while(_cursor.moveToNext()) {
               _tmpKey = _cursor.getString(_cursorIndexOfOrganizationId);
               if (_collectionRemoteConfigurationValues.get(_tmpKey) == null) {
                  _collectionRemoteConfigurationValues.put(_tmpKey, new ArrayList());
               }
            }

            // Rewinds the cursor after the first pass, before the row is read.
            _cursor.moveToPosition(-1);
            this.fetchConfigurationValues(_collectionRemoteConfigurationValues);
            Configuration _result = null;
            // Only the first row is used. An empty cursor leads to a null return.
            if (_cursor.moveToFirst()) {
               String _tmpOrganizationId;
               // If both columns are null, the entry is still built, but its configuration is
               // null.
               if (!_cursor.isNull(_cursorIndexOfOrganizationId) || !_cursor.isNull(_cursorIndexOfDate)) {
                  if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
                     _tmpOrganizationId = null;
                  } else {
                     _tmpOrganizationId = _cursor.getString(_cursorIndexOfOrganizationId);
                  }

                  String _tmpDate;
                  if (_cursor.isNull(_cursorIndexOfDate)) {
                     _tmpDate = null;
                  } else {
                     _tmpDate = _cursor.getString(_cursorIndexOfDate);
                  }

                  _result = new Configuration(_tmpOrganizationId, _tmpDate);
               }

               // An organization with no value rows gets an empty list, not null.
               _tmpKey = _cursor.getString(_cursorIndexOfOrganizationId);
               ArrayList<RemoteConfigurationValue> _tmpConfigurationValuesCollection = (ArrayList)_collectionRemoteConfigurationValues.get(_tmpKey);
               if (_tmpConfigurationValuesCollection == null) {
                  _tmpConfigurationValuesCollection = new ArrayList();
               }

               ConfigurationWithValues _result_1 = new ConfigurationWithValues();
               _result_1.configuration = _result;
               _result_1.values = _tmpConfigurationValuesCollection;
               _entry = _result_1;
               // This returns from inside the try blocks, so the finally blocks still close the
               // cursor, release the statement and end the transaction.
               this.__db.setTransactionSuccessful();
               return _entry;
            }

            _entry = null;
            this.__db.setTransactionSuccessful();
         } finally {
            _cursor.close();
            _statement.release();
         }
      } finally {
         this.__db.endTransaction();
      }

      return _entry;
   }

   /**
    * Fills each list in _map with the configuration_values rows whose configurationId equals its
    * key. A map with more than 999 keys is split into chunks of up to 999, which keeps each IN
    * clause within SQLite's default host-parameter limit. For example, 2500 keys give chunks of
    * 999, 999 and 502. The chunks share the caller's ArrayList objects, so their results land in
    * the original map.
    */
   public final void fetchConfigurationValues(final ArrayMap<String, ArrayList<RemoteConfigurationValue>> _map) {
      Set<String> __mapKeySet = _map.keySet();
      // An empty map runs no query.
      if (!__mapKeySet.isEmpty()) {
         if (_map.size() > 999) {
            ArrayMap<String, ArrayList<RemoteConfigurationValue>> _tmpInnerMap = new ArrayMap(999);
            int __tmpIndex = 0;
            int _mapIndex = 0;

            for(int _limit = _map.size(); _mapIndex < _limit; ++_mapIndex) {
               _tmpInnerMap.put((String)_map.keyAt(_mapIndex), (ArrayList)_map.valueAt(_mapIndex));
               ++__tmpIndex;
               if (__tmpIndex == 999) {
                  this.fetchConfigurationValues(_tmpInnerMap);
                  _tmpInnerMap = new ArrayMap(999);
                  __tmpIndex = 0;
               }
            }

            if (__tmpIndex > 0) {
               this.fetchConfigurationValues(_tmpInnerMap);
            }

         } else {
            StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            // Adds one placeholder per key; three keys, for example, give "IN (?,?,?)".
            _stringBuilder.append("SELECT `name`,`value`,`configurationId` FROM `configuration_values` WHERE `configurationId` IN (");
            int _inputSize = __mapKeySet.size();
            StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
            _stringBuilder.append(")");
            String _sql = _stringBuilder.toString();
            int _argCount = 0 + _inputSize;
            RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
            int _argIndex = 1;
            Iterator<String> keyIterator = __mapKeySet.iterator();

            while(keyIterator.hasNext()) {
               String _item = keyIterator.next();
               // A null key is bound as NULL, and an IN comparison never matches NULL, so its list
               // stays empty.
               if (_item == null) {
                  _stmt.bindNull(_argIndex);
               } else {
                  _stmt.bindString(_argIndex, _item);
               }

               ++_argIndex;
            }

            //noinspection resource
            Cursor _cursor = DBUtil.query(this.__db, _stmt, false, null);

            label60: {
               try {
                  // If the column is missing, the break skips reading, but the finally block still
                  // closes the cursor.
                  int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "configurationId");
                  if (_itemKeyIndex == -1) {
                     break label60;
                  }

                  while(_cursor.moveToNext()) {
                     // Rows whose configurationId is not a key in this chunk are skipped.
                     ArrayList<RemoteConfigurationValue> _tmpRelation = (ArrayList)_map.get(_cursor.getString(_itemKeyIndex));
                     if (_tmpRelation != null) {
                        String _tmpName;
                        // Columns are read by position 0 to 2, which matches the order in the
                        // SELECT.
                        if (_cursor.isNull(0)) {
                           _tmpName = null;
                        } else {
                           _tmpName = _cursor.getString(0);
                        }

                        String _tmpValue;
                        if (_cursor.isNull(1)) {
                           _tmpValue = null;
                        } else {
                           _tmpValue = _cursor.getString(1);
                        }

                        String _tmpConfigurationId;
                        if (_cursor.isNull(2)) {
                           _tmpConfigurationId = null;
                        } else {
                           _tmpConfigurationId = _cursor.getString(2);
                        }

                        RemoteConfigurationValue _item_1 = new RemoteConfigurationValue(_tmpName, _tmpValue, _tmpConfigurationId);
                        _tmpRelation.add(_item_1);
                     }
                  }
               } finally {
                  _cursor.close();
               }

            }
         }
      }
   }
}
