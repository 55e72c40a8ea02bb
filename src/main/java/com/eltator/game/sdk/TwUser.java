/*
 * Immutable login result that TwAPI.login builds from the server's LoginBean reply.
 */
package com.eltator.game.sdk;

/**
 * 登录成功的用户，token 即会话 id
 */
public class TwUser {
    private final String uid;
    private final String username;
    /**
     * BindPhoneSwitchManager reads this back through TWSDK.getUser() and sends it as the phpsessid
     * field.
     */
    private final String token;

    public TwUser(String uid, String username, String token) {
        this.uid = uid;
        this.username = username;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
