/*
 * Sends one heartbeat when the network is up. It signs the caller's parameter map in place, posts
 * it to the heart URL and passes the response to the bus observer and then to the observer given
 * at construction.
 */
package com.eltator.reportbus.async.task;

import android.support.annotation.NonNull;

import com.eltator.reportbus.Inspector;
import com.eltator.reportbus.ReportBus;
import com.eltator.reportbus.async.net.HttpServer;
import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.MilitaryBox;

import java.util.HashMap;

/**
 * 在线任务
 */

public class OnLineTask implements Runnable{

    private HashMap<String, String> hashMap;
    private IReportObserver observer;
    /**
     * Timestamp used both as the time parameter and inside the signature.
     */
    private long time;

    public OnLineTask(@NonNull HashMap<String, String> hashMap, IReportObserver observer, long time){
         this.hashMap = hashMap;
         this.observer = observer;
         this.time = time;
    }

    @Override
    public void run() {
        if(!MilitaryBox.isNetWorkAvailable(Inspector.getInspector().getApplication())) {
            Logger.d("NetWork is not Available!");
            return;
        }
        String appKey = hashMap.get("app_key");
        // The caller's map is not copied, so after this run it has lost app_key and gained time
        // and sign.
        hashMap.remove("app_key");
        // The sign is the MD5 of the app key followed by the time, e.g. key k and time 123 hash
        // "k123".
        String sign = MilitaryBox.getMD5String(appKey + time);
        hashMap.put("time", String.valueOf(time));
        hashMap.put("sign", sign);
        String data = HttpServer.post(Inspector.getInspector().getDriver().getUrlConfig().getHeartUrl(), null, hashMap);
        ReportBus.getBusObserver().onHeartArrived(data);
        observer.onHeartArrived(data);
        hashMap = null;
        Logger.d("OnLineTask");
    }
}
