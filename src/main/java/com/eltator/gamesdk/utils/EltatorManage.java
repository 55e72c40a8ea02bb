/*
 * Sends a one-time install report and a one-time emulator report to remote logging endpoints, and
 * records each success in SPUtils storage so that later calls skip the request. activateGame
 * builds the install request from SafeLibUtil.env data: it drops the "virtual" key, encrypts the
 * JSON with TWRSAUtils and URL-encodes it. seekSimulator posts TwBaseInfo.gDes as it is. Both
 * requests are fire-and-forget. Only their onNext callbacks write the persistent marker, so a
 * failed or skipped request is tried again on the next call.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.game.sdk.utils.TWRSAUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.logreport.LogReportUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class EltatorManage {
    /**
     * Shared singleton, created lazily by getInstance on the first call and kept for the life of
     * the process.
     */
    private static EltatorManage mActivate;

    private EltatorManage() {
    }

    public static EltatorManage getInstance() {
        if (mActivate == null) {
            mActivate = new EltatorManage();
        }
        return mActivate;
    }

    /**
     * 要等 gAppId 配置下来后请调用
     */
    public String activateGame(final Context context) {
        // The key appends TwBaseInfo.gAppId, so each app id keeps its own marker, which is why
        // gAppId must be set first. The value read here is what the method returns, so a first
        // call returns "no" even when the request later succeeds.
        String tanwanflag = "" + SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no");

        // When the marker is already "yes" or there is no network, nothing is sent and nothing is
        // queued, so the report waits for the next call.
        if (!"yes".equals(tanwanflag) && Util.isNetworkConnected(context)) {
            String content = null;
            // When env returns null, content stays null and the request goes out with only the do
            // and action fields.
            JSONObject innerEnv = SafeLibUtil.env(context);
            if (null != innerEnv){
                //剔除刷机检测项
                innerEnv.remove("virtual");
                content = TWRSAUtils.encryptWithDefault(innerEnv.toString());
            }
            PostFormBuilder post = TwHttpUtils.getInstance().post();
            post
                    .url("http://msdk.gamesdk.example/androidLog.php")
                    .addDo("install")
                    .addParams("action", "install");
            if (!TextUtils.isEmpty(content)) {
                try {
                    // If UTF-8 encoding throws, the error is printed and des_data is left out, but
                    // the request is still sent.
                    post.addParams("des_data", URLEncoder.encode(content, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            post.build().execute(new Callback<BaseData>(BaseData.class) {
                /**
                 * 接口数据失败处理
                 *
                 * @param ret
                 * @param msg
                 */
                @Override
                public void onErrorData(int ret, String msg, String url, String parameters) {
                    super.onErrorData(ret, msg, url, parameters);
                    // Failures are forwarded to LogReportUtils under code 101 together with the
                    // server's ret, msg, url and parameters. The marker stays unset, so the next
                    // call retries.
                    LogReportUtils.getDefault().onLoginErrorReport(101, ret, msg, url, parameters);
                }

                @Override
                protected void onError(int errorCode, String errorMsg) {
                }

                @Override
                protected void onNext(BaseData baseData) {
                    // Only a successful response marks this app id as reported.
                    SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                }
            });
        }
        return tanwanflag;
    }

    /**
     * 成功回调后只上报一次
     * 模拟器上报
     * @param context
     */
    public void seekSimulator(final Context context) {
        // All three must hold: gDes is non-empty, the "SIMULATOR" marker is not yet stored, and
        // the network is up. Otherwise the call does nothing.
        if (!TextUtils.isEmpty(TwBaseInfo.gDes) && !("" + SPUtils.get(context, "SIMULATOR", "")).equals("SIMULATOR") && Util.isNetworkConnected(context)) {
            PostFormBuilder post = TwHttpUtils.getInstance().post();
            post
                    .url("https://log.gamesdk.example/sdk/simulator")
                    .addParams("des_data", TwBaseInfo.gDes);
            post.build().execute(new Callback<BaseData>(BaseData.class) {

                @Override
                protected void onError(int errorCode, String errorMsg) {

                }

                @Override
                protected void onNext(BaseData baseData) {
                    // Written only on success, so after an error the report is retried on a later
                    // call.
                    SPUtils.put(context, "SIMULATOR", "SIMULATOR");
                }
            });
        }
    }
}
