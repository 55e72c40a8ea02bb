/*
 * Singleton holding one helper that shows a message dialog.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;

public class TwLoginControl {

    private static final TwLoginControl INSTANCE = new TwLoginControl();

    public static TwLoginControl getInstance() {
        return INSTANCE;
    }

    // 实名认证后的提示
    public void showDataTipsDialog(Activity activity, String tips) {
        // The dialog is built and shown directly, so the caller must be on the UI thread with a
        // live Activity; the OK button only closes it.
        new AlertDialog.Builder(activity)
                .setMessage(tips)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
