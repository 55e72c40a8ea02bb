/*
 * Collects the target URL, form fields and progress-dialog settings, then passes itself to
 * RequestCall through build. The fields are package-private so that RequestCall can read them
 * directly.
 */
package com.eltator.gamesdk.net.http;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单 POST 请求的参数
 */
public class PostFormBuilder {
    String url;
    /**
     * Fields are sent in the order added; a repeated key overwrites the earlier value but keeps
     * its original position.
     */
    final Map<String, String> params = new LinkedHashMap<>();
    boolean showProgress;
    Context context;
    String progressMsg;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addDo(String value) {
        return addParams("do", value);
    }

    public PostFormBuilder addParams(String key, String value) {
        // A null value becomes "", so the encoded form carries an empty field instead of null.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public PostFormBuilder isShowprogressDia(boolean show, Context context) {
        return isShowprogressDia(show, context, null);
    }

    /** 请求期间显示进度框 */
    public PostFormBuilder isShowprogressDia(boolean show, Context context, String msg) {
        this.showProgress = show;
        this.context = context;
        this.progressMsg = msg;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
