/*
 * Collects device model, brand, OS version, Android ID, the OAID held in the static field and an
 * emulator guess into one JSON object.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备环境信息
 */
public class SafeLibUtil {
    /** MDIDHelper 取到的 OAID */
    public static String oaid = "";

    public static JSONObject env(Context context) {
        JSONObject env = new JSONObject();
        try {
            env.put("model", Build.MODEL);
            env.put("brand", Build.BRAND);
            env.put("os", Build.VERSION.RELEASE);
            // A null Android ID leaves the key out, because put with a null value removes the key.
            env.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            env.put("oaid", oaid);
            // True as soon as any one of the build strings carries a known emulator marker.
            env.put("virtual", Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                    || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                    || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return env;
    }
}
