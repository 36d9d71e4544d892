/*
 * Stores one shopping cart in the SQLite table Cart and reads it back. The nested CartOrder is
 * flattened into twenty-five columns, and its voucher, cashback, order type, payment method, dates
 * and item list become text through converter objects. The constructor builds three statements on
 * the shared RoomDatabase: an insert-or-replace adapter and an update-or-replace adapter that bind
 * a Cart in the same column order, and a shared DELETE. insert, update and deleteAll each run one
 * statement in its own transaction through CoroutinesRoom. get and getLiveData run the same
 * single-row SELECT and rebuild a Cart with the converters' reverse methods. Writers bind id,
 * voucher and cashback first, while the SELECT lists the order columns first and those three last,
 * so column positions must be kept in step on both sides.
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

import com.midarex.foodak2020.models.base.DateTypeConverter;
import com.midarex.foodak2020.models.brand.Cashback;
import com.midarex.foodak2020.models.cart.Cart;
import com.midarex.foodak2020.models.cart.CartOrder;
import com.midarex.foodak2020.models.cart.CartOrderType;
import com.midarex.foodak2020.models.cart.CashbackConverter;
import com.midarex.foodak2020.models.cart.OrderItem;
import com.midarex.foodak2020.models.cart.OrderItemConverter;
import com.midarex.foodak2020.models.cart.OrderTypeConverter;
import com.midarex.foodak2020.models.cart.PaymentMethod;
import com.midarex.foodak2020.models.cart.PaymentMethodConverter;
import com.midarex.foodak2020.models.cart.VoucherConverter;
import com.midarex.foodak2020.models.voucher.Voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.joda.time.DateTime;

/**
 * Each instance owns its statement objects and converter objects, and all of them are tied to the
 * one RoomDatabase passed to the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CartDao_Impl implements CartDao {
  // Database that every statement and query runs against; it also supplies the transaction calls
  // and the invalidation tracker that getLiveData depends on.
  private final RoomDatabase __db;

  // Insert-or-replace writer: a Cart whose id is already stored replaces that row instead of
  // failing on the key conflict.
  private final EntityInsertionAdapter<Cart> __insertionAdapterOfCart;

  // Update writer keyed on id; update uses it and ignores the count of changed rows it reports.
  private final EntityDeletionOrUpdateAdapter<Cart> __updateAdapterOfCart;

  // Reusable parameterless DELETE; each use must pair acquire with release so the shared statement
  // goes back to the database.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The converters are created here rather than supplied by the database, which is why
  // getRequiredConverters returns an empty list; both writers and both readers share these same
  // instances.
  private final VoucherConverter __voucherConverter = new VoucherConverter();

  private final CashbackConverter __cashbackConverter = new CashbackConverter();

  private final OrderTypeConverter __orderTypeConverter = new OrderTypeConverter();

  private final PaymentMethodConverter __paymentMethodConverter = new PaymentMethodConverter();

  // One converter serves three DateTime columns, scheduledAt, pickupTime and deliveryTime, in both
  // directions.
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  // The whole item list is stored as one text column and rebuilt as an ArrayList of OrderItem on
  // read.
  private final OrderItemConverter __orderItemConverter = new OrderItemConverter();

  // Only builds statement objects; no SQL runs until one of the DAO methods is called.
  public CartDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCart = new EntityInsertionAdapter<Cart>(__db) {
      @Override
      public String createQuery() {
        // Twenty-eight placeholders, numbered 1 to 28 in the order of this column list; bind must
        // fill each one by that same number.
        return "INSERT OR REPLACE INTO `Cart` (`id`,`voucher`,`cashback`,`brand`,`branch`,`address`,`orderId`,`type`,`paymentMethodType`,`specialInstructions`,`driverInstructions`,`restaurantInstructions`,`price`,`deliveryFees`,`discountValue`,`totalPrice`,`scheduledAt`,`pickupTime`,`deliveryTime`,`orderInstruction`,`ipAddress`,`cardId`,`promoCodeId`,`storyId`,`deductFromWallet`,`remainingVoucherAmount`,`voucherId`,`items`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cart value) {
        // id is a primitive long and is always bound. Positions 2 and 3 get the voucher and
        // cashback text, or NULL when the converter returns null.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = __voucherConverter.objectToJson(value.getVoucher());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __cashbackConverter.objectToJson(value.getCashback());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // An existing order fills positions 4 to 28; a missing order takes the else branch, which
        // binds NULL to all twenty-five so the row reads back with no order.
        final CartOrder _tmpCartOrder = value.getCartOrder();
        if (_tmpCartOrder != null) {
          // brand and branch are primitives, so an existing order never stores NULL here. On read
          // an order counts as absent only when all of its columns are NULL, so such a row always
          // comes back with an order.
          stmt.bindLong(4, _tmpCartOrder.getBrand());
          stmt.bindLong(5, _tmpCartOrder.getBranch());
          if (_tmpCartOrder.getAddress() == null) {
            stmt.bindNull(6);
          } else {
            // address and orderId are nullable Longs; a null maps to SQL NULL, never to 0.
            stmt.bindLong(6, _tmpCartOrder.getAddress());
          }
          if (_tmpCartOrder.getOrderId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmpCartOrder.getOrderId());
          }
          final String _tmp_2;
          // A null result from either enum converter becomes SQL NULL rather than an empty string.
          _tmp_2 = __orderTypeConverter.typeToString(_tmpCartOrder.getType());
          if (_tmp_2 == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmp_2);
          }
          final String _tmp_3;
          _tmp_3 = __paymentMethodConverter.typeToString(_tmpCartOrder.getPaymentMethodType());
          if (_tmp_3 == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmp_3);
          }
          if (_tmpCartOrder.getSpecialInstructions() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCartOrder.getSpecialInstructions());
          }
          if (_tmpCartOrder.getDriverInstructions() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCartOrder.getDriverInstructions());
          }
          if (_tmpCartOrder.getRestaurantInstructions() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpCartOrder.getRestaurantInstructions());
          }
          // The four amounts are primitive doubles bound as REAL, so a stored order always has
          // numbers here, possibly 0.0.
          stmt.bindDouble(13, _tmpCartOrder.getPrice());
          stmt.bindDouble(14, _tmpCartOrder.getDeliveryFees());
          stmt.bindDouble(15, _tmpCartOrder.getDiscountValue());
          stmt.bindDouble(16, _tmpCartOrder.getTotalPrice());
          final String _tmp_4;
          // Each date goes through the shared converter to text; a null text result is stored as
          // NULL.
          _tmp_4 = __dateTypeConverter.dateToString(_tmpCartOrder.getScheduledAt());
          if (_tmp_4 == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmp_4);
          }
          final String _tmp_5;
          _tmp_5 = __dateTypeConverter.dateToString(_tmpCartOrder.getPickupTime());
          if (_tmp_5 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = __dateTypeConverter.dateToString(_tmpCartOrder.getDeliveryTime());
          if (_tmp_6 == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmp_6);
          }
          if (_tmpCartOrder.getOrderInstruction() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpCartOrder.getOrderInstruction());
          }
          if (_tmpCartOrder.getIpAddress() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpCartOrder.getIpAddress());
          }
          // cardId and storyId are bound as integers, while promoCodeId is bound as text; the
          // readers use the matching getter for each position.
          if (_tmpCartOrder.getCardId() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmpCartOrder.getCardId());
          }
          if (_tmpCartOrder.getPromoCodeId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpCartOrder.getPromoCodeId());
          }
          if (_tmpCartOrder.getStoryId() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindLong(24, _tmpCartOrder.getStoryId());
          }
          // The nullable Boolean is stored as an integer: true gives 1, false gives 0 and null
          // gives NULL, so all three states survive the round trip.
          final Integer _tmp_7;
          if (_tmpCartOrder.getDeductFromWallet() == null) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _tmpCartOrder.getDeductFromWallet() ? 1 : 0;
          }
          if (_tmp_7 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindLong(25, _tmp_7);
          }
          // A null remaining voucher amount stays NULL; 0.0 is a different, stored value.
          if (_tmpCartOrder.getRemainingVoucherAmount() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindDouble(26, _tmpCartOrder.getRemainingVoucherAmount());
          }
          if (_tmpCartOrder.getVoucherId() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindLong(27, _tmpCartOrder.getVoucherId());
          }
          final String _tmp_8;
          // The item list goes in last at position 28, after every scalar field.
          _tmp_8 = __orderItemConverter.listToJson(_tmpCartOrder.getItems());
          if (_tmp_8 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_8);
          }
        } else {
          // All twenty-five order columns are cleared. Together with the all-NULL check in the
          // readers, this maps a missing order to NULL columns and back to null.
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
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
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
        }
      }
    };
    // Binds the same twenty-eight values as the insert adapter and adds the id again at position
    // 29 for the WHERE clause. When a column changes, the two bind methods must change together.
    this.__updateAdapterOfCart = new EntityDeletionOrUpdateAdapter<Cart>(__db) {
      @Override
      public String createQuery() {
        // id is set to the same value that the WHERE clause matches, so the row keeps its key. A
        // Cart whose id is not stored changes nothing, and no row is inserted.
        return "UPDATE OR REPLACE `Cart` SET `id` = ?,`voucher` = ?,`cashback` = ?,`brand` = ?,`branch` = ?,`address` = ?,`orderId` = ?,`type` = ?,`paymentMethodType` = ?,`specialInstructions` = ?,`driverInstructions` = ?,`restaurantInstructions` = ?,`price` = ?,`deliveryFees` = ?,`discountValue` = ?,`totalPrice` = ?,`scheduledAt` = ?,`pickupTime` = ?,`deliveryTime` = ?,`orderInstruction` = ?,`ipAddress` = ?,`cardId` = ?,`promoCodeId` = ?,`storyId` = ?,`deductFromWallet` = ?,`remainingVoucherAmount` = ?,`voucherId` = ?,`items` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cart value) {
        // Positions 1 to 28 mirror the insert adapter's binding exactly, including the all-NULL
        // branch for a missing order.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = __voucherConverter.objectToJson(value.getVoucher());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __cashbackConverter.objectToJson(value.getCashback());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final CartOrder _tmpCartOrder = value.getCartOrder();
        if (_tmpCartOrder != null) {
          stmt.bindLong(4, _tmpCartOrder.getBrand());
          stmt.bindLong(5, _tmpCartOrder.getBranch());
          if (_tmpCartOrder.getAddress() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindLong(6, _tmpCartOrder.getAddress());
          }
          if (_tmpCartOrder.getOrderId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmpCartOrder.getOrderId());
          }
          final String _tmp_2;
          _tmp_2 = __orderTypeConverter.typeToString(_tmpCartOrder.getType());
          if (_tmp_2 == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmp_2);
          }
          final String _tmp_3;
          _tmp_3 = __paymentMethodConverter.typeToString(_tmpCartOrder.getPaymentMethodType());
          if (_tmp_3 == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmp_3);
          }
          if (_tmpCartOrder.getSpecialInstructions() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCartOrder.getSpecialInstructions());
          }
          if (_tmpCartOrder.getDriverInstructions() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCartOrder.getDriverInstructions());
          }
          if (_tmpCartOrder.getRestaurantInstructions() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpCartOrder.getRestaurantInstructions());
          }
          stmt.bindDouble(13, _tmpCartOrder.getPrice());
          stmt.bindDouble(14, _tmpCartOrder.getDeliveryFees());
          stmt.bindDouble(15, _tmpCartOrder.getDiscountValue());
          stmt.bindDouble(16, _tmpCartOrder.getTotalPrice());
          final String _tmp_4;
          _tmp_4 = __dateTypeConverter.dateToString(_tmpCartOrder.getScheduledAt());
          if (_tmp_4 == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmp_4);
          }
          final String _tmp_5;
          _tmp_5 = __dateTypeConverter.dateToString(_tmpCartOrder.getPickupTime());
          if (_tmp_5 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = __dateTypeConverter.dateToString(_tmpCartOrder.getDeliveryTime());
          if (_tmp_6 == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmp_6);
          }
          if (_tmpCartOrder.getOrderInstruction() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpCartOrder.getOrderInstruction());
          }
          if (_tmpCartOrder.getIpAddress() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpCartOrder.getIpAddress());
          }
          if (_tmpCartOrder.getCardId() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmpCartOrder.getCardId());
          }
          if (_tmpCartOrder.getPromoCodeId() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpCartOrder.getPromoCodeId());
          }
          if (_tmpCartOrder.getStoryId() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindLong(24, _tmpCartOrder.getStoryId());
          }
          final Integer _tmp_7;
          if (_tmpCartOrder.getDeductFromWallet() == null) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _tmpCartOrder.getDeductFromWallet() ? 1 : 0;
          }
          if (_tmp_7 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindLong(25, _tmp_7);
          }
          if (_tmpCartOrder.getRemainingVoucherAmount() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindDouble(26, _tmpCartOrder.getRemainingVoucherAmount());
          }
          if (_tmpCartOrder.getVoucherId() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindLong(27, _tmpCartOrder.getVoucherId());
          }
          final String _tmp_8;
          _tmp_8 = __orderItemConverter.listToJson(_tmpCartOrder.getItems());
          if (_tmp_8 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_8);
          }
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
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
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
        }
        // Position 29 feeds WHERE id; because it repeats the value at position 1, the matching row
        // is updated in place.
        stmt.bindLong(29, value.getId());
      }
    };
    // Parameterless DELETE that clears every stored cart row at once.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Cart";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final Cart item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful must come after the write and before endTransaction. If the
        // insert throws, finally ends the transaction without it, and the write rolls back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCart.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final Cart item, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfCart.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // On an empty table this deletes nothing and is not an error.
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

  @Override
  public Object get(final Continuation<? super Cart> continuation) {
    // Cursor positions follow this list: 0 to 24 are the order fields, 25 is id, 26 is voucher and
    // 27 is cashback. This differs from the writers' binding order of 1 to 28.
    final String _sql = "SELECT `brand`, `branch`, `address`, `orderId`, `type`, `paymentMethodType`, `specialInstructions`, `driverInstructions`, `restaurantInstructions`, `price`, `deliveryFees`, `discountValue`, `totalPrice`, `scheduledAt`, `pickupTime`, `deliveryTime`, `orderInstruction`, `ipAddress`, `cardId`, `promoCodeId`, `storyId`, `deductFromWallet`, `remainingVoucherAmount`, `voucherId`, `items`, `Cart`.`id` AS `id`, `Cart`.`voucher` AS `voucher`, `Cart`.`cashback` AS `cashback` FROM Cart LIMIT 1";
    // No bind arguments. The query object comes from Room's pool and must be released once, which
    // the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read does not run inside a transaction; the cancellation signal ties the
    // call to the calling coroutine.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Cart>() {
      @Override
      public Cart call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Cart _result;
          // moveToFirst is false only for an empty result, which yields a null Cart rather than an
          // exception.
          if(_cursor.moveToFirst()) {
            final CartOrder _tmpCartOrder;
            // An order is rebuilt only if at least one of its twenty-five columns holds a value. A
            // row written from a Cart with no order has positions 0 to 24 all NULL and reads back
            // with a null order. A row with brand 7 and everything else NULL still builds an
            // order.
            if (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11) && _cursor.isNull(12) && _cursor.isNull(13) && _cursor.isNull(14) && _cursor.isNull(15) && _cursor.isNull(16) && _cursor.isNull(17) && _cursor.isNull(18) && _cursor.isNull(19) && _cursor.isNull(20) && _cursor.isNull(21) && _cursor.isNull(22) && _cursor.isNull(23) && _cursor.isNull(24)) {
              _tmpCartOrder = null;
            } else {
              final long _tmpBrand;
              // brand and branch are read as primitive longs without a null check; the writers
              // always bind a value for them whenever an order exists.
              _tmpBrand = _cursor.getLong(0);
              final long _tmpBranch;
              _tmpBranch = _cursor.getLong(1);
              final Long _tmpAddress;
              if (_cursor.isNull(2)) {
                _tmpAddress = null;
              } else {
                _tmpAddress = _cursor.getLong(2);
              }
              final Long _tmpOrderId;
              if (_cursor.isNull(3)) {
                _tmpOrderId = null;
              } else {
                _tmpOrderId = _cursor.getLong(3);
              }
              final CartOrderType _tmpType;
              final String _tmp;
              if (_cursor.isNull(4)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(4);
              }
              // The converter gets null when the column is NULL, and whatever it returns becomes
              // the order's type.
              _tmpType = __orderTypeConverter.stringToType(_tmp);
              final PaymentMethod _tmpPaymentMethodType;
              final String _tmp_1;
              if (_cursor.isNull(5)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(5);
              }
              // The payment method follows the same path as the type, through its own converter.
              _tmpPaymentMethodType = __paymentMethodConverter.stringToType(_tmp_1);
              final String _tmpSpecialInstructions;
              if (_cursor.isNull(6)) {
                _tmpSpecialInstructions = null;
              } else {
                _tmpSpecialInstructions = _cursor.getString(6);
              }
              final String _tmpDriverInstructions;
              if (_cursor.isNull(7)) {
                _tmpDriverInstructions = null;
              } else {
                _tmpDriverInstructions = _cursor.getString(7);
              }
              final String _tmpRestaurantInstructions;
              if (_cursor.isNull(8)) {
                _tmpRestaurantInstructions = null;
              } else {
                _tmpRestaurantInstructions = _cursor.getString(8);
              }
              final double _tmpPrice;
              // The four amounts are read with getDouble and no null check, matching the writers,
              // which always bind numbers for them when an order exists.
              _tmpPrice = _cursor.getDouble(9);
              final double _tmpDeliveryFees;
              _tmpDeliveryFees = _cursor.getDouble(10);
              final double _tmpDiscountValue;
              _tmpDiscountValue = _cursor.getDouble(11);
              final double _tmpTotalPrice;
              _tmpTotalPrice = _cursor.getDouble(12);
              final DateTime _tmpScheduledAt;
              final String _tmp_2;
              if (_cursor.isNull(13)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(13);
              }
              // All three dates go back through the same DateTime converter that wrote them.
              _tmpScheduledAt = __dateTypeConverter.stringToDate(_tmp_2);
              final DateTime _tmpPickupTime;
              final String _tmp_3;
              if (_cursor.isNull(14)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(14);
              }
              _tmpPickupTime = __dateTypeConverter.stringToDate(_tmp_3);
              final DateTime _tmpDeliveryTime;
              final String _tmp_4;
              if (_cursor.isNull(15)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(15);
              }
              _tmpDeliveryTime = __dateTypeConverter.stringToDate(_tmp_4);
              final String _tmpOrderInstruction;
              if (_cursor.isNull(16)) {
                _tmpOrderInstruction = null;
              } else {
                _tmpOrderInstruction = _cursor.getString(16);
              }
              final String _tmpIpAddress;
              if (_cursor.isNull(17)) {
                _tmpIpAddress = null;
              } else {
                _tmpIpAddress = _cursor.getString(17);
              }
              final Long _tmpCardId;
              if (_cursor.isNull(18)) {
                _tmpCardId = null;
              } else {
                _tmpCardId = _cursor.getLong(18);
              }
              final String _tmpPromoCodeId;
              if (_cursor.isNull(19)) {
                _tmpPromoCodeId = null;
              } else {
                _tmpPromoCodeId = _cursor.getString(19);
              }
              final Long _tmpStoryId;
              if (_cursor.isNull(20)) {
                _tmpStoryId = null;
              } else {
                _tmpStoryId = _cursor.getLong(20);
              }
              final Boolean _tmpDeductFromWallet;
              final Integer _tmp_5;
              if (_cursor.isNull(21)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(21);
              }
              // Any non-zero integer counts as true: 1, or for example 2, gives true, 0 gives
              // false and NULL stays null.
              _tmpDeductFromWallet = _tmp_5 == null ? null : _tmp_5 != 0;
              final Double _tmpRemainingVoucherAmount;
              if (_cursor.isNull(22)) {
                _tmpRemainingVoucherAmount = null;
              } else {
                _tmpRemainingVoucherAmount = _cursor.getDouble(22);
              }
              final Long _tmpVoucherId;
              if (_cursor.isNull(23)) {
                _tmpVoucherId = null;
              } else {
                _tmpVoucherId = _cursor.getLong(23);
              }
              final ArrayList<OrderItem> _tmpItems;
              final String _tmp_6;
              if (_cursor.isNull(24)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(24);
              }
              // The item list is rebuilt from position 24, the last order column.
              _tmpItems = __orderItemConverter.jsonToList(_tmp_6);
              // Arguments follow CartOrder's constructor parameter order, which must match the
              // order in which the variables were read.
              _tmpCartOrder = new CartOrder(_tmpBrand,_tmpBranch,_tmpAddress,_tmpOrderId,_tmpType,_tmpPaymentMethodType,_tmpSpecialInstructions,_tmpDriverInstructions,_tmpRestaurantInstructions,_tmpPrice,_tmpDeliveryFees,_tmpDiscountValue,_tmpTotalPrice,_tmpScheduledAt,_tmpPickupTime,_tmpDeliveryTime,_tmpOrderInstruction,_tmpIpAddress,_tmpCardId,_tmpPromoCodeId,_tmpStoryId,_tmpDeductFromWallet,_tmpRemainingVoucherAmount,_tmpVoucherId,_tmpItems);
            }
            final long _tmpId;
            // id, voucher and cashback come from positions 25 to 27. They are read whether or not
            // an order was found.
            _tmpId = _cursor.getLong(25);
            final Voucher _tmpVoucher;
            final String _tmp_7;
            if (_cursor.isNull(26)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(26);
            }
            // The voucher and cashback converters receive null for NULL columns, and their results
            // go straight into the Cart.
            _tmpVoucher = __voucherConverter.jsonToObject(_tmp_7);
            final Cashback _tmpCashback;
            final String _tmp_8;
            if (_cursor.isNull(27)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(27);
            }
            _tmpCashback = __cashbackConverter.jsonToObject(_tmp_8);
            _result = new Cart(_tmpId,_tmpCartOrder,_tmpVoucher,_tmpCashback);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query both run even when a converter
          // throws, so each call returns its query object exactly once.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<Cart> getLiveData() {
    final String _sql = "SELECT `brand`, `branch`, `address`, `orderId`, `type`, `paymentMethodType`, `specialInstructions`, `driverInstructions`, `restaurantInstructions`, `price`, `deliveryFees`, `discountValue`, `totalPrice`, `scheduledAt`, `pickupTime`, `deliveryTime`, `orderInstruction`, `ipAddress`, `cardId`, `promoCodeId`, `storyId`, `deductFromWallet`, `remainingVoucherAmount`, `voucherId`, `items`, `Cart`.`id` AS `id`, `Cart`.`voucher` AS `voucher`, `Cart`.`cashback` AS `cashback` FROM Cart LIMIT 1";
    // Acquired once and reused by every recomputation, which is why it is released in finalize
    // rather than after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name Cart is what ties this LiveData to invalidation. false means each
    // recomputation runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Cart"}, false, new Callable<Cart>() {
      @Override
      public Cart call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Cart _result;
          // An empty table makes the LiveData emit null, for instance right after deleteAll.
          if(_cursor.moveToFirst()) {
            final CartOrder _tmpCartOrder;
            // Same all-NULL rule as in get: only twenty-five NULL order columns produce a null
            // order.
            if (_cursor.isNull(0) && _cursor.isNull(1) && _cursor.isNull(2) && _cursor.isNull(3) && _cursor.isNull(4) && _cursor.isNull(5) && _cursor.isNull(6) && _cursor.isNull(7) && _cursor.isNull(8) && _cursor.isNull(9) && _cursor.isNull(10) && _cursor.isNull(11) && _cursor.isNull(12) && _cursor.isNull(13) && _cursor.isNull(14) && _cursor.isNull(15) && _cursor.isNull(16) && _cursor.isNull(17) && _cursor.isNull(18) && _cursor.isNull(19) && _cursor.isNull(20) && _cursor.isNull(21) && _cursor.isNull(22) && _cursor.isNull(23) && _cursor.isNull(24)) {
              _tmpCartOrder = null;
            } else {
              final long _tmpBrand;
              _tmpBrand = _cursor.getLong(0);
              final long _tmpBranch;
              _tmpBranch = _cursor.getLong(1);
              final Long _tmpAddress;
              if (_cursor.isNull(2)) {
                _tmpAddress = null;
              } else {
                _tmpAddress = _cursor.getLong(2);
              }
              final Long _tmpOrderId;
              if (_cursor.isNull(3)) {
                _tmpOrderId = null;
              } else {
                _tmpOrderId = _cursor.getLong(3);
              }
              final CartOrderType _tmpType;
              final String _tmp;
              if (_cursor.isNull(4)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(4);
              }
              _tmpType = __orderTypeConverter.stringToType(_tmp);
              final PaymentMethod _tmpPaymentMethodType;
              final String _tmp_1;
              if (_cursor.isNull(5)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(5);
              }
              _tmpPaymentMethodType = __paymentMethodConverter.stringToType(_tmp_1);
              final String _tmpSpecialInstructions;
              if (_cursor.isNull(6)) {
                _tmpSpecialInstructions = null;
              } else {
                _tmpSpecialInstructions = _cursor.getString(6);
              }
              final String _tmpDriverInstructions;
              if (_cursor.isNull(7)) {
                _tmpDriverInstructions = null;
              } else {
                _tmpDriverInstructions = _cursor.getString(7);
              }
              final String _tmpRestaurantInstructions;
              if (_cursor.isNull(8)) {
                _tmpRestaurantInstructions = null;
              } else {
                _tmpRestaurantInstructions = _cursor.getString(8);
              }
              final double _tmpPrice;
              _tmpPrice = _cursor.getDouble(9);
              final double _tmpDeliveryFees;
              _tmpDeliveryFees = _cursor.getDouble(10);
              final double _tmpDiscountValue;
              _tmpDiscountValue = _cursor.getDouble(11);
              final double _tmpTotalPrice;
              _tmpTotalPrice = _cursor.getDouble(12);
              final DateTime _tmpScheduledAt;
              final String _tmp_2;
              if (_cursor.isNull(13)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(13);
              }
              _tmpScheduledAt = __dateTypeConverter.stringToDate(_tmp_2);
              final DateTime _tmpPickupTime;
              final String _tmp_3;
              if (_cursor.isNull(14)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(14);
              }
              _tmpPickupTime = __dateTypeConverter.stringToDate(_tmp_3);
              final DateTime _tmpDeliveryTime;
              final String _tmp_4;
              if (_cursor.isNull(15)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(15);
              }
              _tmpDeliveryTime = __dateTypeConverter.stringToDate(_tmp_4);
              final String _tmpOrderInstruction;
              if (_cursor.isNull(16)) {
                _tmpOrderInstruction = null;
              } else {
                _tmpOrderInstruction = _cursor.getString(16);
              }
              final String _tmpIpAddress;
              if (_cursor.isNull(17)) {
                _tmpIpAddress = null;
              } else {
                _tmpIpAddress = _cursor.getString(17);
              }
              final Long _tmpCardId;
              if (_cursor.isNull(18)) {
                _tmpCardId = null;
              } else {
                _tmpCardId = _cursor.getLong(18);
              }
              final String _tmpPromoCodeId;
              if (_cursor.isNull(19)) {
                _tmpPromoCodeId = null;
              } else {
                _tmpPromoCodeId = _cursor.getString(19);
              }
              final Long _tmpStoryId;
              if (_cursor.isNull(20)) {
                _tmpStoryId = null;
              } else {
                _tmpStoryId = _cursor.getLong(20);
              }
              final Boolean _tmpDeductFromWallet;
              final Integer _tmp_5;
              if (_cursor.isNull(21)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(21);
              }
              // Same three-state decoding as in get: non-zero gives true, 0 gives false and NULL
              // gives null.
              _tmpDeductFromWallet = _tmp_5 == null ? null : _tmp_5 != 0;
              final Double _tmpRemainingVoucherAmount;
              if (_cursor.isNull(22)) {
                _tmpRemainingVoucherAmount = null;
              } else {
                _tmpRemainingVoucherAmount = _cursor.getDouble(22);
              }
              final Long _tmpVoucherId;
              if (_cursor.isNull(23)) {
                _tmpVoucherId = null;
              } else {
                _tmpVoucherId = _cursor.getLong(23);
              }
              final ArrayList<OrderItem> _tmpItems;
              final String _tmp_6;
              if (_cursor.isNull(24)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(24);
              }
              _tmpItems = __orderItemConverter.jsonToList(_tmp_6);
              // Built in the same parameter order as in get; the two constructions must stay
              // identical.
              _tmpCartOrder = new CartOrder(_tmpBrand,_tmpBranch,_tmpAddress,_tmpOrderId,_tmpType,_tmpPaymentMethodType,_tmpSpecialInstructions,_tmpDriverInstructions,_tmpRestaurantInstructions,_tmpPrice,_tmpDeliveryFees,_tmpDiscountValue,_tmpTotalPrice,_tmpScheduledAt,_tmpPickupTime,_tmpDeliveryTime,_tmpOrderInstruction,_tmpIpAddress,_tmpCardId,_tmpPromoCodeId,_tmpStoryId,_tmpDeductFromWallet,_tmpRemainingVoucherAmount,_tmpVoucherId,_tmpItems);
            }
            final long _tmpId;
            _tmpId = _cursor.getLong(25);
            final Voucher _tmpVoucher;
            final String _tmp_7;
            if (_cursor.isNull(26)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(26);
            }
            _tmpVoucher = __voucherConverter.jsonToObject(_tmp_7);
            final Cashback _tmpCashback;
            final String _tmp_8;
            if (_cursor.isNull(27)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(27);
            }
            _tmpCashback = __cashbackConverter.jsonToObject(_tmp_8);
            _result = new Cart(_tmpId,_tmpCartOrder,_tmpVoucher,_tmpCashback);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run; the statement stays alive for the next
          // recomputation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because no converter is supplied from outside; all six converters are created as fields
  // of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
