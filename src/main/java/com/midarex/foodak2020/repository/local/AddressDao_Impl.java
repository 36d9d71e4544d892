/*
 * Stores and reads Address rows in a local SQLite table named Address through Room, mapping each
 * Address and its optional Zone to eighteen flat columns. Writes use one insertion adapter or two
 * reusable delete statements, and each write runs in its own transaction inside
 * CoroutinesRoom.execute, so the calling coroutine suspends until the work is done. Reads build a
 * query, run it on Room's executor, and turn each cursor row back into an Address, folding zoneId
 * and zoneName into a Zone. getAllLiveData hands its query to the database's invalidation tracker
 * instead, so the query runs again when the table changes. All methods share the one RoomDatabase
 * given to the constructor.
 */
package com.midarex.foodak2020.repository.local;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.midarex.foodak2020.models.address.Address;
import com.midarex.foodak2020.models.address.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each instance holds one insertion adapter and two shared delete statements. They are created
 * once in the constructor and reused by every later call on this DAO.
 */
@SuppressWarnings("unchecked")
public final class AddressDao_Impl implements AddressDao {
  /**
   * Every statement, query and transaction in this class runs against this database, and
   * getAllLiveData takes its invalidation tracker from it.
   */
  private final RoomDatabase db;

  /**
   * Binds an Address to the INSERT OR REPLACE statement; both insert overloads use it.
   */
  private final EntityInsertionAdapter<Address> __insertionAdapterOfAddress;

