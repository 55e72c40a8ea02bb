/*
 * Callbacks the game implements, reached through TwConnectSDK after login attempts, account
 * switching, logout and real-name results.
 */
package com.eltator.game.sdk;

/**
 * 游戏接入方实现的回调
 */
public interface TwSDKListener {
    void onLoginSuccess(TwUser user);

    void onLoginFailed(String msg);

    /** 需要游戏展示登录界面，让玩家换一个账号登录 */
    void onSwitchAccount();

    void onLogout();

    /** 实名认证结果，json 为认证接口返回 */
    void onAuthenticationSucc(int code, String json);
}
