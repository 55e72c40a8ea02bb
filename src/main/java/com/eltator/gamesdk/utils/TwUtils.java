/*
 * Looks up resource ids by name at runtime and wraps SPUtils for string and boolean preferences.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;

import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TwUtils {

    /**
     * 按名字查找资源 id，如 addRInfo("layout", "eltator_dialog_authentication")
     */
    public static int addRInfo(String type, String name) {
        // TwBaseInfo.gContext must be set first; an unknown name or type returns 0.
        Context context = TwBaseInfo.gContext;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringKeyForValue(Context context, String key) {
        // Returns an empty string when the key is absent.
        return (String) SPUtils.get(context, key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        // Returns false when the key is absent; a key stored as a string throws
        // ClassCastException.
        return (Boolean) SPUtils.get(context, key, false);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        SPUtils.put(context, key, value);
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        SPUtils.put(context, key, value);
    }
}
