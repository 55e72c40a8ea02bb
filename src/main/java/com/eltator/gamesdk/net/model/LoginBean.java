/*
 * TwAPI copies uid, uname and sessionid into TwUser and keeps the whole object as the session,
 * where BindPhoneSwitchManager reads uname. fcm is the only field with a setter.
 */
package com.eltator.gamesdk.net.model;

/**
 * 登录接口返回，同时作为当前会话 TwBaseInfo.gSessionObj
 */
public class LoginBean extends BaseData {
    private String uid;
    private String uname;
    private String sessionid;
    private String fcm;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }
}
