/*
 * Feeds SDK lifecycle and game events into the ReportBus library and reacts to the heartbeat
 * replies it delivers. onCreateReport builds the bus once, registers an observer and, a second
 * later, sends a first-start or repeat-start event. onLoginResult and onLogoutResult switch the
 * bus online and offline and set the isLogin flag that onReport checks. onReport routes session
 * settings, purchases and heartbeat requests to their own bus calls and forwards every other
 * action unchanged. The observer's heartbeat handler periodically requests garbage collection and,
 * depending on a directive in the reply, shows a dialog, logs the player out or exits the process.
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.dialog.TwAntiOauthNoticeDialog;
import com.eltator.gamesdk.dialog.TwAuthenticationDialog;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.GcTrigger;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.logreport.impl.AbstractReporter;
import com.eltator.reportbus.BusDriver;
import com.eltator.reportbus.ReportBus;
import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.util.Logger;
import com.eltator.reportbus.util.UrlConfig;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别异常埋点，附加HeartBeat
 */
public final class BusReporter extends AbstractReporter{
    /**
     * Guards onCreateReport so the bus is initialised and the observer registered only on the
     * first call for this instance.
     */
    private boolean isInit;
    /**
     * Set by the login and logout callbacks; onReport re-sends onLine for session changes and
     * heartbeat requests only while this is true.
     */
    private boolean isLogin = false;
    /**
     * Session-skip flag passed to ReportBus; onReport sets it to true whenever the configured
     * session time is under 60 seconds.
     */
    private boolean SDK_SESSION = true;
    /**
     * Session time in milliseconds, 60000 by default, replaced by the SDK_SESSION value received
     * in onReport.
     */
    private long SDK_SESSION_TIME = 60 * 1000;

    /**
     * heartTime is the arrival time of the latest heartbeat; gcTime is the time of the last
     * garbage-collection request, and stays 0 until the first heartbeat.
     */
    private long heartTime, gcTime;
    /**
     * Minimum gap between garbage-collection requests: 8 hours at first, lowered to 5 hours after
     * the first request runs.
     */
    private long triggerTime = TimeUnit.HOURS.toMillis(8);

    /**
     * Builds a BusDriver with debug logging, memory cache skipped, session skipped and the event
     * and heartbeat endpoints, then starts ReportBus. The init result is only logged, so a failed
     * init does not stop onCreateReport.
     */
    private void initBusReporter(Context appCon) {
        Log.e("eltator", "initBusReporter");
        BusDriver busDriver = new BusDriver.Builder()
                .setDebug(true)
                .skipMemoryCache(true)
                .setSkipSession(true)
                .setUrlConfig(UrlConfig.createUriConfig("https://log.eltator.com/sdk/event_trace", "https://log.eltator.com/sdk/heart"))
                .build();

        ReportBus.init(appCon, busDriver, new ReportBus.InitCallback() {
            @Override
            public void onSuccess() {
                Log.e("eltator", "BusReporter 初始化成功");
                Logger.i("BusReporter 初始化成功");
            }

            @Override
            public void onFailure(String reason) {
                Log.e("eltator", "BusReporter 初始化失败 = " + reason);
                TwLogUtils.i(reason);
            }
        });
    }

