/*
 * Stores and reads the device's saved user location in a single SQLite table, `UserLocation`, and
 * maps each row to a `UserLocation` object with an optional embedded `Address` and, inside it, an
 * optional `Zone`. Writes go through prepared statements built once in the constructor: an insert
 * that replaces conflicting rows, an update matched on `locationId`, and a delete of every row.
 * Each write runs inside a database transaction through Room's coroutine helper. Reads select at
 * most one row, either once as a suspend call or as `LiveData` that re-queries whenever the table
 * changes.
 */
package com.midarex.foodak2020.repository.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.midarex.foodak2020.models.address.Address;
import com.midarex.foodak2020.models.address.Zone;
import com.midarex.foodak2020.models.user.UserLocation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Turns the nested object into 25 flat columns and back, with one column order for writes and
 * another for reads. Anyone adding a field must change the SQL text, the bind indexes and the
 * cursor indexes together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserLocationDao_Impl implements UserLocationDao {
  // Database that every statement and query here runs against. All adapters below are built from
  // it, so it must be set before they are created.
  private final RoomDatabase __db;

  // Prepared `INSERT OR REPLACE` used by `insert`. It binds all 25 parameters from one
  // `UserLocation` each time it runs.
  private final EntityInsertionAdapter<UserLocation> __insertionAdapterOfUserLocation;

  // Prepared `UPDATE OR REPLACE` used by `update`. It binds the same 25 values as the insert, plus
  // the row's `locationId` as a 26th parameter for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<UserLocation> __updateAdapterOfUserLocation;

  // Reusable compiled `DELETE FROM UserLocation` statement. `deleteAll` must acquire it and
  // release it around each use so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the three statement holders from the given database. No SQL runs here; each query text
  // is compiled only when its adapter first needs it.
  public UserLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserLocation = new EntityInsertionAdapter<UserLocation>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions follow this column list. 1–7 are the location's own fields, 8–23 are
        // the embedded address fields, and 24–25 are the zone inside the address. A row that
        // conflicts with an existing unique key replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `UserLocation` (`locationId`,`name`,`latitude`,`longitude`,`deviceLat`,`deviceLng`,`locationZoneId`,`id`,`nickname`,`lat`,`lng`,`type`,`building`,`street`,`floor`,`officeName`,`apartment`,`compound`,`house`,`instruction`,`locationDetails`,`locationName`,`zoneNumber`,`zoneId`,`zoneName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserLocation value) {
        // `locationId` is read as a primitive and always bound, so it is never NULL in the table.
        stmt.bindLong(1, value.getLocationId());
        // Each nullable wrapper field binds SQL NULL when absent. Otherwise it binds by type: text
        // for strings, double for coordinates and long for ids. This keeps every one of the 25
        // positions set on each call.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getDeviceLat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getDeviceLat());
        }
        if (value.getDeviceLng() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getDeviceLng());
        }
        if (value.getLocationZoneId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLocationZoneId());
        }
        // The address is stored inline in the same row rather than in another table. Whether it
        // exists decides how positions 8–25 are filled.
        final Address _tmpAddress = value.getAddress();
        if (_tmpAddress != null) {
          // The address id is a primitive, so a present address always writes a number at position
          // 8, even when every other address field is null.
          stmt.bindLong(8, _tmpAddress.getId());
          if (_tmpAddress.getNickname() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpAddress.getNickname());
          }
          if (_tmpAddress.getLat() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindDouble(10, _tmpAddress.getLat());
          }
          if (_tmpAddress.getLng() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindDouble(11, _tmpAddress.getLng());
          }
          if (_tmpAddress.getType() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpAddress.getType());
          }
          if (_tmpAddress.getBuilding() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpAddress.getBuilding());
          }
          if (_tmpAddress.getStreet() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpAddress.getStreet());
          }
          if (_tmpAddress.getFloor() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpAddress.getFloor());
          }
          if (_tmpAddress.getOfficeName() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpAddress.getOfficeName());
          }
          if (_tmpAddress.getApartment() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpAddress.getApartment());
          }
          if (_tmpAddress.getCompound() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpAddress.getCompound());
          }
          if (_tmpAddress.getHouse() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpAddress.getHouse());
          }
          if (_tmpAddress.getInstruction() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpAddress.getInstruction());
          }
          if (_tmpAddress.getLocationDetails() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpAddress.getLocationDetails());
          }
          if (_tmpAddress.getLocationName() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpAddress.getLocationName());
          }
          if (_tmpAddress.getZoneNumber() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpAddress.getZoneNumber());
          }
          // Zone nests one level deeper inside the address, taking positions 24 (id) and 25
          // (name).
          final Zone _tmpZone = _tmpAddress.getZone();
          if (_tmpZone != null) {
            stmt.bindLong(24, _tmpZone.getZoneId());
            if (_tmpZone.getZoneName() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpZone.getZoneName());
            }
          } else {
            // With no zone, both zone columns are written as NULL. The read side then rebuilds a
            // null `Zone` when it finds both NULL.
            stmt.bindNull(24);
            stmt.bindNull(25);
          }
        } else {
          // A missing address nulls all 18 embedded positions, 8 to 25. The compiled statement is
          // reused between calls, so leaving any position unbound here could carry over a value
          // bound for an earlier object.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
      }
    };
    this.__updateAdapterOfUserLocation = new EntityDeletionOrUpdateAdapter<UserLocation>(__db) {
      @Override
      public String createQuery() {
        // Same 25 SET columns in the same order as the insert, then a 26th parameter for `WHERE
        // locationId = ?`. If the update hits a uniqueness conflict, the conflicting row is
        // replaced.
        return "UPDATE OR REPLACE `UserLocation` SET `locationId` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`deviceLat` = ?,`deviceLng` = ?,`locationZoneId` = ?,`id` = ?,`nickname` = ?,`lat` = ?,`lng` = ?,`type` = ?,`building` = ?,`street` = ?,`floor` = ?,`officeName` = ?,`apartment` = ?,`compound` = ?,`house` = ?,`instruction` = ?,`locationDetails` = ?,`locationName` = ?,`zoneNumber` = ?,`zoneId` = ?,`zoneName` = ? WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserLocation value) {
        // Positions 1–25 are bound exactly as in the insertion adapter. Any change to one binder
        // has to be mirrored in the other.
        stmt.bindLong(1, value.getLocationId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getDeviceLat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getDeviceLat());
        }
        if (value.getDeviceLng() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getDeviceLng());
        }
        if (value.getLocationZoneId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLocationZoneId());
        }
        final Address _tmpAddress = value.getAddress();
        if (_tmpAddress != null) {
          stmt.bindLong(8, _tmpAddress.getId());
          if (_tmpAddress.getNickname() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpAddress.getNickname());
          }
          if (_tmpAddress.getLat() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindDouble(10, _tmpAddress.getLat());
          }
          if (_tmpAddress.getLng() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindDouble(11, _tmpAddress.getLng());
          }
          if (_tmpAddress.getType() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpAddress.getType());
          }
          if (_tmpAddress.getBuilding() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpAddress.getBuilding());
          }
          if (_tmpAddress.getStreet() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpAddress.getStreet());
          }
          if (_tmpAddress.getFloor() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpAddress.getFloor());
          }
          if (_tmpAddress.getOfficeName() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpAddress.getOfficeName());
          }
          if (_tmpAddress.getApartment() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpAddress.getApartment());
          }
          if (_tmpAddress.getCompound() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpAddress.getCompound());
          }
          if (_tmpAddress.getHouse() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpAddress.getHouse());
          }
          if (_tmpAddress.getInstruction() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpAddress.getInstruction());
          }
          if (_tmpAddress.getLocationDetails() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpAddress.getLocationDetails());
          }
          if (_tmpAddress.getLocationName() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpAddress.getLocationName());
          }
          if (_tmpAddress.getZoneNumber() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpAddress.getZoneNumber());
          }
          final Zone _tmpZone = _tmpAddress.getZone();
          if (_tmpZone != null) {
            stmt.bindLong(24, _tmpZone.getZoneId());
            if (_tmpZone.getZoneName() == null) {
              stmt.bindNull(25);
            } else {
              stmt.bindString(25, _tmpZone.getZoneName());
            }
          } else {
            stmt.bindNull(24);
            stmt.bindNull(25);
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
        }
        // The WHERE parameter is the same `locationId` bound at position 1. The update therefore
        // touches only the row that already has this id and never moves a row to a new id.
        stmt.bindLong(26, value.getLocationId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserLocation";
        return _query;
      }
    };
  }

  // Suspend-style insert: Room runs the callable off the caller's thread and resumes
  // `continuation` with `Unit` when the write commits. The `true` argument marks the call as a
  // transactional write.
  @Override
  public Object insert(final UserLocation userLocation,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new java.util.concurrent.Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert is wrapped in an explicit transaction, so a failure while binding or
        // executing leaves the table unchanged.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserLocation.insert(userLocation);
          // Marking success before `endTransaction` is what commits. If an exception skips this
          // line, the `finally` ends the transaction and it rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Updates the row whose `locationId` matches the given object. The affected-row count from
  // `handle` is discarded, so when no row matches, nothing changes and no error is raised.
  @Override
  public Object update(final UserLocation userLocation,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new java.util.concurrent.Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfUserLocation.handle(userLocation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Clears the table in one statement inside a transaction. Afterwards `get` returns null and any
  // `getLiveData` observers receive null.
  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new java.util.concurrent.Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction begins and returned in the
        // `finally` only after the transaction ends. This way it is released even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Suspends until the first row of the table is read, or yields null when the table is empty.
  // `LIMIT 1` means that if several rows exist, only whichever row SQLite returns first is used.
  @Override
  public Object get(Continuation<? super UserLocation> continuation) {
    // Read order differs from write order. Cursor columns 0–17 are the address and zone (bind
    // positions 8–25), and 18–24 are the location's own fields (bind positions 1–7). For example,
    // `locationId`, bound at position 1, is read back from column 18.
    final String _sql = "SELECT `id`, `nickname`, `lat`, `lng`, `type`, `building`, `street`, `floor`, `officeName`, `apartment`, `compound`, `house`, `instruction`, `locationDetails`, `locationName`, `zoneNumber`, `zoneId`, `zoneName`, `UserLocation`.`locationId` AS `locationId`, `UserLocation`.`name` AS `name`, `UserLocation`.`latitude` AS `latitude`, `UserLocation`.`longitude` AS `longitude`, `UserLocation`.`deviceLat` AS `deviceLat`, `UserLocation`.`deviceLng` AS `deviceLng`, `UserLocation`.`locationZoneId` AS `locationZoneId` FROM UserLocation LIMIT 1";
    // The query takes no arguments, hence zero bind slots. The pooled statement is returned in the
    // `finally` below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room abort the running SQLite query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // `false` means this read does not need a transaction. The cancellation signal is passed along
    // so cancelling the coroutine reaches the cursor query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new java.util.concurrent.Callable<UserLocation>() {
      @Override
      public UserLocation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserLocation _result;
          // An empty table makes `moveToFirst` fail, and the method returns null rather than
          // throwing.
          if(_cursor.moveToFirst()) {
            final Address _tmpAddress;
            // The address is rebuilt only if at least one of columns 0–17 is non-NULL. A row
            // written with a null address, where all 18 were bound NULL, reads back with a null
            // `Address`.
            if (!(_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11) && _cursor.isNull(12) && _cursor.isNull(13) && _cursor.isNull(14) && _cursor.isNull(15) && _cursor.isNull(16) && _cursor.isNull(17))) {
              final long _tmpId;
              // The id column is read as a primitive long, without a NULL check.
              _tmpId = _cursor.getLong(0);
              final String _tmpNickname;
              if (_cursor.isNull(1)) {
                _tmpNickname = null;
              } else {
                _tmpNickname = _cursor.getString(1);
              }
              final Double _tmpLat;
              if (_cursor.isNull(2)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(2);
              }
              final Double _tmpLng;
              if (_cursor.isNull(3)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(3);
              }
              final String _tmpType;
              if (_cursor.isNull(4)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(4);
              }
              final String _tmpBuilding;
              if (_cursor.isNull(5)) {
                _tmpBuilding = null;
              } else {
                _tmpBuilding = _cursor.getString(5);
              }
              final String _tmpStreet;
              if (_cursor.isNull(6)) {
                _tmpStreet = null;
              } else {
                _tmpStreet = _cursor.getString(6);
              }
              final String _tmpFloor;
              if (_cursor.isNull(7)) {
                _tmpFloor = null;
              } else {
                _tmpFloor = _cursor.getString(7);
              }
              final String _tmpOfficeName;
              if (_cursor.isNull(8)) {
                _tmpOfficeName = null;
              } else {
                _tmpOfficeName = _cursor.getString(8);
              }
              final String _tmpApartment;
              if (_cursor.isNull(9)) {
                _tmpApartment = null;
              } else {
                _tmpApartment = _cursor.getString(9);
              }
              final String _tmpCompound;
              if (_cursor.isNull(10)) {
                _tmpCompound = null;
              } else {
                _tmpCompound = _cursor.getString(10);
              }
              final String _tmpHouse;
              if (_cursor.isNull(11)) {
                _tmpHouse = null;
              } else {
                _tmpHouse = _cursor.getString(11);
              }
              final String _tmpInstruction;
              if (_cursor.isNull(12)) {
                _tmpInstruction = null;
              } else {
                _tmpInstruction = _cursor.getString(12);
              }
              final String _tmpLocationDetails;
              if (_cursor.isNull(13)) {
                _tmpLocationDetails = null;
              } else {
                _tmpLocationDetails = _cursor.getString(13);
              }
              final String _tmpLocationName;
              if (_cursor.isNull(14)) {
                _tmpLocationName = null;
              } else {
                _tmpLocationName = _cursor.getString(14);
              }
              final String _tmpZoneNumber;
              if (_cursor.isNull(15)) {
                _tmpZoneNumber = null;
              } else {
                _tmpZoneNumber = _cursor.getString(15);
              }
              final Zone _tmpZone;
              // The zone is null only when both its id (16) and name (17) are NULL, which is the
              // pattern the binder writes for a missing zone.
              if (_cursor.isNull(16) && _cursor.isNull(17)) {
                _tmpZone = null;
              } else {
                final long _tmpZoneId;
                // Once the zone is judged present, its id is read as a primitive from column 16.
                _tmpZoneId = _cursor.getLong(16);
                final String _tmpZoneName;
                if (_cursor.isNull(17)) {
                  _tmpZoneName = null;
                } else {
                  _tmpZoneName = _cursor.getString(17);
                }
                _tmpZone = new Zone(_tmpZoneId,_tmpZoneName);
              }
              // Constructor argument order differs from column order. The zone comes second, right
              // after the id, and the remaining fields follow in cursor order from column 1 to 15.
              _tmpAddress = new Address(_tmpId,_tmpZone,_tmpNickname,_tmpLat,_tmpLng,_tmpType,_tmpBuilding,_tmpStreet,_tmpFloor,_tmpOfficeName,_tmpApartment,_tmpCompound,_tmpHouse,_tmpInstruction,_tmpLocationDetails,_tmpLocationName,_tmpZoneNumber);
            } else {
              _tmpAddress = null;
            }
            final long _tmpLocationId;
            // The location's own fields begin at column 18, after the 18 address columns.
            _tmpLocationId = _cursor.getLong(18);
            final String _tmpName;
            if (_cursor.isNull(19)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(19);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(20)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(20);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(21)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(21);
            }
            final Double _tmpDeviceLat;
            if (_cursor.isNull(22)) {
              _tmpDeviceLat = null;
            } else {
              _tmpDeviceLat = _cursor.getDouble(22);
            }
            final Double _tmpDeviceLng;
            if (_cursor.isNull(23)) {
              _tmpDeviceLng = null;
            } else {
              _tmpDeviceLng = _cursor.getDouble(23);
            }
            final Long _tmpLocationZoneId;
            if (_cursor.isNull(24)) {
              _tmpLocationZoneId = null;
            } else {
              _tmpLocationZoneId = _cursor.getLong(24);
            }
            // The address may be null here. The location's other fields come from columns 18–24
            // regardless of whether an address was found.
            _result = new UserLocation(_tmpLocationId,_tmpName,_tmpLatitude,_tmpLongitude,_tmpDeviceLat,_tmpDeviceLng,_tmpLocationZoneId,_tmpAddress);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled statement released on every path, including
          // exceptions, because this statement serves a single read.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns observable data for the first row. Room runs the callable on a background thread when
  // the `LiveData` becomes active and again after each committed change to `UserLocation`. The
  // emitted value is null while the table is empty.
  @Override
  public LiveData<UserLocation> getLiveData() {
    final String _sql = "SELECT `id`, `nickname`, `lat`, `lng`, `type`, `building`, `street`, `floor`, `officeName`, `apartment`, `compound`, `house`, `instruction`, `locationDetails`, `locationName`, `zoneNumber`, `zoneId`, `zoneName`, `UserLocation`.`locationId` AS `locationId`, `UserLocation`.`name` AS `name`, `UserLocation`.`latitude` AS `latitude`, `UserLocation`.`longitude` AS `longitude`, `UserLocation`.`deviceLat` AS `deviceLat`, `UserLocation`.`deviceLng` AS `deviceLng`, `UserLocation`.`locationZoneId` AS `locationZoneId` FROM UserLocation LIMIT 1";
    // Unlike `get`, this statement is kept for the life of the `LiveData`, because the callable
    // below runs again on every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells Room's invalidation tracker which table to watch. Any insert, update or
    // delete through this class triggers a fresh query. `false` means the query is not run inside
    // a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"UserLocation"}, false, new Callable<UserLocation>() {
      @Override
      public UserLocation call() throws Exception {
        // The same query and mapping as `get`, repeated on each refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserLocation _result;
          // An empty table, for example after `deleteAll`, makes this refresh emit null.
          if(_cursor.moveToFirst()) {
            final Address _tmpAddress;
            // The address is null only when all 18 embedded columns are NULL, the same rule as in
            // `get`.
            if (!(_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11) && _cursor.isNull(12) && _cursor.isNull(13) && _cursor.isNull(14) && _cursor.isNull(15) && _cursor.isNull(16) && _cursor.isNull(17))) {
              final long _tmpId;
              _tmpId = _cursor.getLong(0);
              final String _tmpNickname;
              if (_cursor.isNull(1)) {
                _tmpNickname = null;
              } else {
                _tmpNickname = _cursor.getString(1);
              }
              final Double _tmpLat;
              if (_cursor.isNull(2)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(2);
              }
              final Double _tmpLng;
              if (_cursor.isNull(3)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(3);
              }
              final String _tmpType;
              if (_cursor.isNull(4)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(4);
              }
              final String _tmpBuilding;
              if (_cursor.isNull(5)) {
                _tmpBuilding = null;
              } else {
                _tmpBuilding = _cursor.getString(5);
              }
              final String _tmpStreet;
              if (_cursor.isNull(6)) {
                _tmpStreet = null;
              } else {
                _tmpStreet = _cursor.getString(6);
              }
              final String _tmpFloor;
              if (_cursor.isNull(7)) {
                _tmpFloor = null;
              } else {
                _tmpFloor = _cursor.getString(7);
              }
              final String _tmpOfficeName;
              if (_cursor.isNull(8)) {
                _tmpOfficeName = null;
              } else {
                _tmpOfficeName = _cursor.getString(8);
              }
              final String _tmpApartment;
              if (_cursor.isNull(9)) {
                _tmpApartment = null;
              } else {
                _tmpApartment = _cursor.getString(9);
              }
              final String _tmpCompound;
              if (_cursor.isNull(10)) {
                _tmpCompound = null;
              } else {
                _tmpCompound = _cursor.getString(10);
              }
              final String _tmpHouse;
              if (_cursor.isNull(11)) {
                _tmpHouse = null;
              } else {
                _tmpHouse = _cursor.getString(11);
              }
              final String _tmpInstruction;
              if (_cursor.isNull(12)) {
                _tmpInstruction = null;
              } else {
                _tmpInstruction = _cursor.getString(12);
              }
              final String _tmpLocationDetails;
              if (_cursor.isNull(13)) {
                _tmpLocationDetails = null;
              } else {
                _tmpLocationDetails = _cursor.getString(13);
              }
              final String _tmpLocationName;
              if (_cursor.isNull(14)) {
                _tmpLocationName = null;
              } else {
                _tmpLocationName = _cursor.getString(14);
              }
              final String _tmpZoneNumber;
              if (_cursor.isNull(15)) {
                _tmpZoneNumber = null;
              } else {
                _tmpZoneNumber = _cursor.getString(15);
              }
              final Zone _tmpZone;
              // Both zone columns being NULL yields a null `Zone`, which mirrors how the binders
              // write a missing zone.
              if (_cursor.isNull(16) && _cursor.isNull(17)) {
                _tmpZone = null;
              } else {
                final long _tmpZoneId;
                _tmpZoneId = _cursor.getLong(16);
                final String _tmpZoneName;
                if (_cursor.isNull(17)) {
                  _tmpZoneName = null;
                } else {
                  _tmpZoneName = _cursor.getString(17);
                }
                _tmpZone = new Zone(_tmpZoneId,_tmpZoneName);
              }
              // Same constructor argument order as in `get`, with the zone passed second.
              _tmpAddress = new Address(_tmpId,_tmpZone,_tmpNickname,_tmpLat,_tmpLng,_tmpType,_tmpBuilding,_tmpStreet,_tmpFloor,_tmpOfficeName,_tmpApartment,_tmpCompound,_tmpHouse,_tmpInstruction,_tmpLocationDetails,_tmpLocationName,_tmpZoneNumber);
            } else {
              _tmpAddress = null;
            }
            final long _tmpLocationId;
            // Location fields are again read from columns 18–24.
            _tmpLocationId = _cursor.getLong(18);
            final String _tmpName;
            if (_cursor.isNull(19)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(19);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(20)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(20);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(21)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(21);
            }
            final Double _tmpDeviceLat;
            if (_cursor.isNull(22)) {
              _tmpDeviceLat = null;
            } else {
              _tmpDeviceLat = _cursor.getDouble(22);
            }
            final Double _tmpDeviceLng;
            if (_cursor.isNull(23)) {
              _tmpDeviceLng = null;
            } else {
              _tmpDeviceLng = _cursor.getDouble(23);
            }
            final Long _tmpLocationZoneId;
            if (_cursor.isNull(24)) {
              _tmpLocationZoneId = null;
            } else {
              _tmpLocationZoneId = _cursor.getLong(24);
            }
            // The mapped object or null becomes the next value observers receive.
            _result = new UserLocation(_tmpLocationId,_tmpName,_tmpLatitude,_tmpLongitude,_tmpDeviceLat,_tmpDeviceLng,_tmpLocationZoneId,_tmpAddress);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay usable for the next refresh.
          _cursor.close();
        }
      }

      // The pooled statement is returned when the callable itself is garbage-collected, since
      // there is no single final query after which it could be released.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed, because every column maps directly to a string, a double or a
  // long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
