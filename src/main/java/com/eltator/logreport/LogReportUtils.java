/*
 * Forwards every analytics call from one shared instance to a single reporter object, so callers
 * go through getDefault instead of creating reporters.
 */
package com.eltator.logreport;

import android.content.Context;
import android.os.Bundle;

import com.eltator.logreport.impl.AbstractReporter;
import com.eltator.logreport.sdk.BusReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点入口：每个调用交给 BusReporter
 */
public class LogReportUtils {

    private static final LogReportUtils DEFAULT = new LogReportUtils();

    /**
     * Each method below passes its arguments through unchanged.
     */
    private final AbstractReporter reporter = new BusReporter();

    public static LogReportUtils getDefault() {
        return DEFAULT;
    }

    public void onCreateReport(Context context, Bundle savedInstanceState) {
        reporter.onCreateReport(context, savedInstanceState);
    }

    public void onLoginResult(String userName, String uid) {
        reporter.onLoginResult(userName, uid);
    }

    public void onLogoutResult() {
        reporter.onLogoutResult();
    }

    public void onReport(String action, JSONObject paramsJsObj) {
        reporter.onReport(action, paramsJsObj);
    }

    public void onIntervalReport(String action) {
        // The one-argument form reports with null parameters.
        reporter.onIntervalReport(action, null);
    }

    public void onIntervalReport(String action, JSONObject paramsJsObj) {
        reporter.onIntervalReport(action, paramsJsObj);
    }

    /**
     * 接口错误作为事件上报：action 为 type，其余值放在参数里
     */
    public void onLoginErrorReport(int type, int ret, String msg, String url, String params) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("ret", ret);
            json.put("msg", msg);
            json.put("url", url);
            // A null msg, url or params leaves that key out, because put with null removes the
            // key.
            json.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The action is the type written as text, e.g. type 3 is reported as action "3".
        reporter.onReport(String.valueOf(type), json);
    }
}
