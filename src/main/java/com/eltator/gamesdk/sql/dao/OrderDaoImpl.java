/*
 * Reads and writes order rows in the eltator order table through the shared MyDatabaseHelper. Rows
 * are matched on order_id, plus is_report_fail for deletion. Every method catches exceptions and
 * only prints them, so callers cannot tell a failed write from a successful one. Read methods
 * return an empty list or null rather than throwing.
 */
package com.eltator.gamesdk.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltator.gamesdk.sql.MyDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderDaoImpl implements OrderDao {

    MyDatabaseHelper myDatabaseHelper = null;

    public OrderDaoImpl(Context context) {
        myDatabaseHelper = MyDatabaseHelper.getInstance(context);
    }

    /**
     * Writes all four fields. The id is assigned by the database, and adding the same order id
     * twice creates two rows.
     */
    @Override
    public void add(Order order) {
        try {
            SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
            contentValues.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
            contentValues.put(MyDatabaseHelper.ORDER_TYPE, order.getType());
            contentValues.put(MyDatabaseHelper.ORDER_IS_REPORT_FAIL, order.getIsReportFail());
            sqLiteDatabases.insert(MyDatabaseHelper.TABLE_ELTATOR, null, contentValues);
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both conditions must match: delete("A", 1) removes row "A" only if its is_report_fail is 1.
     * The int is bound as a string, which SQLite compares against the integer column.
     */
    @Override
    public void delete(String id, int isReportFail) {
        try {
            SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
            sqLiteDatabases.delete(MyDatabaseHelper.TABLE_ELTATOR,
                    MyDatabaseHelper.ORDER_ID + "=? and " + MyDatabaseHelper.ORDER_IS_REPORT_FAIL + "=?",
                    new String[]{id, "" + isReportFail});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every row with the given order_id, including the order_id itself with its own
     * value. If no row matches, nothing is inserted.
     */
    @Override
    public void update(Order order) {
        try {
            SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
            contentValues.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
            contentValues.put(MyDatabaseHelper.ORDER_TYPE, order.getType());
            contentValues.put(MyDatabaseHelper.ORDER_IS_REPORT_FAIL, order.getIsReportFail());
            sqLiteDatabases.update(MyDatabaseHelper.TABLE_ELTATOR, contentValues,
                    MyDatabaseHelper.ORDER_ID + "=?", new String[]{String.valueOf(order.getOrderId())});
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only id, orderId and payParams are read into each Order, so type and isReportFail are not
     * filled here. An empty table gives an empty list. An exception mid-read returns the rows read
     * so far.
     */
    @Override
    public List<Order> query() {
        List<Order> list = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabases.query(MyDatabaseHelper.TABLE_ELTATOR, null, null, null, null, null, null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Order order = new Order();
                    order.setId(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ELTATOR_ID)));
                    order.setOrderId(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_ID)));
                    order.setPayParams(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_PAYPARAMS)));
                    list.add(order);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * sql is a WHERE clause with ? placeholders bound from strings, for example
     * queryFirst(ORDER_ID + "=?", new String[]{"A"}). A null clause selects the whole table. Only
     * the first matching row is read, and all five columns are filled. Returns null when nothing
     * matches or on error.
     */
    public Order queryFirst(String sql, String[] strings) {
        try {
            SQLiteDatabase sqLiteDatabases = myDatabaseHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabases.query(MyDatabaseHelper.TABLE_ELTATOR, null,
                    sql, strings, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Order order = new Order();
                order.setId(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ELTATOR_ID)));
                order.setOrderId(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_ID)));
                order.setPayParams(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_PAYPARAMS)));
                order.setType(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_TYPE)));
                order.setIsReportFail(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ORDER_IS_REPORT_FAIL)));
                cursor.close();
                return order;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the whole table and leaves a single row for this order. type and is_report_fail are
     * not written, so they take the column default, if any.
     */
    @Override
    public void replace(Order order) {
        SQLiteDatabase db = null;
        try {
            db = myDatabaseHelper.getWritableDatabase();
            db.beginTransaction();//手动设置开始事务
            db.delete(MyDatabaseHelper.TABLE_ELTATOR, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
            contentValues.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
            db.insert(MyDatabaseHelper.TABLE_ELTATOR, null, contentValues);
            // An exception before this line leaves the transaction unmarked, and endTransaction()
            // then rolls back, keeping the deleted rows.
            db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            contentValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    // Runs in finally so the transaction is always closed, whether committed or
                    // rolled back.
                    db.endTransaction();//处理完成
                }
            } catch (Exception e) {

            }
        }
    }

}