    @Override
    public void onCreateReport(final Context context, Bundle savedInstanceState) {
        super.onCreateReport(context, savedInstanceState);

        if (isInit) {
            return;
        }

        isInit = true;
        initBusReporter(context);

        // Game parameters, session mode and session time are applied right after init, before any
        // event is sent.
        ReportBus.setGameParam(new GameParam());
        ReportBus.skipSession(SDK_SESSION);
        ReportBus.setSessionTime(SDK_SESSION_TIME);

        // Main-looper handler shared by the delayed start event and the delayed exit, so both run
        // on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ReportBus.addBusObserver(new IReportObserver() {
            @Override
            public void onDataArrived(String data) {
                Logger.i("ReportBus :" + data);
            }

            @Override
            public void onHeartArrived(String data) {
                heartTime = System.currentTimeMillis();
                // The first heartbeat only records the baseline. For example, heartbeats at t=0
                // and t=8h trigger a GC at 8h, and the next GC comes no earlier than 13h because
                // the threshold then drops to 5h.
                if (gcTime == 0) {
                    gcTime = heartTime;
                } else {
                    if (heartTime - gcTime >= triggerTime) {
                        gcTime = heartTime;
                        try {
                            // If the class cannot be loaded, forName throws and the catch swallows
                            // the exception. Both the GC request and the threshold change are then
                            // skipped, although gcTime has already moved forward.
                            Class.forName("com.eltator.gamesdk.utils.GcTrigger");
                            GcTrigger.DEFAULT.runGc();
                            if (triggerTime >= TimeUnit.HOURS.toMillis(8)) {
                                triggerTime = TimeUnit.HOURS.toMillis(5);
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                        Logger.i("ReportBus GcTrigger");
                    }
                }

                // Directives are acted on only when the connected context is a live Activity and
                // the JSON parsed; otherwise the heartbeat is just logged.
                if (data != null) {
                    Context con = TwConnectSDK.getInstance().getActivity();
                    HeartResult heartResult = JsonUtils.fromJson(data, HeartResult.class);
                    if (con != null && con instanceof Activity) {
                        Activity activity = (Activity) con;
                        if (!activity.isFinishing() && heartResult != null) {
                            int skipSession = heartResult.getSkipSession();
                            // Only the value 1 changes anything, and it turns session skipping on;
                            // no reply turns it off here.
                            if (skipSession == 1) {
                                ReportBus.skipSession(true);
                            }
                            if (!TextUtils.isEmpty(heartResult.getPlayero())) {
                                if (heartResult.getPlayero().equals("dialog")) {
                                    if (heartResult.getWrapper() != null) {
                                        AntiOauthContent content = heartResult.getWrapper().getAntiOauthContent();
                                        // A non-empty name field in the anti-addiction content
                                        // shows the authentication dialog; otherwise the notice
                                        // dialog shows the content and message.
                                        if (content != null && !TextUtils.isEmpty(content.getNameFcm())) {
                                            TwAuthenticationDialog.show(activity, false);
                                        } else {
                                            TwAntiOauthNoticeDialog.show(activity, heartResult.getWrapper().getAntiOauthContent(), heartResult.getWrapper().getMsge());
                                        }
                                    }
                                } else if (heartResult.getPlayero().equals("user_logout")) {
                                    ToastUtils.toastLongShow(activity, "亲爱的玩家，您好！账号异常，如有需要请联系客服");
                                    TwAPI.getInstance().logout(activity);
                                } else if (heartResult.getPlayero().equals("app_logout")) {
                                    ToastUtils.toastLongShow(activity, "亲爱的玩家，您好！账号异常，如有需要请联系客服");
                                    // The exit is delayed six seconds so the long toast can be
                                    // read before the process ends.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.exit(0);
                                        }
                                    }, 6000);
                                } else if (heartResult.getPlayero().equals("passportCheck")) {

                                }
                            }
                        }
                    }
                }

                Logger.i("heart:" + data);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored flag defaults to true, so a fresh install sends event 9 once. The
                // flag is then saved as false, and every later start sends event 10.
                boolean isFirstStart = (boolean) SPUtils.get(context, "SDK_FLAG_FIRST_START", true);
                if (isFirstStart) {
                    ReportBus.onBus("9");
                    SPUtils.put(context, "SDK_FLAG_FIRST_START", false);
                } else {
                    ReportBus.onBus("10");
                }
            }
        },1000);
    }

    @Override
    public void onLoginResult(String userName, String uid) {
        super.onLoginResult(userName, uid);

        Logger.i("uid :" + uid);
        // The uid and name are attached before onLine, so the online report carries this user.
        ReportBus.setUserUniqueId(uid, userName);
        ReportBus.onLine();
        isLogin = true;
    }

    @Override
    public void onLogoutResult() {
        super.onLogoutResult();
        ReportBus.offLine();
        isLogin = false;
    }

    @Override
    public void onReport(String action, JSONObject paramsJsObj) {
        super.onReport(action, paramsJsObj);

        // SDK_SESSION carries a millisecond duration: 30000 turns session skipping on, and 120000
        // turns it off. A missing or non-numeric value throws JSONException, which is logged and
        // leaves the previous settings unchanged.
        if ("SDK_SESSION".equals(action) && paramsJsObj != null) {
            Logger.i("SDK_SESSION");
            try {
                SDK_SESSION_TIME = paramsJsObj.getLong("SDK_SESSION");
                Logger.i("SDK_SESSION_TIME = " + SDK_SESSION_TIME);

                SDK_SESSION = SDK_SESSION_TIME < 60 * 1000 ? true : false;

                ReportBus.skipSession(SDK_SESSION);
                ReportBus.setSessionTime(SDK_SESSION_TIME);

                // Re-announces online for a logged-in user only after the new session settings
                // have been applied.
                if (isLogin) {
                    ReportBus.onLine();
                }

            } catch (JSONException exp) {
                Logger.i(exp.getMessage());
            }

            return;
        }

        if ("SDK_PURCHASE".equals(action)) {
            Logger.i("SDK_PURCHASE");

            if(paramsJsObj != null) {
                String purchaseName = "SDK_PURCHASE_ID";
                // The purchase id is taken out of the parameters and passed separately. optString
                // returns an empty string rather than throwing when the key is absent.
                String id = paramsJsObj.optString(purchaseName);

                // remove changes the caller's JSONObject, so the id no longer appears in that
                // object after this call.
                paramsJsObj.remove(purchaseName);
                ReportBus.onPurchase(id, paramsJsObj);
            }
            return;
        }

        // SDK_HEARD sends no event of its own; it only re-sends onLine while logged in.
        if ("SDK_HEARD".equals(action)) {
            if (isLogin) {
                ReportBus.onLine();
            }
            return;
        }

        // Any other action goes to the generic bus event with its parameters as given, which may
        // be null.
        ReportBus.onBus(action, paramsJsObj);
    }

    @Override
    public void onIntervalReport(String action, JSONObject paramsJsObj) {
        super.onIntervalReport(action, paramsJsObj);
        // Interval reports skip all the routing in onReport and go straight to the bus.
        ReportBus.onIntervalBus(action, paramsJsObj);
    }
}
