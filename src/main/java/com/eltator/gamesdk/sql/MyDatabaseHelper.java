/*
 * Opens the SQLite database "eltator.db" through a single shared SQLiteOpenHelper and defines the
 * one order table with its column names. A new install runs onCreate with the full version-2
 * schema. A database created at version 1 is brought up to date in onUpgrade by adding the type
 * and is_report_fail columns. Callers get the helper through getInstance() and use the public name
 * constants to build queries.
 */
package com.eltator.gamesdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.gamesdk.utils.LogUtil;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The columns are id (auto-increment key), order_id, pay_params, type and is_report_fail, with
     * no unique constraint on order_id.
     */
    public static final String CREATE_ORDER_TABLE = "create table "+MyDatabaseHelper.TABLE_ELTATOR+" ( "
            + MyDatabaseHelper.ELTATOR_ID+" integer primary key autoincrement, "
            + MyDatabaseHelper.ORDER_ID+" text, "
            + MyDatabaseHelper.ORDER_PAYPARAMS+" text,"
            + MyDatabaseHelper.ORDER_TYPE+" text,"
            +MyDatabaseHelper.ORDER_IS_REPORT_FAIL+" integer)";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases the next time they
     * are opened.
     */
    private static final int DB_VERSION = 2;

    private static final String DB_NAME = "eltator.db";
    public static final String TABLE_ELTATOR = "eltator_order_table";
    public static final String ELTATOR_ID = "id";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_PAYPARAMS = "pay_params";
    public static final String ORDER_TYPE = "type";
    public static final String ORDER_IS_REPORT_FAIL = "is_report_fail";

    private static MyDatabaseHelper sInstance;

    /**
     * Every call after the first returns the helper built with the first caller's Context, so all
     * DAOs share one database connection.
     */
    public static MyDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MyDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new MyDatabaseHelper(context);
                }
            }
        }
        return sInstance;
    }

    private MyDatabaseHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogUtil.e("数据表格创建成功");
        sqLiteDatabase.execSQL(CREATE_ORDER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.e("更新数据表");
        // Alters run only when the target version is 2, as in an upgrade from 1 to 2. Existing
        // rows receive '' for type and 0 for is_report_fail.
        if (newVersion == 2) {
            // 版本2添加2个字段
            db.execSQL("alter table " + TABLE_ELTATOR
                    + " add column type text default ''");
            db.execSQL("alter table " + TABLE_ELTATOR
                    + " add column is_report_fail integer default 0");
        }
    }
}
