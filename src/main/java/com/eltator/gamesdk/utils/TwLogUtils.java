/*
 * Writes info-level log lines under the same tag that LogUtil uses.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class TwLogUtils {

    public static void i(String msg) {
        Log.i("eltator", msg);
    }
}
