/*
 * Shows short or long toasts with null-context checks. The Activity overloads skip finishing
 * activities and post to the UI thread. The Context overload shows on the caller's thread. All
 * three go through show(), which chooses NougatCompat on API 24–25 and the plain Toast elsewhere.
 */
package com.eltator.gamesdk.statistics.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows directly, so it must be called on a thread with a Looper. An Activity argument typed
     * as Activity picks the overload below instead.
     */
    public static void toastShow(Context context, String content) {
        if (context != null) {
            show(context, content, Toast.LENGTH_SHORT);
        }
    }
    public static void toastShow(final Activity context, final String content) {
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(context, content, Toast.LENGTH_SHORT);
                }
            });
        }

    }

    public static void toastLongShow(final Activity context, final String content) {
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(context, content, Toast.LENGTH_LONG);
                }
            });
        }

    }

    /**
     * The check N <= SDK_INT < O selects only API 24 and 25. Appending "" turns a null content
     * into the text "null".
     */
    private static void show(Context context, String content, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NougatCompat.makeText(context, content + "", duration).show();
        } else {
            Toast.makeText(context, content + "", duration).show();
        }
    }
}
