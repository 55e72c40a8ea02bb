/*
 * Holds process-wide SDK state in one eagerly created singleton: the host Application, set once by
 * TwAPI.init, and the logged-in user, which login sets and logout clears to null.
 */
package com.eltator.game.sdk;

import android.app.Application;

/**
 * SDK 的应用与当前用户
 */
public class TWSDK {
    private static final TWSDK instance = new TWSDK();
    private Application application;
    private TwUser user;

    public static TWSDK getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /** 未登录时为 null */
    public TwUser getUser() {
        return user;
    }

    public void setUser(TwUser user) {
        this.user = user;
    }
}
