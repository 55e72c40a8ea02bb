/*
 * Stores one reported action and, where possible, uploads it at once. After the initialization
 * check it builds a Report from the caller's map and inserts it with rightNow set. It then does
 * one of three things: it triggers a batch push when too many reports have piled up, keeps the row
 * when there is no network, or posts this single report to the trace URL and deletes the row on
 * http_code 200. Every path without a successful upload clears rightNow on the stored row through
 * updateReportState.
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
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即上传
 */

public class SoleTask implements Runnable{

    private HashMap<String, String> hashMap;
    /**
     * Shared with PushTask; counts reports stored since the last reset.
     */
    private AtomicInteger overloadNumbers;

    public SoleTask(AtomicInteger overloadNumbers, HashMap<String, String> hashMap){
        this.hashMap = hashMap;
        this.overloadNumbers = overloadNumbers;
    }

    @Override
    public void run() {

        if(!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }

        Logger.d("SoleTask begin");
        ReportDao reportDao = (ReportDao)DaoFactory.getDao(Inspector.getInspector().getApplication(), ReportDao.class);

        Report report = new Report();

        String userId = hashMap.get("user_id");
        report.setUserId(userId);
        String userName = hashMap.get("user_name");
        report.setUserName(userName);
        String trace = hashMap.get("trace");
        report.setTrace(trace);
        String clickId = hashMap.get("click_id");
        report.setClickId(clickId);
        // click_time must be present and numeric, because Long.valueOf throws
        // NumberFormatException otherwise, before anything is inserted.
        long actionTime = Long.valueOf(hashMap.get("click_time"));
        report.setClickTime(actionTime);
        String ext = hashMap.get("additional_parameters");
        report.setAdditionalParameters(ext);

        report.setRightNow(true);
        // insert gives the new row id, or -1 on failure; the id is later used to update or delete
        // this exact row.
        long result = reportDao.insert(report);

        //检测是否溢出，打包上传
        if(result != -1) {
            // When the count reaches the driver's overload number, this report is kept, a batch
            // push is requested and the counter restarts at 0. For example, with a limit of 10 and
            // nine reports already counted, the report is not posted on its own.
            if(overloadNumbers.incrementAndGet() >= Inspector.getInspector().getDriver().getOverloadNumbers()){
                updateReportState(reportDao, result, report);
                Inspector.getInspector().getRoadWorker().deliverMessage(Inspector.RoadWorker.MSG_PUSH, null);
                overloadNumbers.set(0);
            }else if(!MilitaryBox.isNetWorkAvailable(Inspector.getInspector().getApplication())) {
                Logger.d("NetWork is not Available!");
                updateReportState(reportDao, result, report);
            } else {
                JSONArray data = new JSONArray();
                try {
                    JSONObject reportJsObj = new JSONObject();
                    reportJsObj.put("click_id", clickId);
                    reportJsObj.put("click_time", actionTime);
                    reportJsObj.put("user_id", userId);
                    reportJsObj.put("user_name", userName);
                    reportJsObj.put("click_type", trace);
                    if(!TextUtils.isEmpty(ext)) {
                        reportJsObj.put("additional_parameters", ext);
                    }
                    data.put(reportJsObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unlike PushTask, the caller's map is changed in place: app_key is removed, and
                // time, sign and data are added. The sign is the MD5 of the app key followed by
                // the time.
                String appKey = hashMap.get("app_key");
                hashMap.remove("app_key");
                long time = ActionParam.Value.getCurrentTime();
                String sign = MilitaryBox.getMD5String(appKey + time);

                hashMap.put("time", String.valueOf(time));
                hashMap.put("sign", sign);
                hashMap.put("data", data.toString());

                String resultData = HttpServer.post(Inspector.getInspector().getDriver().getUrlConfig().getTraceUrl(), null, hashMap);

                if(!TextUtils.isEmpty(resultData)) {
                    try{
                        JSONObject job = new JSONObject(resultData);
                        if(job.optInt("http_code") == 200) {
                            // Success removes just this row by its id.
                            reportDao.delete("id= ?", new String[]{String.valueOf(result)});
                        } else {
                            updateReportState(reportDao, result, report);
                        }
                    } catch (JSONException e) {
                        updateReportState(reportDao, result, report);
                        Logger.d(e.getMessage());
                    }

                    // Any non-empty response reaches the bus observer, whatever its http_code.
                    ReportBus.getBusObserver().onDataArrived(resultData);
                } else {
                    updateReportState(reportDao, result, report);
                }
            }

        }else {
            Logger.e("SoleTask ReportDao.insert(T t) return -1");
        }

        hashMap = null;
        Logger.d("SoleTask end");
    }

    /**
     * Clears rightNow on the report and writes it to its row by id, so the row is kept rather than
     * deleted.
     */
    private void updateReportState(ReportDao reportDao, long result, Report report){
        report.setRightNow(false);
        reportDao.update(report, "id= ?", new String[]{String.valueOf(result)});
    }
}
