/*
 * Writes error-level log lines under the fixed tag that TwLogUtils also uses.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String msg) {
        Log.e("eltator", msg);
    }
}
