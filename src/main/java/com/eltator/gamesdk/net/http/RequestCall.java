package com.eltator.gamesdk.net.http;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程发送表单 POST，结果回到主线程
 */
public class RequestCall {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_DATA = -2;

    private final PostFormBuilder builder;
    private final String parameters;
    private ProgressDialog dialog;

    RequestCall(PostFormBuilder builder) {
        this.builder = builder;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : builder.params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.parameters = sb.toString();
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
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                main.post(show);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = post();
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

    private String post() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(builder.url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(parameters.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("post " + builder.url + " : " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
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
