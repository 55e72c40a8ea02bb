/*
 * Drives the real-name verification dialog through its views. The test class is both the dialog's
 * RealNameRegisterCallBack and an EventBus subscriber, so callbacks, bus events and game-listener
 * calls all go into the one told list in the order they arrive. open shows the dialog, idles the
 * main looper so the fragment is added, and looks it up by tag. submit fills in a name and an ID
 * number built from a birth date. The cases are a minor's success with the tips dialog, input
 * checks and showing only one dialog, the close icon and two customer-service routes, and a notice
 * dialog that blocks the verification dialog.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.SdkTestBase;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.callback.RealNameRegisterCallBack;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.AntiOauthEvent;
import com.eltator.reportbus.async.db.DaoFactory;
import com.eltator.reportbus.async.db.ReportDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class TwAuthenticationDialogTest extends SdkTestBase implements RealNameRegisterCallBack {
    public void realNameRegisterSuccessfully() { told.add("ok"); }
    public void realNameRegisterFailed() { told.add("bad"); }
    public void realNameRegisterCancel() { told.add("cancel"); }
    /**
     * Receives events only between register and unregister in minorAuthenticatesAndSeesTips.
     */
    @Subscribe public void on(AntiOauthEvent e) { told.add("event " + e.isSuccess()); }

    TwAuthenticationDialog open(boolean closeable) {
        TwAuthenticationDialog.show(activity, closeable);
        // The fragment is added asynchronously, so findFragmentByTag would return null without
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        TwAuthenticationDialog d = (TwAuthenticationDialog) activity.getFragmentManager().findFragmentByTag("twAuthenticationDialog");
        // The callback is set after showing, so only results that come after this line reach the
        // test.
        d.setRealNameRegisterCallBack(this);
        return d;
    }

    static View v(TwAuthenticationDialog d, String id) {
        return d.getView().findViewById(TwUtils.addRInfo("id", id));
    }

    /**
     * A negative age writes a 3-digit number, which fails the length check. Otherwise the ID is a
     * fixed six-digit prefix, the date age years before today as yyyyMMdd (LocalDate.toString with
     * its dashes removed), then 001X, which makes 18 characters in all.
     */
    static void submit(TwAuthenticationDialog d, String name, int age) {
        ((EditText) v(d, "eltator_et_authentication")).setText(name);
        ((EditText) v(d, "eltator_et_input_id")).setText(age < 0 ? "123" : "110101" + LocalDate.now().minusYears(age).toString().replace("-", "") + "001X");
        v(d, "eltator_btn_submit").performClick();
    }

    @Test
    public void minorAuthenticatesAndSeesTips() throws Exception {
        login("alice", "pw1");
        // Subscribing only around the submit captures the AntiOauthEvent sent for this
        // verification.
        EventBus.getDefault().register(this);
        TwAuthenticationDialog d = open(true);
        submit(d, "张三", 10);
        // The dialog removes itself once the server accepts the verification.
        waitFor(() -> !d.isAdded());
        EventBus.getDefault().unregister(this);
        assertEquals("认证成功", getTextOfLatestToast());
        // The preference keyed by the user's uid followed by _FCM must hold 1 after a ten-year-old
        // is verified.
        assertEquals(1, SPUtils.get(activity, TwBaseInfo.gSessionObj.getUid() + "_FCM", 0));
        // told[0] is the login. In told[1] the prefix auth, the code 1 and a space take 7
        // characters, so substring(7) is the JSON body that carries the age.
        String auth = told.get(1);
        assertTrue(auth, auth.startsWith("auth 1 "));
        assertEquals(10, new JSONObject(auth.substring(7)).getInt("age"));
        // The callback's ok is recorded before the bus event.
        assertEquals("[ok, event true]", told.subList(2, told.size()).toString());
        AlertDialog tips = getLatestAlertDialog();
        assertTrue(tips.isShowing());
        // A minor also gets a tips alert whose message mentions minors.
        assertTrue(shadowOf(tips).getMessage().toString().contains("未成年人"));
    }

    @Test
    public void opensOnceAndChecksInput() throws Exception {
        login("bob", "pw");
        TwAuthenticationDialog.show(activity, true);
        TwAuthenticationDialog d = open(true);
        // Calling show twice (once directly, once through open) still leaves only one verification
        // fragment.
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof TwAuthenticationDialog).count());
        // An empty name is rejected locally with a toast, and no setFcm request reaches the
        // server.
        submit(d, "", 30);
        assertEquals("请输入真实姓名", getTextOfLatestToast());
        assertFalse(server.received("/api.php").stream().anyMatch(p -> "setFcm".equals(p.get("do"))));
        // A 3-digit ID makes the callback report bad and shows a length toast, but the dialog
        // stays open for another try.
        submit(d, "李四", -1);
        waitFor(() -> told.contains("bad"));
        assertEquals("身份证号码应为18位", getTextOfLatestToast());
        assertTrue(d.isAdded());
        // A valid adult ID closes the dialog, and told[2] is the auth string with age 30.
        submit(d, "李四", 30);
        waitFor(() -> !d.isAdded());
        assertTrue(told.get(2).contains("\"age\":30"));
        assertFalse(getLatestAlertDialog().isShowing());
    }

    @Test
    public void closeIconAndCustomerService() throws Exception {
        login("carol", "pw");
        TwAuthenticationDialog d = open(true);
        // Clicks on each pass until some activity has been started. peek leaves the intent queued
        // for getNextStartedActivity on the next line.
        waitFor(() -> {
            v(d, "eltator_tv_customer_service").performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent i = shadowOf(activity).getNextStartedActivity();
        String url = "http://127.0.0.1:" + server.port() + "/kf";
        assertEquals(url, i.getStringExtra("url"));
        // Starts the web activity with the captured intent and checks that its first content child
        // is a WebView that loaded the url extra.
        ViewGroup content = Robolectric.buildActivity(TwCommonWebActivity.class, i).setup().get().findViewById(android.R.id.content);
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        ReportDao dao = (ReportDao) DaoFactory.getDao(activity, ReportDao.class);
        // The customer-service click is also stored as a local report row with trace 620. The
        // query is polled with the two string arguments until that row appears.
        waitFor(() -> dao.selectWithArgs(new String[]{"0", "99"}).stream().anyMatch(r -> "620".equals(r.getTrace())));
        // The close icon removes the dialog and reports cancel through the callback.
        v(d, "eltator_iv_close_dia").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isAdded());
        assertTrue(told.contains("cancel"));
        // With a kfq number set on the server, a dialog opened as not closeable hides its close
        // icon. Its customer-service click then starts an ACTION_VIEW intent whose chat URI
        // carries that number as uin, not the web page.
        server.setKfq("12345");
        TwAuthenticationDialog q = open(false);
        assertEquals(View.GONE, v(q, "eltator_iv_close_dia").getVisibility());
        waitFor(() -> {
            v(q, "eltator_tv_customer_service").performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().startsWith("mqqwpa://im/chat?chat_type=crm&uin=12345&"));
        // Dismissed by hand because this dialog has no visible close icon.
        q.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticeBlocksAuthUntilClosedAndToastFromThread() throws Exception {
        login("dan", "pw");
        // While the notice dialog is present, show for the verification dialog adds no fragment.
        TwAntiOauthNoticeDialog.show(activity, null, "休息一下");
        TwAuthenticationDialog.show(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("twAuthenticationDialog"));
        View n = ((TwAntiOauthNoticeDialog) activity.getFragmentManager().findFragmentByTag("twAntiOauthNoticeDialog")).getView();
        assertEquals("休息一下", ((TextView) n.findViewById(TwUtils.addRInfo("id", "eltator_tv_notice_msg"))).getText().toString());
        // The notice's OK button removes the notice, after which open can show the verification
        // dialog.
        n.findViewById(TwUtils.addRInfo("id", "eltator_btn_notice_ok")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("twAntiOauthNoticeDialog"));
        open(true).dismiss();
        // The toast appears only after the main looper is idled, so a toastShow call from a plain
        // thread is expected to reach the main thread.
        Thread t = new Thread(() -> ToastUtils.toastShow(activity, "后台"));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("后台", getTextOfLatestToast());
    }
}
