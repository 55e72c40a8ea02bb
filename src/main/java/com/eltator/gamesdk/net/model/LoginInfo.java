/*
 * Saved-account record read back by TwAPI's automatic login, which needs both u and p to be
 * non-empty. s has a setter but no getter here.
 */
package com.eltator.gamesdk.net.model;

/**
 * 本地保存的账号：u 账号，p 密码，s 是否保存密码
 */
public class LoginInfo {
    private String u;
    private String p;
    private boolean s;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setS(boolean s) {
        this.s = s;
    }
}