  /**
   * Holds the reusable statement that clears the table; deleteAll acquires it and releases it on
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Holds the reusable single-row delete statement; delete rebinds its one placeholder to the
   * requested id on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Builds the three statement holders once, so later calls reuse them instead of rebuilding the
   * SQL text each time.
   */
  public AddressDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfAddress = new EntityInsertionAdapter<Address>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, SQLite deletes any row that would break a uniqueness constraint and
        // then inserts the new one, so a conflicting save overwrites instead of raising an error.
        // The column list fixes the order that bind must follow: placeholder 1 is id and
        // placeholder 18 is zoneName.
        return "INSERT OR REPLACE INTO `Address` (`id`,`nickname`,`lat`,`lng`,`type`,`building`,`street`,`floor`,`officeName`,`apartment`,`compound`,`house`,`instruction`,`locationDetails`,`locationName`,`zoneNumber`,`zoneId`,`zoneName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are numbered from 1 in the same order as the column list. Each nullable field
      // is checked first, so a null value is stored as SQL NULL and not as a string or a zero.
      @Override
      public void bind(SupportSQLiteStatement stmt, Address value) {
        // id is bound with no null check, unlike every other field in this method.
        stmt.bindLong(1, value.getId());
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        // lat and lng are bound as doubles. A missing coordinate is stored as NULL, not 0.0, and
        // the readers turn that NULL back into a null Double.
        if (value.getLat() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLat());
        }
        if (value.getLng() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLng());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getBuilding() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBuilding());
        }
        if (value.getStreet() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStreet());
        }
        if (value.getFloor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFloor());
        }
        if (value.getOfficeName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOfficeName());
        }
        if (value.getApartment() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getApartment());
        }
        if (value.getCompound() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCompound());
        }
        if (value.getHouse() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHouse());
        }
        if (value.getInstruction() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getInstruction());
        }
        if (value.getLocationDetails() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLocationDetails());
        }
        if (value.getLocationName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLocationName());
        }
        if (value.getZoneNumber() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getZoneNumber());
        }

        // The Zone is flattened into columns 17 and 18. A null Zone writes NULL to both, which the
        // readers treat as "no zone". A Zone with a null name still writes its id, so Zone(5,
        // null) is stored as (5, NULL) and read back as Zone(5, null).
        final Zone _tmpZone = value.getZone();
        if(_tmpZone != null) {
          stmt.bindLong(17, _tmpZone.getZoneId());
          if (_tmpZone.getZoneName() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpZone.getZoneName());
          }
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
        }

      }
    };
    // A DELETE with no WHERE clause removes every row in the table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Address";
        return _query;
      }
    };

    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // delete() fills the single placeholder with the id to remove.
        final String _query = "DELETE FROM Address where id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces every Address in the list in one transaction. If any row fails,
   * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch, so none of
   * the list is kept. The returned Object is the suspend result for the caller's continuation.
   */
  @Override
  public Object insert(final List<? extends Address> cards,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The order is begin, then mark successful, then end in finally. Only a run that reaches
        // setTransactionSuccessful is committed, and any exception leads to a rollback.
        db.beginTransaction();
        try {
          // An empty list runs an empty transaction and changes nothing.
          __insertionAdapterOfAddress.insert(cards);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Uses the same transaction pattern as the list version, for a single Address. An exception from
   * binding or executing reaches the caller after the rollback.
   */
  @Override
  public Object insert(final Address card, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A failed single insert leaves the table as it was.
        db.beginTransaction();
        try {
          __insertionAdapterOfAddress.insert(card);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Clears the Address table with the shared statement inside its own transaction. On a table that
   * is already empty, it succeeds and changes nothing.
   */
  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts and released only after
        // endTransaction, in the finally block. That way it goes back to its holder even when the
        // delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of affected rows, but this method drops it and
          // always completes with Unit.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Removes the row whose id matches. An id with no matching row is not an error; the DELETE just
   * affects zero rows.
   */
  @Override
  public Object delete(final long id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id is bound before the transaction begins; binding touches only the statement, not
        // the table.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // The transaction ends before the statement is released, in the same order as in
          // deleteAll.
          db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Looks up one Address by id and returns null when no row matches. Unlike the other readers, it
   * uses SELECT * and finds each column by name, so it does not depend on the order of the table's
   * columns.
   */
  @Override
  public Object get(final long id, Continuation<? super Address> continuation) {
    final String _sql = "SELECT * FROM Address where id = ?";
    // The 1 is the number of query arguments. The query object must be released after use, and the
    // finally block inside call does this once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // false means this read needs no transaction. The cancellation signal lets a cancelled
    // coroutine stop the query while it is running.
    return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<Address>() {
      @Override
      public Address call() throws Exception {
        // The cursor is opened inside call, so it is created and closed on the executor thread,
        // never on the caller's thread.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if an expected column is missing from the result, rather
          // than returning an index that would read the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "building");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "floor");
          final int _cursorIndexOfOfficeName = CursorUtil.getColumnIndexOrThrow(_cursor, "officeName");
          final int _cursorIndexOfApartment = CursorUtil.getColumnIndexOrThrow(_cursor, "apartment");
          final int _cursorIndexOfCompound = CursorUtil.getColumnIndexOrThrow(_cursor, "compound");
          final int _cursorIndexOfHouse = CursorUtil.getColumnIndexOrThrow(_cursor, "house");
          final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
          final int _cursorIndexOfLocationDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "locationDetails");
          final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
          final int _cursorIndexOfZoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneNumber");
          final int _cursorIndexOfZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneId");
          final int _cursorIndexOfZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneName");
          final Address _result;
          // moveToFirst returns false on an empty result, which leads to the null return below.
          // When a row matches, only the first row is read.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            // id is read directly as a long, with no NULL check, in line with how it is bound.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Double _tmpLat;
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            }
            final Double _tmpLng;
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            }
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpBuilding;
            if (_cursor.isNull(_cursorIndexOfBuilding)) {
              _tmpBuilding = null;
            } else {
              _tmpBuilding = _cursor.getString(_cursorIndexOfBuilding);
            }
            final String _tmpStreet;
            if (_cursor.isNull(_cursorIndexOfStreet)) {
              _tmpStreet = null;
            } else {
              _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
            }
            final String _tmpFloor;
            if (_cursor.isNull(_cursorIndexOfFloor)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(_cursorIndexOfFloor);
            }
            final String _tmpOfficeName;
            if (_cursor.isNull(_cursorIndexOfOfficeName)) {
              _tmpOfficeName = null;
            } else {
              _tmpOfficeName = _cursor.getString(_cursorIndexOfOfficeName);
            }
            final String _tmpApartment;
            if (_cursor.isNull(_cursorIndexOfApartment)) {
              _tmpApartment = null;
            } else {
              _tmpApartment = _cursor.getString(_cursorIndexOfApartment);
            }
            final String _tmpCompound;
            if (_cursor.isNull(_cursorIndexOfCompound)) {
              _tmpCompound = null;
            } else {
              _tmpCompound = _cursor.getString(_cursorIndexOfCompound);
            }
            final String _tmpHouse;
            if (_cursor.isNull(_cursorIndexOfHouse)) {
              _tmpHouse = null;
            } else {
              _tmpHouse = _cursor.getString(_cursorIndexOfHouse);
            }
            final String _tmpInstruction;
            if (_cursor.isNull(_cursorIndexOfInstruction)) {
              _tmpInstruction = null;
            } else {
              _tmpInstruction = _cursor.getString(_cursorIndexOfInstruction);
            }
            final String _tmpLocationDetails;
            if (_cursor.isNull(_cursorIndexOfLocationDetails)) {
              _tmpLocationDetails = null;
            } else {
              _tmpLocationDetails = _cursor.getString(_cursorIndexOfLocationDetails);
            }
            final String _tmpLocationName;
            if (_cursor.isNull(_cursorIndexOfLocationName)) {
              _tmpLocationName = null;
            } else {
              _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
            }
            final String _tmpZoneNumber;
            if (_cursor.isNull(_cursorIndexOfZoneNumber)) {
              _tmpZoneNumber = null;
            } else {
              _tmpZoneNumber = _cursor.getString(_cursorIndexOfZoneNumber);
            }
            final Zone _tmpZone;
            // A Zone is built unless both zone columns are NULL, which is the pair that bind
            // writes for a null Zone. If only zoneName is NULL, the Zone still exists with a null
            // name.
            if (! (_cursor.isNull(_cursorIndexOfZoneId) && _cursor.isNull(_cursorIndexOfZoneName))) {
              final long _tmpZoneId;
              _tmpZoneId = _cursor.getLong(_cursorIndexOfZoneId);
              final String _tmpZoneName;
              if (_cursor.isNull(_cursorIndexOfZoneName)) {
                _tmpZoneName = null;
              } else {
                _tmpZoneName = _cursor.getString(_cursorIndexOfZoneName);
              }
              _tmpZone = new Zone(_tmpZoneId,_tmpZoneName);
            }  else  {
              _tmpZone = null;
            }
            // The Address constructor takes id and zone first, then the other fields in column
            // order. This differs from the INSERT column order, so a new field needs a matching
            // position in both places.
            _result = new Address(_tmpId,_tmpZone,_tmpNickname,_tmpLat,_tmpLng,_tmpType,_tmpBuilding,_tmpStreet,_tmpFloor,_tmpOfficeName,_tmpApartment,_tmpCompound,_tmpHouse,_tmpInstruction,_tmpLocationDetails,_tmpLocationName,_tmpZoneNumber);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both steps run even when
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns a LiveData that runs the query again whenever the Address table is invalidated, and
   * gives observers the full list each time. An empty table yields an empty list, never null.
   */
  @Override
  public LiveData<List<Address>> getAllLiveData() {
    // The select list puts zoneId and zoneName first, so the cursor indexes used below are fixed:
    // 0 is zoneId, 1 is zoneName, 2 is id, 3 is nickname, and so on up to 17 for zoneNumber.
    // Reordering this list without changing those indexes would read columns into the wrong
    // fields.
    final String _sql = "SELECT `zoneId`, `zoneName`, `Address`.`id` AS `id`, `Address`.`nickname` AS `nickname`, `Address`.`lat` AS `lat`, `Address`.`lng` AS `lng`, `Address`.`type` AS `type`, `Address`.`building` AS `building`, `Address`.`street` AS `street`, `Address`.`floor` AS `floor`, `Address`.`officeName` AS `officeName`, `Address`.`apartment` AS `apartment`, `Address`.`compound` AS `compound`, `Address`.`house` AS `house`, `Address`.`instruction` AS `instruction`, `Address`.`locationDetails` AS `locationDetails`, `Address`.`locationName` AS `locationName`, `Address`.`zoneNumber` AS `zoneNumber` FROM Address";
    // The query takes no arguments. It lives as long as the LiveData, because the callable runs
    // again on each change, so it is released in finalize and not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching the table name "Address" is what causes the query to run again. false means the
    // query does not run inside a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"Address"}, false, new Callable<List<Address>>() {
      @Override
      public List<Address> call() throws Exception {
        // Each run opens a new cursor over the current table contents and closes it in the finally
        // block below.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // getCount sizes the list up front, so three rows give a list with capacity 3 that never
          // has to grow.
          final List<Address> _result = new ArrayList<Address>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits every row once and does not
          // run at all on an empty result.
          while(_cursor.moveToNext()) {
            final Address _item;
            final long _tmpId;
            // Index 2 is id, the third entry in the select list.
            _tmpId = _cursor.getLong(2);
            final String _tmpNickname;
            if (_cursor.isNull(3)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(3);
            }
            final Double _tmpLat;
            if (_cursor.isNull(4)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getDouble(4);
            }
            final Double _tmpLng;
            if (_cursor.isNull(5)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getDouble(5);
            }
            final String _tmpType;
            if (_cursor.isNull(6)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(6);
            }
            final String _tmpBuilding;
            if (_cursor.isNull(7)) {
              _tmpBuilding = null;
            } else {
              _tmpBuilding = _cursor.getString(7);
            }
            final String _tmpStreet;
            if (_cursor.isNull(8)) {
              _tmpStreet = null;
            } else {
              _tmpStreet = _cursor.getString(8);
            }
            final String _tmpFloor;
            if (_cursor.isNull(9)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(9);
            }
            final String _tmpOfficeName;
            if (_cursor.isNull(10)) {
              _tmpOfficeName = null;
            } else {
              _tmpOfficeName = _cursor.getString(10);
            }
            final String _tmpApartment;
            if (_cursor.isNull(11)) {
              _tmpApartment = null;
            } else {
              _tmpApartment = _cursor.getString(11);
            }
            final String _tmpCompound;
            if (_cursor.isNull(12)) {
              _tmpCompound = null;
            } else {
              _tmpCompound = _cursor.getString(12);
            }
            final String _tmpHouse;
            if (_cursor.isNull(13)) {
              _tmpHouse = null;
            } else {
              _tmpHouse = _cursor.getString(13);
            }
            final String _tmpInstruction;
            if (_cursor.isNull(14)) {
              _tmpInstruction = null;
            } else {
              _tmpInstruction = _cursor.getString(14);
            }
            final String _tmpLocationDetails;
            if (_cursor.isNull(15)) {
              _tmpLocationDetails = null;
            } else {
              _tmpLocationDetails = _cursor.getString(15);
            }
            final String _tmpLocationName;
            if (_cursor.isNull(16)) {
              _tmpLocationName = null;
            } else {
              _tmpLocationName = _cursor.getString(16);
            }
            final String _tmpZoneNumber;
            if (_cursor.isNull(17)) {
              _tmpZoneNumber = null;
            } else {
              _tmpZoneNumber = _cursor.getString(17);
            }
            final Zone _tmpZone;
            // Same zone rule as in get, with zoneId at index 0 and zoneName at index 1: both NULL
            // means no Zone.
            if (! (_cursor.isNull(0) && _cursor.isNull(1))) {
              final long _tmpZoneId;
              _tmpZoneId = _cursor.getLong(0);
              final String _tmpZoneName;
              if (_cursor.isNull(1)) {
                _tmpZoneName = null;
              } else {
                _tmpZoneName = _cursor.getString(1);
              }
              _tmpZone = new Zone(_tmpZoneId,_tmpZoneName);
            }  else  {
              _tmpZone = null;
            }
            // The constructor order here matches the one in get, so both paths build identical
            // objects from the same row.
            _item = new Address(_tmpId,_tmpZone,_tmpNickname,_tmpLat,_tmpLng,_tmpType,_tmpBuilding,_tmpStreet,_tmpFloor,_tmpOfficeName,_tmpApartment,_tmpCompound,_tmpHouse,_tmpInstruction,_tmpLocationDetails,_tmpLocationName,_tmpZoneNumber);
            _result.add(_item);
          }
          // A new list is built on every run, so observers never receive a list that a later run
          // changes.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only here, because the callable, and with it the query, can run many
      // times while the LiveData exists. The cursor, by contrast, is closed after every run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns one Address, or null when the table is empty. The query has LIMIT 1 and no ORDER BY,
   * so the row returned is whichever one SQLite yields first, not one chosen by id or any other
   * field.
   */
  @Override
  public Object getFirstAddress(Continuation<? super Address> continuation) {
    // Uses the same column order as getAllLiveData, so the same fixed indexes (0 zoneId, 1
    // zoneName, 2 id, up to 17 zoneNumber) apply.
    final String _sql = "SELECT `zoneId`, `zoneName`, `Address`.`id` AS `id`, `Address`.`nickname` AS `nickname`, `Address`.`lat` AS `lat`, `Address`.`lng` AS `lng`, `Address`.`type` AS `type`, `Address`.`building` AS `building`, `Address`.`street` AS `street`, `Address`.`floor` AS `floor`, `Address`.`officeName` AS `officeName`, `Address`.`apartment` AS `apartment`, `Address`.`compound` AS `compound`, `Address`.`house` AS `house`, `Address`.`instruction` AS `instruction`, `Address`.`locationDetails` AS `locationDetails`, `Address`.`locationName` AS `locationName`, `Address`.`zoneNumber` AS `zoneNumber` FROM Address LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs once with a cancellation signal, so the query is released in this call's finally block,
    // unlike the LiveData path.
    return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<Address>() {
      @Override
      public Address call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Address _result;
          // An empty table makes moveToFirst return false and the method return null; otherwise
          // only the single limited row is mapped.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(2);
            final String _tmpNickname;
            if (_cursor.isNull(3)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(3);
            }
            final Double _tmpLat;
            if (_cursor.isNull(4)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getDouble(4);
            }
            final Double _tmpLng;
            if (_cursor.isNull(5)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getDouble(5);
            }
            final String _tmpType;
            if (_cursor.isNull(6)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(6);
            }
            final String _tmpBuilding;
            if (_cursor.isNull(7)) {
              _tmpBuilding = null;
            } else {
              _tmpBuilding = _cursor.getString(7);
            }
            final String _tmpStreet;
            if (_cursor.isNull(8)) {
              _tmpStreet = null;
            } else {
              _tmpStreet = _cursor.getString(8);
            }
            final String _tmpFloor;
            if (_cursor.isNull(9)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(9);
            }
            final String _tmpOfficeName;
            if (_cursor.isNull(10)) {
              _tmpOfficeName = null;
            } else {
              _tmpOfficeName = _cursor.getString(10);
            }
            final String _tmpApartment;
            if (_cursor.isNull(11)) {
              _tmpApartment = null;
            } else {
              _tmpApartment = _cursor.getString(11);
            }
            final String _tmpCompound;
            if (_cursor.isNull(12)) {
              _tmpCompound = null;
            } else {
              _tmpCompound = _cursor.getString(12);
            }
            final String _tmpHouse;
            if (_cursor.isNull(13)) {
              _tmpHouse = null;
            } else {
              _tmpHouse = _cursor.getString(13);
            }
            final String _tmpInstruction;
            if (_cursor.isNull(14)) {
              _tmpInstruction = null;
            } else {
              _tmpInstruction = _cursor.getString(14);
            }
            final String _tmpLocationDetails;
            if (_cursor.isNull(15)) {
              _tmpLocationDetails = null;
            } else {
              _tmpLocationDetails = _cursor.getString(15);
            }
            final String _tmpLocationName;
            if (_cursor.isNull(16)) {
              _tmpLocationName = null;
            } else {
              _tmpLocationName = _cursor.getString(16);
            }
            final String _tmpZoneNumber;
            if (_cursor.isNull(17)) {
              _tmpZoneNumber = null;
            } else {
              _tmpZoneNumber = _cursor.getString(17);
            }
            final Zone _tmpZone;
            // A Zone is created unless both zone columns are NULL.
            if (! (_cursor.isNull(0) && _cursor.isNull(1))) {
              final long _tmpZoneId;
              _tmpZoneId = _cursor.getLong(0);
              final String _tmpZoneName;
              if (_cursor.isNull(1)) {
                _tmpZoneName = null;
              } else {
                _tmpZoneName = _cursor.getString(1);
              }
              _tmpZone = new Zone(_tmpZoneId,_tmpZoneName);
            }  else  {
              _tmpZone = null;
            }
            // Builds the result with the same argument order as the other readers: id, zone, then
            // the remaining fields.
            _result = new Address(_tmpId,_tmpZone,_tmpNickname,_tmpLat,_tmpLng,_tmpType,_tmpBuilding,_tmpStreet,_tmpFloor,_tmpOfficeName,_tmpApartment,_tmpCompound,_tmpHouse,_tmpInstruction,_tmpLocationDetails,_tmpLocationName,_tmpZoneNumber);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is released right after the cursor closes, since this callable never runs
          // again.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Runs the same query and row mapping as getAllLiveData, but only once. The result is returned
   * through the continuation, and the query is released afterwards.
   */
  @Override
  public Object getAll(Continuation<? super List<? extends Address>> continuation) {
    final String _sql = "SELECT `zoneId`, `zoneName`, `Address`.`id` AS `id`, `Address`.`nickname` AS `nickname`, `Address`.`lat` AS `lat`, `Address`.`lng` AS `lng`, `Address`.`type` AS `type`, `Address`.`building` AS `building`, `Address`.`street` AS `street`, `Address`.`floor` AS `floor`, `Address`.`officeName` AS `officeName`, `Address`.`apartment` AS `apartment`, `Address`.`compound` AS `compound`, `Address`.`house` AS `house`, `Address`.`instruction` AS `instruction`, `Address`.`locationDetails` AS `locationDetails`, `Address`.`locationName` AS `locationName`, `Address`.`zoneNumber` AS `zoneNumber` FROM Address";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(db, false, DBUtil.createCancellationSignal(), new Callable<List<? extends Address>>() {
      @Override
      public List<? extends Address> call() throws Exception {
        // The cursor and the query are both closed or released in the finally block, even if
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // The list is sized from the row count; an empty table returns an empty list, not null.
          final List<Address> _result = new ArrayList<Address>(_cursor.getCount());
          // Each pass maps one row to one Address, in the order SQLite returns the rows.
          while(_cursor.moveToNext()) {
            final Address _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(2);
            final String _tmpNickname;
            if (_cursor.isNull(3)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(3);
            }
            final Double _tmpLat;
            if (_cursor.isNull(4)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getDouble(4);
            }
            final Double _tmpLng;
            if (_cursor.isNull(5)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getDouble(5);
            }
            final String _tmpType;
            if (_cursor.isNull(6)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(6);
            }
            final String _tmpBuilding;
            if (_cursor.isNull(7)) {
              _tmpBuilding = null;
            } else {
              _tmpBuilding = _cursor.getString(7);
            }
            final String _tmpStreet;
            if (_cursor.isNull(8)) {
              _tmpStreet = null;
            } else {
              _tmpStreet = _cursor.getString(8);
            }
            final String _tmpFloor;
            if (_cursor.isNull(9)) {
              _tmpFloor = null;
            } else {
              _tmpFloor = _cursor.getString(9);
            }
            final String _tmpOfficeName;
            if (_cursor.isNull(10)) {
              _tmpOfficeName = null;
            } else {
              _tmpOfficeName = _cursor.getString(10);
            }
            final String _tmpApartment;
            if (_cursor.isNull(11)) {
              _tmpApartment = null;
            } else {
              _tmpApartment = _cursor.getString(11);
            }
            final String _tmpCompound;
            if (_cursor.isNull(12)) {
              _tmpCompound = null;
            } else {
              _tmpCompound = _cursor.getString(12);
            }
            final String _tmpHouse;
            if (_cursor.isNull(13)) {
              _tmpHouse = null;
            } else {
              _tmpHouse = _cursor.getString(13);
            }
            final String _tmpInstruction;
            if (_cursor.isNull(14)) {
              _tmpInstruction = null;
            } else {
              _tmpInstruction = _cursor.getString(14);
            }
            final String _tmpLocationDetails;
            if (_cursor.isNull(15)) {
              _tmpLocationDetails = null;
            } else {
              _tmpLocationDetails = _cursor.getString(15);
            }
            final String _tmpLocationName;
            if (_cursor.isNull(16)) {
              _tmpLocationName = null;
            } else {
              _tmpLocationName = _cursor.getString(16);
            }
            final String _tmpZoneNumber;
            if (_cursor.isNull(17)) {
              _tmpZoneNumber = null;
            } else {
              _tmpZoneNumber = _cursor.getString(17);
            }
            final Zone _tmpZone;
            // Same zone rule: a row with both zoneId and zoneName NULL gets a null Zone.
            if (! (_cursor.isNull(0) && _cursor.isNull(1))) {
              final long _tmpZoneId;
              _tmpZoneId = _cursor.getLong(0);
              final String _tmpZoneName;
              if (_cursor.isNull(1)) {
                _tmpZoneName = null;
              } else {
                _tmpZoneName = _cursor.getString(1);
              }
              _tmpZone = new Zone(_tmpZoneId,_tmpZoneName);
            }  else  {
              _tmpZone = null;
            }
            // Adds the mapped row to the result; rows are neither skipped nor merged, so
            // duplicates in the table appear as duplicates here.
            _item = new Address(_tmpId,_tmpZone,_tmpNickname,_tmpLat,_tmpLng,_tmpType,_tmpBuilding,_tmpStreet,_tmpFloor,_tmpOfficeName,_tmpApartment,_tmpCompound,_tmpHouse,_tmpInstruction,_tmpLocationDetails,_tmpLocationName,_tmpZoneNumber);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Reports that this DAO needs no type converters: every column is bound and read directly as a
   * long, a double or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
