/*
 * Mutable static globals shared across the SDK. TwAPI.init writes the app identity, channel and
 * base URL, and login and logout set and clear gSessionObj. The ids are empty strings until init
 * runs.
 */
package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginBean;

/**
 * SDK 全局信息，TwAPI.init 与登录时填写
 */
public class TwBaseInfo {
    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gChannelId = "";
    /** 当前登录会话，未登录时为 null */
    public static LoginBean gSessionObj;
    /** 模拟器设备信息（RSA 加密），只在虚拟设备上设置 */
    public static String gDes;
    public static Context gContext;
    public static String requestrole = "sdk";
    /** SDK 接口地址，可由 meta-data ELTATOR_BASE_URL 改写 */
    public static String BASE_URL = "http://msdk.gamesdk.example/api.php";
}
