/*
 * Reports device and app details: OS text, app version name and code, and an OAID that
 * MdidObserver delivers later.
 */
package com.eltator.reportbus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.eltator.reportbus.async.observer.IMdidObserver;
import com.eltator.reportbus.util.MdidObserver;

/**
 * 设备与应用参数
 */
public class DeviceParam {

    /**
     * Empty until the observer callback fires; volatile so reporting threads see the value once it
     * is set.
     */
    private static volatile String oaid = "";

    /**
     * Called from ReportBus.init; only the first identifier is kept.
     */
    static void start(Context context) {
        new MdidObserver(context, new IMdidObserver() {
            @Override
            public void MdidValid(String oaid, String vaid, String aaid) {
                DeviceParam.oaid = oaid;
            }
        }).start();
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo() {
        // ReportBus.init must have run, since the context comes from Inspector.
        Context context = Inspector.getInspector().getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package makes both version getters return an empty string.
            return null;
        }
    }
}
