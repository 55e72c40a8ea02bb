/*
 * Uploads stored reports as one batch when the network is up. It reads rows from the report table,
 * turns them into a JSON array, signs a copy of the shared parameter map and posts it to the trace
 * URL. A response with http_code 200 deletes exactly the uploaded rows and resets the overload
 * counter it shares with SoleTask; any other outcome leaves the rows stored. An empty read instead
 * clears pending push messages on the road worker.
 */
package com.eltator.reportbus.async.task;

import android.text.TextUtils;

import com.eltator.reportbus.ActionParam;
import com.eltator.reportbus.Inspector;
import com.eltator.reportbus.ReportBus;
import com.eltator.reportbus.async.db.DaoFactory;
import com.eltator.reportbus.async.db.ReportDao;
import com.eltator.reportbus.async.net.HttpServer;
import com.eltator.reportbus.pojo.Report;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.MilitaryBox;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从数据库提取上传
 */
public class PushTask implements Runnable{

    /**
     * Shared with SoleTask; counts reports stored since the last reset, which happens here after a
     * successful batch.
     */
    private AtomicInteger overloadNumbers;
    private HashMap<String, String> hashMap;

    public PushTask(AtomicInteger overloadNumbers, HashMap<String, String> hashMap){
        this.overloadNumbers = overloadNumbers;
        this.hashMap = hashMap;
    }

    @Override
    public void run(){
        if(!MilitaryBox.isNetWorkAvailable(Inspector.getInspector().getApplication())) {
            Logger.d("NetWork is not Available!");
            return;
        }

        ReportDao reportDao = (ReportDao)DaoFactory.getDao(Inspector.getInspector().getApplication(), ReportDao.class);
        List<Report> reports = reportDao.selectWithArgs(
                new String[]{"0", String.valueOf(Inspector.getInspector().getDriver().getUploadNumbers())});

        // When nothing is read, pending push messages are removed and nothing is posted.
        if(reports == null || reports.size() == 0) {
            Inspector.getInspector().getRoadWorker().removePushMessage();
            return;
        }
        int length = reports.size();
        Logger.d("PushTask begin");
        JSONArray data = new JSONArray();
        StringBuilder ids = new StringBuilder();
        Report report;
        for(int i = 0; i < length; i++) {
            report = reports.get(i);
            try {
                JSONObject reportJsObj = new JSONObject();
                reportJsObj.put("click_id", report.getClickId());
                reportJsObj.put("click_time", report.getClickTime());
                reportJsObj.put("user_id", report.getUserId());
                reportJsObj.put("user_name", report.getUserName());
                reportJsObj.put("click_type", report.getTrace());
                String ext = report.getAdditionalParameters();
                if(!TextUtils.isEmpty(ext)) {
                    reportJsObj.put("additional_parameters", ext);
                }
                data.put(reportJsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Ids are joined with commas and no trailing comma. For example, rows 3, 7 and 9 give
            // "3,7,9" for the IN clause of the later delete.
            ids.append(String.valueOf(report.getId()));
            if(i != length - 1) {
                ids.append(",");
            }
        }
        // Only a shallow copy is changed, so the shared map keeps its app_key for the next run.
        // The copy loses app_key and gains time, sign and data.
        hashMap = (HashMap<String, String>)hashMap.clone();

        String appKey = hashMap.get("app_key");
        hashMap.remove("app_key");
        long time = ActionParam.Value.getCurrentTime();
        String sign = MilitaryBox.getMD5String(appKey + time);
        hashMap.put("time", String.valueOf(time));
        hashMap.put("sign", sign);
        hashMap.put("data", data.toString());

        String result = HttpServer.post(Inspector.getInspector().getDriver().getUrlConfig().getTraceUrl(), null, hashMap);

        if(!TextUtils.isEmpty(result)) {
            try{
                JSONObject job = new JSONObject(result);
                // Only a parsable response whose http_code is 200 counts as success; otherwise the
                // rows stay for another run.
                if(job.optInt("http_code") == 200) {
                    reportDao.delete(" id IN (" + ids.toString() + ")", null);
                    overloadNumbers.set(0);
                }
            } catch (JSONException e) {
                Logger.d(e.getMessage());
            }

            // The bus observer gets every non-empty response, even one that failed or did not
            // parse.
            ReportBus.getBusObserver().onDataArrived(result);
        }

        hashMap = null;
        Logger.d("PushTask end");
    }
}
