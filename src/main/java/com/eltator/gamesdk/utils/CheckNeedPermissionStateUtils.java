/*
 * Checks a permission by this process's pid and uid, with no prompt to the user.
 */
package com.eltator.gamesdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class CheckNeedPermissionStateUtils {

    /**
     * 没有存储权限时返回 true，此时不读写 SD 卡
     */
    public static boolean checkNeedStoragePermissionState(Context context) {
        // Reports only the current grant state, so after the user grants storage access later, the
        // next call returns false.
        return context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED;
    }
}
