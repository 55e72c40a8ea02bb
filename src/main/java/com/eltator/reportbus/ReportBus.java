/*
 * Static entry point of the report bus. init records the settings in Inspector and starts the OAID
 * lookup; until it has run, every report call returns without effect. Immediate events become
 * SoleTask Runnables, interval events are written to the database and later swept up by the
 * delayed batch push, and onLine starts a repeating heartbeat; all three run on Inspector's single
 * worker thread. User id, user name and game parameters are shared static state, read each time a
 * report is built.
 */
package com.eltator.reportbus;

import android.content.Context;

import com.eltator.reportbus.async.db.DaoFactory;
import com.eltator.reportbus.async.db.ReportDao;
import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.async.task.SoleTask;
import com.eltator.reportbus.pojo.Report;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 埋点总线：onBus 立即上传，onIntervalBus 入库批量上传，onLine 心跳
 */
public class ReportBus {

    /**
     * 初始化回调：onSuccess() 成功，onFailure(reason) 失败
     */
    public interface InitCallback {
        void onSuccess();

        void onFailure(String reason);
    }

    /**
     * One counter shared by every SoleTask and PushTask; it starts at 0.
     */
    static final AtomicInteger overloadNumbers = new AtomicInteger();
    /**
     * Copied from the driver in init; skipSession can change it later.
     */
    static volatile boolean skipSession;
    /**
     * Heartbeat interval in milliseconds.
     */
    static volatile long sessionTime = 60 * 1000;

    private static IGameParam gameParam;
    private static volatile String userId = "", userName = "";
    /**
     * Copy-on-write, so observers can be added while another thread iterates; an observer added
     * twice is called twice.
     */
    private static final List<IReportObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Passes each callback to every registered observer, in the order they were added.
     */
    private static final IReportObserver busObserver = new IReportObserver() {
        @Override
        public void onDataArrived(String data) {
            for (IReportObserver observer : observers) {
                observer.onDataArrived(data);
            }
        }

        @Override
        public void onHeartArrived(String data) {
            for (IReportObserver observer : observers) {
                observer.onHeartArrived(data);
            }
        }
    };

    public static void init(Context context, BusDriver driver, InitCallback callback) {
        if (context == null || driver == null) {
            // The callback gets the failure and nothing is initialised.
            callback.onFailure("context or driver is null");
            return;
        }
        // Only the application context is kept, so the bus holds no activity.
        Context app = context.getApplicationContext();
        skipSession = driver.isSkipSession();
        Inspector.getInspector().init(app, driver);
        DeviceParam.start(app);
        // onSuccess runs on the calling thread before init returns, while the OAID may still be
        // empty.
        callback.onSuccess();
    }

    public static void setGameParam(IGameParam param) {
        gameParam = param;
    }

    public static void skipSession(boolean skip) {
        skipSession = skip;
        // Turning sessions back on does not restart heartbeats; onLine must be called for that.
        if (skip) {
            offLine();
        }
    }

    public static void setSessionTime(long time) {
        sessionTime = time;
    }

    public static void addBusObserver(IReportObserver observer) {
        observers.add(observer);
    }

    public static IReportObserver getBusObserver() {
        return busObserver;
    }

    public static void setUserUniqueId(String uid, String name) {
        userId = uid;
        // Reports built from now on use these values; reports already built keep the values read
        // when they were created.
        userName = name;
    }

    public static void onBus(String action) {
        onBus(action, null);
    }

    public static void onBus(String action, JSONObject json) {
        // Before init the event is dropped, not queued.
        if (!Inspector.getInspector().isIsInitialized()) {
            return;
        }
        send(params(action, json));
    }

    public static void onPurchase(String id, JSONObject json) {
        if (!Inspector.getInspector().isIsInitialized()) {
            return;
        }
        HashMap<String, String> map = params("SDK_PURCHASE", json);
        // Added after the common fields, so purchase_id is the only extra key.
        map.put("purchase_id", id);
        send(map);
    }

    /**
     * 存为非立即上报，由 PushTask 批量上传
     */
    public static void onIntervalBus(String action, JSONObject json) {
        if (!Inspector.getInspector().isIsInitialized()) {
            return;
        }
        // Fields are filled on the calling thread, so the report keeps the user and time of the
        // call.
        final Report report = new Report();
        report.setUserId(userId);
        report.setUserName(userName);
        report.setTrace(action);
        report.setClickId(UUID.randomUUID().toString());
        report.setClickTime(ActionParam.Value.getCurrentTime());
        report.setAdditionalParameters(json == null ? null : json.toString());
        // Stored with right_now 0, the batch flag.
        report.setRightNow(false);
        final Inspector inspector = Inspector.getInspector();
        inspector.getRoadWorker().deliverMessage(Inspector.RoadWorker.MSG_TASK, new Runnable() {
            @Override
            public void run() {
                // The insert runs on the worker thread, keeping database writes off the caller.
                ReportDao dao = (ReportDao) DaoFactory.getDao(inspector.getApplication(), ReportDao.class);
                dao.insert(report);
                // Schedules a push only if none is pending.
                inspector.getRoadWorker().schedulePush();
            }
        });
    }

    /**
     * (重新)开始心跳：立即一次，之后每 sessionTime 一次
     */
    public static void onLine() {
        if (!Inspector.getInspector().isIsInitialized()) {
            return;
        }
        // Clears any queued heartbeat first, so repeated calls do not stack heartbeat chains.
        offLine();
        if (!skipSession) {
            // Sent with no delay, so the first heartbeat runs as soon as the worker is free.
            Inspector.getInspector().getRoadWorker().deliverMessage(Inspector.RoadWorker.MSG_ONLINE, null);
        }
    }

    public static void offLine() {
        Inspector.RoadWorker worker = Inspector.getInspector().getRoadWorker();
        // The worker is null before init, when there is nothing to cancel.
        if (worker != null) {
            worker.removeOnLineMessage();
        }
    }

    private static void send(HashMap<String, String> map) {
        Inspector.getInspector().getRoadWorker().deliverMessage(Inspector.RoadWorker.MSG_TASK, new SoleTask(overloadNumbers, map));
    }

    static HashMap<String, String> gameParams() {
        // Returns a new copy each time, so adding event fields never changes the game's own map;
        // it is empty when no game parameter source is set.
        return gameParam == null ? new HashMap<String, String>() : new HashMap<>(gameParam.getGameParams());
    }

    static HashMap<String, String> userParams() {
        HashMap<String, String> map = gameParams();
        // Set after copying the game params, so these keys override any game keys of the same
        // name.
        map.put("user_id", userId);
        map.put("user_name", userName);
        map.put("oaid", DeviceParam.getOaid());
        return map;
    }

    private static HashMap<String, String> params(String action, JSONObject json) {
        HashMap<String, String> map = userParams();
        map.put("trace", action);
        // A new random id for every event.
        map.put("click_id", UUID.randomUUID().toString());
        map.put("click_time", String.valueOf(ActionParam.Value.getCurrentTime()));
        // additional_parameters is left out when no JSON is given, e.g. onBus("login") yields the
        // user fields plus trace, click_id and click_time.
        if (json != null) {
            map.put("additional_parameters", json.toString());
        }
        return map;
    }
}
