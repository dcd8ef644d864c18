/*
 * Stores, updates, deletes and reads LocalOrder records in the `orders` table through a Room
 * database. The constructor builds three statement adapters on the shared `__db`:
 * insert-or-replace, delete by id, and update by id. Each write method runs one adapter inside its
 * own transaction, so a batch either commits whole or rolls back. Each read method runs a query,
 * maps cursor columns by name into a new LocalOrder, sets the id afterwards and always closes the
 * cursor and releases the query.
 */
package com.dalvaria.catappultpaysdk.db.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDao_Impl implements OrderDao {
  // Shared by every adapter and query below; all reads and writes go through this one database
  // handle.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalOrder> __insertionAdapterOfLocalOrder;

  private final EntityDeletionOrUpdateAdapter<LocalOrder> __deletionAdapterOfLocalOrder;

  private final EntityDeletionOrUpdateAdapter<LocalOrder> __updateAdapterOfLocalOrder;

  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalOrder = new EntityInsertionAdapter<LocalOrder>(__db) {
      public String createQuery() {
        // `nullif(?, 0)` sends an id of 0 as NULL rather than 0. OR REPLACE means a row clashing
        // on a unique constraint is deleted and replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `orders` (`id`,`local_OrderId`,`order_state`,`purchase_orderId`,`purchase_state`,`purchase_token`,`itemType`,`developerPayload`,`sku`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions follow the column list above. Each nullable string gets bindNull
      // when the getter returns null, because bindString does not take a null value.
      public void bind(SupportSQLiteStatement stmt, LocalOrder value) {
        stmt.bindLong(1, value.getId());
        if (value.getLocalOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalOrderId());
        }
        stmt.bindLong(3, value.getOrderState());
        if (value.getPurchaseOrderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPurchaseOrderId());
        }
        if (value.getPurchaseState() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPurchaseState());
        }
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPurchaseToken());
        }
        if (value.getItemType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getItemType());
        }
        if (value.getDeveloperPayload() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeveloperPayload());
        }
        if (value.getSku() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSku());
        }
      }
    };
    this.__deletionAdapterOfLocalOrder = new EntityDeletionOrUpdateAdapter<LocalOrder>(__db) {
      public String createQuery() {
        // Rows are matched only by `id`, so every other field of the passed order is ignored when
        // deleting.
        return "DELETE FROM `orders` WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, LocalOrder value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLocalOrder = new EntityDeletionOrUpdateAdapter<LocalOrder>(__db) {
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement instead of replacing or
        // skipping rows.
        return "UPDATE OR ABORT `orders` SET `id` = ?,`local_OrderId` = ?,`order_state` = ?,`purchase_orderId` = ?,`purchase_state` = ?,`purchase_token` = ?,`itemType` = ?,`developerPayload` = ?,`sku` = ? WHERE `id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, LocalOrder value) {
        stmt.bindLong(1, value.getId());
        if (value.getLocalOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalOrderId());
        }
        stmt.bindLong(3, value.getOrderState());
        if (value.getPurchaseOrderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPurchaseOrderId());
        }
        if (value.getPurchaseState() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPurchaseState());
        }
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPurchaseToken());
        }
        if (value.getItemType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getItemType());
        }
        if (value.getDeveloperPayload() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeveloperPayload());
        }
        if (value.getSku() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSku());
        }
        // The tenth placeholder is the WHERE key. It binds the same id as the first placeholder,
        // so the row keeps its id and only the other columns change.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void insertOneOrder(final LocalOrder order) {
    // Checks that the call is not made from inside a suspending transaction, where this blocking
    // transaction must not be opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the write back.
      __insertionAdapterOfLocalOrder.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrders(final LocalOrder... orders) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All orders share one transaction: one failure rolls back the whole batch, so none of the
      // orders are saved.
      __insertionAdapterOfLocalOrder.insert(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOrders(final LocalOrder... orders) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per order and returns the summed count of affected
      // rows. An order with no matching id adds 0, so the result can be less than the number of
      // orders passed.
      _total +=__deletionAdapterOfLocalOrder.handleMultiple(orders);
      __db.setTransactionSuccessful();
      // The return happens inside try, so the finally block still ends the transaction, committing
      // because it was marked successful just above.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateOrder(final LocalOrder... orders) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Same counting as deleteOrders. Orders whose id matches no row are skipped silently and add
      // 0 to the total.
      _total +=__updateAdapterOfLocalOrder.handleMultiple(orders);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalOrder> getUnFinishedOrders() {
    // The two strict bounds keep only integer states 1 and 2. Rows with state 0, 3 or above are
    // excluded.
    final String _sql = "select * from orders where order_state > 0 and order_state < 3";
    // The statement is taken from Room's shared query pool with zero argument slots. It must be
    // released in the finally block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments mean the cursor is not copied into memory and no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping does not depend on the column order of `select
      // *`. A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_OrderId");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfPurchaseOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_orderId");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "itemType");
      final int _cursorIndexOfDeveloperPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "developerPayload");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      // The list is presized to the row count. An empty result gives an empty list, never null.
      final List<LocalOrder> _result = new ArrayList<LocalOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalOrder _item;
        final String _tmpLocalOrderId;
        _tmpLocalOrderId = _cursor.getString(_cursorIndexOfLocalOrderId);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        final String _tmpPurchaseOrderId;
        _tmpPurchaseOrderId = _cursor.getString(_cursorIndexOfPurchaseOrderId);
        final String _tmpPurchaseState;
        _tmpPurchaseState = _cursor.getString(_cursorIndexOfPurchaseState);
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final String _tmpItemType;
        _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
        final String _tmpDeveloperPayload;
        _tmpDeveloperPayload = _cursor.getString(_cursorIndexOfDeveloperPayload);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        // The LocalOrder constructor takes no id, so the id is read and applied separately below.
        _item = new LocalOrder(_tmpLocalOrderId,_tmpOrderState,_tmpPurchaseOrderId,_tmpPurchaseState,_tmpPurchaseToken,_tmpItemType,_tmpDeveloperPayload,_tmpSku);
        final int _tmpId;
        // The id is read with getInt, although the insert and update adapters bind it with
        // bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and then releasing the statement in finally runs whether mapping
      // succeeds or throws.
      _statement.release();
    }
  }

  @Override
  public LocalOrder getLocalOrder(final String localOrderId) {
    final String _sql = "select * from orders where local_OrderId = ?";
    // One argument slot is reserved for the single `?` in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (localOrderId == null) {
      // A null id is bound as SQL NULL. Since `= NULL` is never true in SQL, this matches no row
      // and the method returns null.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localOrderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_OrderId");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfPurchaseOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_orderId");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "itemType");
      final int _cursorIndexOfDeveloperPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "developerPayload");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final LocalOrder _result;
      // Only the first matching row is mapped. If several rows share this local id, the query has
      // no ORDER BY, so which one is returned is not fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpLocalOrderId;
        _tmpLocalOrderId = _cursor.getString(_cursorIndexOfLocalOrderId);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        final String _tmpPurchaseOrderId;
        _tmpPurchaseOrderId = _cursor.getString(_cursorIndexOfPurchaseOrderId);
        final String _tmpPurchaseState;
        _tmpPurchaseState = _cursor.getString(_cursorIndexOfPurchaseState);
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final String _tmpItemType;
        _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
        final String _tmpDeveloperPayload;
        _tmpDeveloperPayload = _cursor.getString(_cursorIndexOfDeveloperPayload);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        _result = new LocalOrder(_tmpLocalOrderId,_tmpOrderState,_tmpPurchaseOrderId,_tmpPurchaseState,_tmpPurchaseToken,_tmpItemType,_tmpDeveloperPayload,_tmpSku);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // No row matched, so callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalOrder getLocalOrderByToken(final String purchaseToken) {
    final String _sql = "select * from orders where purchase_token = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (purchaseToken == null) {
      // As in getLocalOrder, a null token matches no row, so the result is null.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, purchaseToken);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_OrderId");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfPurchaseOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_orderId");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "itemType");
      final int _cursorIndexOfDeveloperPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "developerPayload");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final LocalOrder _result;
      // Only the first row with this token is returned; any other row with the same token is
      // ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpLocalOrderId;
        _tmpLocalOrderId = _cursor.getString(_cursorIndexOfLocalOrderId);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        final String _tmpPurchaseOrderId;
        _tmpPurchaseOrderId = _cursor.getString(_cursorIndexOfPurchaseOrderId);
        final String _tmpPurchaseState;
        _tmpPurchaseState = _cursor.getString(_cursorIndexOfPurchaseState);
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final String _tmpItemType;
        _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
        final String _tmpDeveloperPayload;
        _tmpDeveloperPayload = _cursor.getString(_cursorIndexOfDeveloperPayload);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        _result = new LocalOrder(_tmpLocalOrderId,_tmpOrderState,_tmpPurchaseOrderId,_tmpPurchaseState,_tmpPurchaseToken,_tmpItemType,_tmpDeveloperPayload,_tmpSku);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      // Either the mapped order with its id set, or null when no row has this token.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
