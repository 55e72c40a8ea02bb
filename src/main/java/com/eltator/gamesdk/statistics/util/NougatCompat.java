/*
 * Builds a Toast and, through reflection, swaps the handler of its internal TN object for a
 * wrapper. mTN and mHandler are private platform fields. If either lookup fails, the exception is
 * printed and the ordinary Toast is returned.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Android 7.0/7.1: the toast window can throw BadTokenException inside Toast.TN's handler.
 * The handler is wrapped so that exception is dropped.
 */
public class NougatCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(tn, new SafeHandler((Handler) handlerField.get(tn)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }

    private static class SafeHandler extends Handler {
        private final Handler impl;

        SafeHandler(Handler impl) {
            // The wrapper uses the wrapped handler's looper, so messages still run on the same
            // thread.
            super(impl.getLooper());
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Delegates to the original handler so its normal handling still runs; only
                // BadTokenException is caught, and every other exception still propagates.
                impl.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
