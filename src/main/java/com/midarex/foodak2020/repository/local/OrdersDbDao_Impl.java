/*
 * Stores and reads a single OrdersDb row through Room, holding its Orders as JSON text in the
 * orders column. The insert replaces any row with the same id, and deleteAll empties the table.
 * One read suspends until it returns; the other gives LiveData that re-queries when the table
 * changes. Both reads fetch only the row with id 0. One OrdersConverter turns Orders into JSON on
 * write and parses the JSON back on read.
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

import com.midarex.foodak2020.models.order.Orders;
import com.midarex.foodak2020.models.order.OrdersConverter;
import com.midarex.foodak2020.models.order.OrdersDb;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class OrdersDbDao_Impl implements OrdersDbDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<OrdersDb> __insertionAdapterOfOrdersDb;

  /**
   * A single instance serves the insert binding and both read paths, so each read parses text
   * produced by this converter's dataToJson.
   */
  private final OrdersConverter ordersConverter = new OrdersConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public OrdersDbDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfOrdersDb = new EntityInsertionAdapter<OrdersDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing id overwrite that row instead of failing;
        // inserting id 0 twice leaves one row holding the second orders value.
        return "INSERT OR REPLACE INTO `OrdersDb` (`id`,`orders`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrdersDb value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = ordersConverter.dataToJson(value.getOrders());
        // A null JSON result is bound as SQL NULL, because bindString is not given null.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OrdersDb";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final OrdersDb ordersDb, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert runs in an explicit transaction: if insert throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the write back.
        db.beginTransaction();
        try {
          __insertionAdapterOfOrdersDb.insert(ordersDb);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction begins and released in finally
        // after endTransaction, so it returns for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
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

  @Override
  public Object get(Continuation<? super OrdersDb> continuation) {
    // Reads only the row with id 0; a missing row yields null rather than an exception.
    final String _sql = "SELECT * FROM OrdersDb WHERE id = 0";
    // The id is written into the SQL, so the query has zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(db, false, new Callable<OrdersDb>() {
      @Override
      public OrdersDb call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "orders");
          final OrdersDb _result;
          // When no row has id 0, moveToFirst returns false and the result is null.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Orders _tmpOrders;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfOrders);
            // A NULL orders column reaches jsonToData as a null string, and what the converter
            // returns is passed to OrdersDb as it stands.
            _tmpOrders = ordersConverter.jsonToData(_tmp);
            _result = new OrdersDb(_tmpId,_tmpOrders);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing the query in finally lets it be reused once the read is done, whether it
          // returned a row or threw.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<OrdersDb> getLiveData() {
    final String _sql = "SELECT * FROM OrdersDb WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing the OrdersDb table makes the LiveData query again after a change to any row, not
    // only id 0. The false flag runs the query outside a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"OrdersDb"}, false, new Callable<OrdersDb>() {
      @Override
      public OrdersDb call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOrders = CursorUtil.getColumnIndexOrThrow(_cursor, "orders");
          final OrdersDb _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Orders _tmpOrders;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfOrders);
            _tmpOrders = ordersConverter.jsonToData(_tmp);
            _result = new OrdersDb(_tmpId,_tmpOrders);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement is kept for later re-queries, since this
          // callable runs again after each table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
