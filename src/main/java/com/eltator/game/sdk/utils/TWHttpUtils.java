/*
 * Reads the application's manifest meta-data, which supplies the channel, agent, site and base-URL
 * settings.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TWHttpUtils {

    /**
     * 应用 manifest 中的 meta-data，没有时为空 Bundle
     */
    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares none; returning an empty Bundle lets callers
            // read keys without null checks.
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * 读取整型 meta-data，没有时为 0
     */
    public static int getIntFromMateData(Context context, String key) {
        // Bundle.getInt returns 0 when the key is missing or holds a non-int value.
        return getMetaData(context).getInt(key);
    }
}
