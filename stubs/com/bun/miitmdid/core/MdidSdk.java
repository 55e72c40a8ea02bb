/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid.core), which cannot be had here.
 * A device stand-in: the OAID is the device's own Settings.Secure.ANDROID_ID, VAID and AAID are
 * empty. Returns 0 and answers the listener at once, 1008612 (not supported) where the device has
 * no id, 1008615 (not loaded) before JLibrary.InitEntry.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdk {

    public int InitSdk(Context context, IIdentifierListener listener) {
        if (!JLibrary.loaded) {
            return 1008615;
        }
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return 1008612;
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return androidId;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return 0;
    }
}
