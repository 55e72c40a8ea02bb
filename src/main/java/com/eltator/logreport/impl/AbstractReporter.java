/*
 * Every hook is empty, so a subclass overrides only the calls it needs and all other calls are
 * silently ignored.
 */
package com.eltator.logreport.impl;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 上报器基类，子类按需覆盖
 */
public abstract class AbstractReporter {

    public void onCreateReport(Context context, Bundle savedInstanceState) {
    }

    public void onLoginResult(String userName, String uid) {
    }

    public void onLogoutResult() {
    }

    public void onReport(String action, JSONObject paramsJsObj) {
    }

    public void onIntervalReport(String action, JSONObject paramsJsObj) {
    }
}
