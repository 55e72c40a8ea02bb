/*
 * Two independent lookups for agent and site ids. The meta-data getters never return null, and a
 * missing key gives "0". The asset getters return "" when the file or the key is absent.
 */
package com.eltator.gamesdk.base;

import android.content.Context;

import com.eltator.game.sdk.utils.TWHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 代理商 / 渠道 ID：manifest meta-data（ELTATOR_AGENT_ID、ELTATOR_SITE_ID），
 * 以及分包时写进 assets/eltator_channel.properties 的 agent_id、site_id
 */
public class CommonFunctionUtils {

    /**
     * String.valueOf of the int meta-data, so a missing or non-integer key returns "0".
     */
    public static String getAgentId(Context context) {
        return String.valueOf(TWHttpUtils.getIntFromMateData(context, "ELTATOR_AGENT_ID"));
    }

    public static String getSiteId(Context context) {
        return String.valueOf(TWHttpUtils.getIntFromMateData(context, "ELTATOR_SITE_ID"));
    }

    public static String getApkAgentId(Context context) {
        return fromAssets(context, "agent_id");
    }

    public static String getApkSiteId(Context context) {
        return fromAssets(context, "site_id");
    }

    /**
     * The properties file is reloaded on every call. Any IOException, including a missing file,
     * returns "" just as a missing key does, so callers cannot tell the two apart.
     */
    private static String fromAssets(Context context, String key) {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("eltator_channel.properties")) {
            p.load(in);
        } catch (IOException e) {
            return "";
        }
        return p.getProperty(key, "");
    }
}
