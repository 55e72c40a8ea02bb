package com.eltator.gamesdk.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.eltator.game.sdk.TWSDK;

public class ChannelControlManager {

    // 游戏清单 meta-data ELTATOR_ISELTATOR
    public static boolean isEltator() {
        Context app = TWSDK.getInstance().getApplication();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("ELTATOR_ISELTATOR");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
