/*
 * Logs every memory-trim signal and, once the level reaches TRIM_MEMORY_BACKGROUND or higher, asks
 * GcTrigger.DEFAULT to run a garbage collection. Configuration changes and low-memory calls are
 * ignored.
 */
package com.eltator.gamesdk.callback;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;

import com.eltator.gamesdk.utils.GcTrigger;

public class ComponentCallbacks implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
        Log.i("eltator","onTrimMemory level "+level);
        // Trim levels are ordered integers, so this test also matches the stronger moderate and
        // complete levels.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            Log.i("eltator","onTrimMemory and runGc in the background");
            GcTrigger.DEFAULT.runGc();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }
}
