/*
 * Drives the report bus under Robolectric against the stub game server in the inherited server
 * field, and checks both which forms reach /sdk/event_trace and which rows stay in the ReportDao
 * table. Each test first changes some shared global state and then polls through waitFor until the
 * effect appears. That state includes the first-start flag, TwBaseInfo.gAppKey, the http.proxyPort
 * property, the active network and ReportBus.overloadNumbers. post() looks up a single report on
 * the server by its trace field.
 */
package com.eltator.reportbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.eltator.SdkTestBase;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.logreport.sdk.GameParam;
import com.eltator.reportbus.async.db.DaoFactory;
import com.eltator.reportbus.async.db.ReportDao;
import com.eltator.reportbus.async.observer.IMdidObserver;
import com.eltator.reportbus.util.MdidObserver;
import com.eltator.reportbus.util.MilitaryBox;
import com.eltator.reportbus.util.UrlConfig;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

// BusReporter starts once per JVM: the start test must run first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportBusTest extends SdkTestBase {
    @Test
    public void laterStartReports10() throws Exception {
        // With the first-start flag false, this run takes the later-start path, and the test
        // expects it to post trace "10".
        SPUtils.put(activity, "SDK_FLAG_FIRST_START", false);
        // Robolectric does not run main-looper tasks by itself, so one second of shadow time is
        // idled to let the start code's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> post("10") != null);
    }

    @Test
    public void mdidObserverHandsOnDeviceIds() throws Exception {
        // A one-element array lets the lambda write its result, since it can only capture
        // effectively final locals.
        String[] got = new String[1];
        // Joining the three ids with commas means three empty ids read as ",,".
        IMdidObserver o = (oaid, vaid, aaid) -> got[0] = oaid + "," + vaid + "," + aaid;
        new MdidObserver(activity, o).start();
        waitFor(() -> got[0] != null);
        assertEquals(",,", got[0]);
        // The MdidSdk stub returns ANDROID_ID as the OAID, so "a1" should arrive with empty VAID
        // and AAID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // Resetting got makes the next waitFor wait for the second observer, not the first one's
        // answer.
        got[0] = null;
        new MdidObserver(activity, o).start();
        waitFor(() -> got[0] != null);
        assertEquals("a1,,", got[0]);
    }

    @Test
    public void reportsGoAtOnceOrInOneBatch() throws Exception {
        ReportDao dao = (ReportDao) DaoFactory.getDao(activity, ReportDao.class);
        ReportBus.overloadNumbers.set(0);
        LogReportUtils.getDefault().onReport("350", new JSONObject("{k:1}"));
        waitFor(() -> post("350") != null);
        Map<String, String> p = post("350");
        // The sign is the MD5 of the app key followed by the form's time, which is the same check
        // the stub server makes before it answers 200.
        assertEquals(MilitaryBox.getMD5String(APP_KEY + p.get("time")), p.get("sign"));
        // The report's JSON travels as an escaped string under additional_parameters inside the
        // data field.
        assertTrue(p.get("data").contains("\"additional_parameters\":\"{\\\"k\\\":1}\""));
        waitFor(() -> dao.selectWithArgs(new String[]{"1", "9"}).isEmpty());
        LogReportUtils.getDefault().onReport("SDK_PURCHASE", new JSONObject("{SDK_PURCHASE_ID:'p1',m:6}"));
        waitFor(() -> post("SDK_PURCHASE") != null);
        assertEquals("p1", post("SDK_PURCHASE").get("purchase_id"));
        // SDK_PURCHASE_ID is lifted out into purchase_id, and only the remaining keys stay in
        // additional_parameters.
        assertEquals("{\"m\":6}", post("SDK_PURCHASE").get("additional_parameters"));
        // A wrong key fails the server's sign check, so 351 is expected to stay in the table.
        // setGameParam is called again after each key change because the test relies on it to take
        // up the new key.
        TwBaseInfo.gAppKey = "bad";
        ReportBus.setGameParam(new GameParam());
        LogReportUtils.getDefault().onReport("351", null);
        // The {"0","9"} query counts reports left waiting: one more for each failed send (351,
        // 354, 355), and empty once the batch has gone.
        waitFor(() -> dao.selectWithArgs(new String[]{"0", "9"}).size() == 1);
        TwBaseInfo.gAppKey = APP_KEY;
        ReportBus.setGameParam(new GameParam());
        // a report that gets no reply, or finds no network, waits for the batch
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 picks a free port, and closing the socket leaves nothing listening there, so
            // a proxy on that port refuses every connection.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        LogReportUtils.getDefault().onReport("354", null);
        waitFor(() -> dao.selectWithArgs(new String[]{"0", "9"}).size() == 2);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ConnectivityManager cm = (ConnectivityManager) Inspector.getInspector().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The old NetworkInfo is kept so it can be put back after the no-network case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LogReportUtils.getDefault().onReport("355", null);
        waitFor(() -> dao.selectWithArgs(new String[]{"0", "9"}).size() == 3);
        shadowOf(cm).setActiveNetworkInfo(network);
        LogReportUtils.getDefault().onIntervalReport("352");
        // Raising overloadNumbers to 9 is what lets report 353 flush the queue: afterwards the
        // table must be empty and 353 never posted on its own.
        ReportBus.overloadNumbers.set(9);
        LogReportUtils.getDefault().onReport("353", null);
        waitFor(() -> dao.selectWithArgs(new String[]{"0", "9"}).isEmpty());
        List<Map<String, String>> all = server.received("/sdk/event_trace");
        // The batch is taken to be the newest event_trace form, whose data must name all five
        // queued traces.
        String batch = all.get(all.size() - 1).get("data");
        assertTrue(batch, batch.contains("351") && batch.contains("352") && batch.contains("353") && batch.contains("354") && batch.contains("355"));
        assertNull(post("353"));
        assertNull(post("354"));
    }

    @Test
    public void urlConfigAddsOneRequestId() {
        String t = UrlConfig.createUriConfig("http://h/t", "http://h/b?x=1").getTraceUrl();
        // A requestid of 32 word characters and requestrole=sdk are appended with "?" when the URL
        // has no query and with "&" when it has one.
        assertTrue(t, t.matches("http://h/t\\?requestid=\\w{32}&requestrole=sdk"));
        assertTrue(UrlConfig.createUriConfig(t, "http://h/b?x=1").getHeartUrl().matches("http://h/b\\?x=1&requestid=\\w{32}&requestrole=sdk"));
        // A URL that already carries a requestid is left unchanged rather than given a second one.
        assertEquals(t, UrlConfig.createUriConfig(t, t).getTraceUrl());
    }

    /**
     * Returns the oldest recorded event_trace form whose trace field equals the given one, or null
     * if none has arrived yet.
     */
    private Map<String, String> post(String trace) {
        for (Map<String, String> p : server.received("/sdk/event_trace")) {
            if (trace.equals(p.get("trace"))) {
                return p;
            }
        }
        return null;
    }
}
