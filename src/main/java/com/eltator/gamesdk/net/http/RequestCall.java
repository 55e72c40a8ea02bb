/*
 * Runs one prepared form POST. execute can show a progress dialog, sends the request on a new
 * background thread, then returns to the main looper to dismiss the dialog and hand the reply to
 * deliver. deliver parses the reply into the callback's type and routes it by the ret field. The
 * constructor encodes the form parameters once, and they are kept only to pass to onErrorData.
 */
package com.eltator.gamesdk.net.http;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.reportbus.async.net.HttpServer;

import java.io.UnsupportedEncodingException;

/**
 * 在后台线程发送表单 POST，结果回到主线程
 */
public class RequestCall {
    /**
     * Local codes passed to onError: -1 for a missing or blank reply, -2 for a reply that does not
     * parse.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_DATA = -2;

    private final PostFormBuilder builder;
    private final String parameters;
    private ProgressDialog dialog;

    RequestCall(PostFormBuilder builder) {
        this.builder = builder;
        try {
            this.parameters = HttpServer.form(builder.params);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is rethrown unchecked, so build() can throw.
            throw new RuntimeException(e);
        }
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (builder.showProgress) {
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    dialog = ProgressDialog.show(builder.context, null,
                            builder.progressMsg == null ? "请稍候..." : builder.progressMsg);
                }
            };
            // Off the main thread the show step is posted instead, because dialogs must be created
            // on the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                main.post(show);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = HttpServer.post(builder.url, null, builder.params);
                // The result is posted to the same main Handler after any posted show step, so the
                // dismiss check already sees the dialog.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        deliver(reply, callback);
                    }
                });
            }
        }).start();
    }

    private <T> void deliver(String reply, Callback<T> callback) {
        if (reply == null || reply.trim().isEmpty()) {
            callback.onError(ERROR_NETWORK, "网络异常，请稍后重试");
            return;
        }
        T t = JsonUtils.fromJson(reply, callback.clazz);
        if (t == null) {
            callback.onError(ERROR_DATA, "数据异常");
        } else if (((BaseData) t).getRet() == 1) {
            callback.onNext(t);
        } else {
            callback.onErrorData(((BaseData) t).getRet(), ((BaseData) t).getMsg(), builder.url, parameters);
        }
    }
}
