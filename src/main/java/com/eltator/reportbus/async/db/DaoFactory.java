/*
 * Hands out one lazily created ReportDao per process; synchronized, so concurrent first calls
 * build only one.
 */
package com.eltator.reportbus.async.db;

import android.content.Context;

/**
 * DAO 单例
 */
public class DaoFactory {

    private static ReportDao reportDao;

    public static synchronized Object getDao(Context context, Class<?> clazz) {
        // Any class other than ReportDao throws IllegalArgumentException.
        if (clazz != ReportDao.class) {
            throw new IllegalArgumentException("no dao for " + clazz);
        }
        if (reportDao == null) {
            reportDao = new ReportDao(context.getApplicationContext());
        }
        return reportDao;
    }
}
