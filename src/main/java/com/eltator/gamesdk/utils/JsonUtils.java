/*
 * Converts objects to and from JSON through one Gson instance that every call reuses.
 */
package com.eltator.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 解析失败时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // Only parse errors are caught and logged, so the caller must handle the null result.
            LogUtil.e("fromJson " + e.getMessage());
            return null;
        }
    }
}
