/*
 * Singleton that ties the SDK to the game: TwAPI.init stores the current Activity and the game's
 * listener here, and other code reads them to show UI or report results. The AuthenticationBean is
 * created once and has no setter, so callers update that single shared instance rather than
 * replacing it.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;

import com.eltator.game.sdk.TwSDKListener;
import com.eltator.gamesdk.net.model.AuthenticationBean;

/**
 * 连接游戏：当前 Activity、游戏回调与实名认证状态
 */
public class TwConnectSDK {
    private static final TwConnectSDK instance = new TwConnectSDK();
    private Activity activity;
    private TwSDKListener listener;
    private final AuthenticationBean authenticationBean = new AuthenticationBean();

    public static TwConnectSDK getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TwSDKListener getListener() {
        return listener;
    }

    public void setListener(TwSDKListener listener) {
        this.listener = listener;
    }

    public AuthenticationBean getAuthenticationBean() {
        return authenticationBean;
    }

    /**
     * Does nothing when init has not yet set a listener.
     */
    public void setAuthenticationSucc(int code, String json) {
        if (listener != null) {
            listener.onAuthenticationSucc(code, json);
        }
    }
}
