/*
 * Result handler for RequestCall; clazz tells the JSON parser which type to build. Override
 * onErrorData to handle server errors apart from local ones, since it also receives the request
 * URL and the encoded parameters.
 */
package com.eltator.gamesdk.net.http;

/**
 * 请求结果回调，全部在主线程执行
 */
public abstract class Callback<T> {
    final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /** ret == 1 */
    protected abstract void onNext(T t);

    /** 网络异常、无返回或数据无法解析；ret != 1 时默认也到这里 */
    protected abstract void onError(int errorCode, String errorMsg);

    /** 接口返回 ret != 1 */
    public void onErrorData(int ret, String msg, String url, String parameters) {
        onError(ret, msg);
    }
}
