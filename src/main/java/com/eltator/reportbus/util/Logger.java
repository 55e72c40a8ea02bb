/*
 * Writes report-bus messages to the Android log under one fixed tag. Info and debug lines appear
 * only while the Inspector has a BusDriver whose isDebug is true; error lines are always written.
 */
package com.eltator.reportbus.util;

import android.util.Log;

import com.eltator.reportbus.BusDriver;
import com.eltator.reportbus.Inspector;

/**
 * 总线日志：i/d 只在 BusDriver debug 时输出
 */
public class Logger {

    private static final String TAG = "reportbus";

    private static boolean debug() {
        BusDriver driver = Inspector.getInspector().getDriver();
        return driver != null && driver.isDebug();
    }

    public static void i(String msg) {
        if (debug()) {
            // String.valueOf turns a null message into the text null before it is logged.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (debug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
