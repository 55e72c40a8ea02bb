/*
 * Game-facing entry point, and init must run first. init stores the Activity, listener and
 * Application in the singletons, fills TwBaseInfo with the app id, key, channel and optional base
 * URL, then starts a device-id lookup that reports activation. The credential login posts the
 * account and, on success, sets the current user and session before notifying the game. The
 * one-argument login replays the last saved account behind a loading popup, and logout clears the
 * same state and posts onLogout to the UI thread.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TwSDKListener;
import com.eltator.game.sdk.TwUser;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.game.sdk.utils.TWRSAUtils;
import com.eltator.gamesdk.bindphone.BindPhoneSwitchManager;
import com.eltator.gamesdk.callback.ComponentCallbacks;
import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.LoginBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.popwindows.TwSwiAccountLoadingPop;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.EltatorManage;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.MDIDHelper;
import com.eltator.gamesdk.utils.SafeLibUtil;
import com.eltator.logreport.LogReportUtils;

import org.json.JSONObject;

/**
 * 游戏调用的入口：初始化、登录、自动登录与注销
 */
public class TwAPI {
    private static final TwAPI instance = new TwAPI();

    public static TwAPI getInstance() {
        return instance;
    }

    /**
     * login and logout call the listener stored here without a null check, so they rely on init
     * having run.
     */
    public void init(Activity activity, String appId, String appKey, TwSDKListener listener) {
        final Application application = activity.getApplication();
        TWSDK.getInstance().setApplication(application);
        TwConnectSDK.getInstance().setActivity(activity);
        TwConnectSDK.getInstance().setListener(listener);
        TwBaseInfo.gContext = application;
        TwBaseInfo.gAppId = appId;
        TwBaseInfo.gAppKey = appKey;
        // A missing channel key gives "0", because getIntFromMateData defaults to 0.
        TwBaseInfo.gChannelId = String.valueOf(TWHttpUtils.getIntFromMateData(application, "ELTATOR_CHANNELID"));
        String baseUrl = TWHttpUtils.getMetaData(application).getString("ELTATOR_BASE_URL");
        // Without this meta-data value, BASE_URL keeps its built-in default.
        if (!TextUtils.isEmpty(baseUrl)) {
            TwBaseInfo.BASE_URL = baseUrl;
        }
        application.registerComponentCallbacks(new ComponentCallbacks());
        MDIDHelper.Pre.InitEntry(application);
        LogReportUtils.getDefault().onCreateReport(application, null);
        new MDIDHelper(application, new MDIDHelper.MDIDCallBack() {
            @Override
            public void MDIDValid(String oaid, String vaid, String aaid) {
                SafeLibUtil.oaid = oaid;
                JSONObject env = SafeLibUtil.env(application);
                if (env.optBoolean("virtual")) {
                    TwBaseInfo.gDes = TWRSAUtils.encryptWithDefault(env.toString());
                }
                // gAppId 已设置，可以上报激活与模拟器
                EltatorManage.getInstance().activateGame(application);
                EltatorManage.getInstance().seekSimulator(application);
            }
        }).start();
    }

    /**
     * RequestCall parses the reply into LoginBean and routes it: ret 1 goes to onNext, and
     * everything else goes to onError.
     */
    public void login(final Activity activity, final String account, final String password) {
        TwHttpUtils.getInstance().postBASE_URL().addDo("login")
                .addParams("uname", account)
                .addParams("pwd", password)
                .isShowprogressDia(true, activity, "正在登录...")
                .build()
                .execute(new Callback<LoginBean>(LoginBean.class) {
                    @Override
                    protected void onNext(LoginBean t) {
                        // Order matters: user and gSessionObj are set before initBindPhoneSwitch,
                        // which returns early if either is null, and before the game is notified.
                        TwUser user = new TwUser(t.getUid(), t.getUname(), t.getSessionid());
                        TWSDK.getInstance().setUser(user);
                        TwBaseInfo.gSessionObj = t;
                        // Credentials are saved only after a successful reply, so the automatic
                        // login replays an account that worked.
                        LoginInfoUtils.addLoginInfoToSDCard(activity, account, password, true);
                        LogReportUtils.getDefault().onLoginResult(t.getUname(), t.getUid());
                        BindPhoneSwitchManager.getDefault().initBindPhoneSwitch(activity, 1);
                        TwConnectSDK.getInstance().getListener().onLoginSuccess(user);
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        // msg may be a local network or parse error from RequestCall (codes -1 and
                        // -2) or the server's own message.
                        ToastUtils.toastShow(activity, msg);
                        TwConnectSDK.getInstance().getListener().onLoginFailed(msg);
                    }
                });
    }

    /**
     * 用上次登录的账号自动登录；没有保存的账号时让游戏展示登录界面
     */
    public void login(final Activity activity) {
        final LoginInfo last = LoginInfoUtils.getLastLoginInfo(activity, LoginInfoUtils.getInnerLoginInfo());
        if (TextUtils.isEmpty(last.getU()) || TextUtils.isEmpty(last.getP())) {
            TwConnectSDK.getInstance().getListener().onSwitchAccount();
            return;
        }
        // The popup decides the path: timeOutLogin replays the saved account through the
        // credential login, and swiAccount hands control back to the game.
        TwSwiAccountLoadingPop pop = new TwSwiAccountLoadingPop(activity);
        pop.setTwSwiAccountCallBack(new TwSwiAccountCallBack() {
            @Override
            public void timeOutLogin() {
                // last was captured when the popup opened, so those credentials are the ones
                // replayed.
                login(activity, last.getU(), last.getP());
            }

            @Override
            public void swiAccount() {
                TwConnectSDK.getInstance().getListener().onSwitchAccount();
            }
        });
        pop.showPop();
    }

    /**
     * 也会由心跳在后台线程调用，回调游戏放到主线程
     */
    public void logout(Activity activity) {
        // Local state is cleared before the game hears onLogout, so getUser already returns null
        // inside that callback.
        TWSDK.getInstance().setUser(null);
        TwBaseInfo.gSessionObj = null;
        LogReportUtils.getDefault().onLogoutResult();
        // activity must be non-null; runOnUiThread runs the callback at once when already on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwConnectSDK.getInstance().getListener().onLogout();
            }
        });
    }
}
