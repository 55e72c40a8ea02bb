/*
 * Stores reports in one SQLite table through a private open helper. values turns a Report into a
 * row, and selectWithArgs turns rows back into Reports, oldest first, for one value of right_now.
 * right_now is stored as 1 or 0, and id is assigned by the database.
 */
package com.eltator.reportbus.async.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.reportbus.pojo.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * 埋点表 report
 */
public class ReportDao {

    private static final String TABLE = "report";

    private final Helper helper;

    /**
     * Package-private; DaoFactory creates the single shared instance.
     */
    ReportDao(Context context) {
        helper = new Helper(context);
    }

    public long insert(Report report) {
        // Returns the new row id, or -1 if the insert fails.
        return helper.getWritableDatabase().insert(TABLE, null, values(report));
    }

    public int update(Report report, String where, String[] args) {
        // Rewrites every column except id on all matching rows and returns how many changed.
        return helper.getWritableDatabase().update(TABLE, values(report), where, args);
    }

    public int delete(String where, String[] args) {
        // Returns the number of rows removed; a null where removes every row.
        return helper.getWritableDatabase().delete(TABLE, where, args);
    }

    /**
     * args: {right_now（"0"/"1"）, 条数上限}
     */
    public List<Report> selectWithArgs(String[] args) {
        List<Report> reports = new ArrayList<>();
        // For example {"0", "20"} returns up to 20 batch rows in id order, oldest first; the
        // cursor closes when the block ends.
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE + " WHERE right_now = ? ORDER BY id LIMIT ?", args)) {
            while (c.moveToNext()) {
                Report r = new Report();
                r.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                r.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                r.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
                r.setTrace(c.getString(c.getColumnIndexOrThrow("trace")));
                r.setClickId(c.getString(c.getColumnIndexOrThrow("click_id")));
                r.setClickTime(c.getLong(c.getColumnIndexOrThrow("click_time")));
                r.setAdditionalParameters(c.getString(c.getColumnIndexOrThrow("additional_parameters")));
                // Any value other than 1 reads as false.
                r.setRightNow(c.getInt(c.getColumnIndexOrThrow("right_now")) == 1);
                reports.add(r);
            }
        }
        return reports;
    }

    private static ContentValues values(Report report) {
        // id is left out, so the database assigns it on insert and update never changes it.
        ContentValues v = new ContentValues();
        v.put("user_id", report.getUserId());
        v.put("user_name", report.getUserName());
        v.put("trace", report.getTrace());
        v.put("click_id", report.getClickId());
        v.put("click_time", report.getClickTime());
        v.put("additional_parameters", report.getAdditionalParameters());
        v.put("right_now", report.isRightNow() ? 1 : 0);
        return v;
    }

    static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Database version 1; raising it runs onUpgrade.
            super(context, "reportbus.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_name TEXT,"
                    + " trace TEXT, click_id TEXT, click_time INTEGER, additional_parameters TEXT, right_now INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table, so every stored report is lost and the table is rebuilt
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
