/*
 * Checks how TwHttpUtils requests reach their callbacks, using the server from SdkTestBase. Rec
 * records each onNext, onError and onErrorData call in got, with an off-main prefix when it runs
 * on a non-main thread, so every expected string without the prefix also shows delivery on the
 * main looper. run executes a built request and waits until got holds at least n entries. Two more
 * tests check the install report and the simulator report that EltatorManage posts.
 */
package com.eltator.gamesdk.net.http;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.os.Looper;

import com.eltator.SdkTestBase;
import com.eltator.gamesdk.net.model.LoginBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.EltatorManage;
import com.eltator.gamesdk.utils.SPUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TwHttpUtilsTest extends SdkTestBase {
    final List<String> got = new ArrayList<>();

    class Rec extends Callback<LoginBean> {
        Rec() {
            super(LoginBean.class);
        }

        protected void onNext(LoginBean t) {
            got.add(main() + "next " + t.getMsg() + " " + t.getUname() + " " + t.getSessionid().isEmpty());
        }

        protected void onError(int code, String msg) {
            got.add(main() + "error " + code + " " + msg);
        }

        public void onErrorData(int ret, String msg, String url, String params) {
            got.add(main() + "data " + ret + " " + msg + " " + url + " " + params);
            // super is called after recording, so the base class still handles the data error.
            super.onErrorData(ret, msg, url, params);
        }

        String main() {
            return Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ";
        }
    }

    void run(PostFormBuilder b, int n) throws Exception {
        b.build().execute(new Rec());
        // An n of 0 returns at once, which lets a test look at the progress dialog while the
        // request is still running.
        waitFor(() -> got.size() >= n);
    }

    @Test
    public void goodReplyReachesOnNext() throws Exception {
        run(TwHttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", "alice")
                .addParams("pwd", "pw").addParams("x", null).isShowprogressDia(true, activity, "稍等"), 0);
        assertTrue(getLatestDialog().isShowing());
        waitFor(() -> got.size() == 1);
        assertEquals("next 登录成功 alice false", got.get(0));
        assertEquals("", server.received("/api.php").get(0).get("x"));
        assertFalse(getLatestDialog().isShowing());
    }

    @Test
    public void failuresReachOnError() throws Exception {
        run(TwHttpUtils.getInstance().postBASE_URL().addDo("getGameCss"), 2);
        String m = "登录已失效，请重新登录";
        // A reply with ret 0 reaches onErrorData first, with the URL and the parameters as sent,
        // and then onError with the same message.
        assertEquals(Arrays.asList("data 0 " + m + " " + TwBaseInfo.BASE_URL + " do=getGameCss", "error 0 " + m), got);
        // A reply that does not parse as the bean gives code -2. Once the server has stopped, the
        // connection failure gives -1.
        run(TwHttpUtils.getInstance().post().url("http://127.0.0.1:" + server.port() + "/kf"), 3);
        server.stop();
        run(TwHttpUtils.getInstance().postBASE_URL().addDo("login"), 4);
        assertEquals(Arrays.asList("error -2 数据异常", "error -1 网络异常，请稍后重试"), got.subList(2, 4));
    }

    @Test
    public void activateGameStoresFlag() throws Exception {
        waitFor(() -> "yes".equals(SPUtils.get(activity, "tanwanflag1001", "no")));
        List<Map<String, String>> sent = server.received("/androidLog.php");
        assertEquals(1, sent.size());
        assertEquals("install", sent.get(0).get("do"));
        assertFalse(sent.get(0).get("des_data").isEmpty());
    }

    @Test
    public void seekSimulatorPostsGDes() throws Exception {
        waitFor(() -> server.received("/androidLog.php").size() == 1);
        // gDes is static. seekSimulator posts nothing while it is null and posts it as des_data
        // once it is set, so exactly one request is expected. It is reset to null for later tests.
        TwBaseInfo.gDes = null;
        EltatorManage.getInstance().seekSimulator(activity);
        TwBaseInfo.gDes = "des";
        EltatorManage.getInstance().seekSimulator(activity);
        TwBaseInfo.gDes = null;
        // Waits for the SIMULATOR preference before counting the posts.
        waitFor(() -> "SIMULATOR".equals(SPUtils.get(activity, "SIMULATOR", "")));
        List<Map<String, String>> sent = server.received("/sdk/simulator");
        assertEquals(1, sent.size());
        assertEquals("des", sent.get(0).get("des_data"));
    }
}
