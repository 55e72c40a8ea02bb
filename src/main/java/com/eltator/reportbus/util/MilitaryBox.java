/*
 * Static pass-throughs that hand a network-availability check and MD5 hashing of a string to the
 * game SDK's Util and MD5 helpers.
 */
package com.eltator.reportbus.util;

import android.content.Context;

import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.Util;

public class MilitaryBox {

    public static boolean isNetWorkAvailable(Context context) {
        return Util.isNetworkConnected(context);
    }

    public static String getMD5String(String str) {
        return MD5.getMD5String(str);
    }
}
