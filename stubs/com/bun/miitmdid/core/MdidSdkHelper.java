/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid.core), which cannot be had here.
 * The reflective entry point; it answers as MdidSdk does.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    /**
     * The isLogOn argument is ignored in this stub, unlike the MSA SDK, which uses it to switch
     * its own logging on.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
