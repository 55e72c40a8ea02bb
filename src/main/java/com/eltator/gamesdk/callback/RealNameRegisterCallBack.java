/*
 * Three-way outcome callback: success, failure or cancel, none of them carrying data.
 */
package com.eltator.gamesdk.callback;

public interface RealNameRegisterCallBack {
    void realNameRegisterSuccessfully();

    void realNameRegisterFailed();

    void realNameRegisterCancel();
}
