/*
 * Holds the trace and heartbeat URLs and hands each one out with a fresh request id and request
 * role appended.
 */
package com.eltator.reportbus.util;

import android.text.TextUtils;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;

import java.util.Random;

/**
 * 网址配置
 */
public class UrlConfig {
    private String traceUrl = "http://datahub.example/log.gif?activity=ods_sdk_step_log&uid=%s&user_name=%s&platform=%s";//路径追踪接口
    private String heartUrl = "http://datahub.example/log.gif?activity=ods_sdk_heartbeat_log&uid=%s&user_name=%s&platform=%s";//在线时长接口
    public UrlConfig(){}

    private UrlConfig(String traceUrl, String heartUrl){
        this.traceUrl = traceUrl;
        this.heartUrl = heartUrl;
    }

    public static UrlConfig createUriConfig(String traceUrl, String heartUrl){
        return new UrlConfig(traceUrl, heartUrl);
    }

    /**
     * Each call makes a new request id, so two calls give different URLs.
     */
    public String getTraceUrl() {
        return addRequestId(traceUrl);
    }

    public String getHeartUrl() {
        return addRequestId(heartUrl);
    }

    public String addRequestId(String url){
        // Null or empty URLs come back unchanged.
        if(!TextUtils.isEmpty(url)){
            long time = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(url);
            // The id is the MD5 of the app key, the current time in ms and a random number from 0
            // to 65534.
            String request_Id = MD5.getMD5String(TwBaseInfo.gAppKey+time+new Random().nextInt(65535));
            // A URL that already has requestid is left alone. Otherwise the pair is joined with &
            // when a query exists, so a?x=1 becomes a?x=1&requestid=…&requestrole=…, and with ?
            // when there is none.
            if(!url.contains("requestid")){
                if(url.contains("?")){
                    sb.append("&").append("requestid").append("=").append(request_Id).append("&").append("requestrole").append("=").append(TwBaseInfo.requestrole);
                }else{
                    sb.append("?").append("requestid").append("=").append(request_Id).append("&").append("requestrole").append("=").append(TwBaseInfo.requestrole);
                }
            }
            url = sb.toString();
        }
        return url;
    }
}
