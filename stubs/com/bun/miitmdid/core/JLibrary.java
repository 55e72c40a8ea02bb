/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid.core), which cannot be had here.
 * InitEntry stands for loading the SDK's native library; MdidSdk refuses to start before it.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static boolean loaded;

    public static void InitEntry(Context context) {
        loaded = true;
    }
}
