/*
 * Tests the reports BusReporter sends through the server. The first is the first-start event
 * trace, which carries the game parameters and is signed with an MD5 of the app key and the time.
 * The second is the heartbeat, which starts after SDK_SESSION, repeats each period and acts on the
 * server's replies. Test names set the run order.
 */
package com.eltator.logreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.eltator.SdkTestBase;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.reportbus.util.MilitaryBox;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.time.Duration;
import java.util.Map;

// BusReporter starts once per JVM: the start test must run first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BusReporterTest extends SdkTestBase {
    @Test
    public void firstStartReports9WithGameParams() throws Exception {
        // Set before the main looper is idled, so the first-start report picks up this channel id,
        // signature and version.
        PackageInfo pi = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putInt("ELTATOR_CHANNELID", 7);
        pi.signatures = new Signature[]{new Signature("0102")};
        pi.versionName = "2.1";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> server.received("/sdk/event_trace").size() == 1);
        Map<String, String> p = server.received("/sdk/event_trace").get(0);
        // Each key=value pair is compared as a whole string, so a failure shows which key differs.
        // app_key=null passes when the key is absent, because get then returns null.
        for (String kv : "trace=9 appid=1001 kdVersion=4.8.0 sdkversion=4.8.0 sdkVersionCode=480 mtype=7 version=2.1 appVersion=2.1 signatureMD5=0cb988d042a7f28dd5fe2b55b3f5ac7a app_key=null".split(" ")) {
            String k = kv.split("=")[0];
            assertEquals(kv, k + "=" + p.get(k));
        }
        // sign is the MD5 of APP_KEY followed by the time that was sent.
        assertEquals(MilitaryBox.getMD5String(APP_KEY + p.get("time")), p.get("sign"));
        // After the first report, the first-start flag is stored as false.
        assertEquals(false, SPUtils.get(activity, "SDK_FLAG_FIRST_START", true));
    }

    @Test
    public void heartbeatFollowsLoginAndReplies() throws Exception {
        login("alice", "pw1");
        drain();
        // Login alone starts no heartbeat.
        assertEquals(0, beats());
        // An SDK_SESSION of 60000 starts the heartbeat: one beat at once and another after 60
        // seconds of looper time.
        LogReportUtils.getDefault().onReport("SDK_SESSION", new JSONObject("{SDK_SESSION:60000}"));
        waitFor(() -> beats() == 1);
        assertEquals("alice", server.received("/sdk/heart").get(0).get("user_name"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> beats() == 2);
        // Each queued reply answers the next beat, which heard sends at once. A dialog reply with
        // antiOauthContent opens the verification dialog, one with msge opens the notice dialog,
        // and user_logout logs the user out.
        server.queueHeart("{playero:'dialog',wrapper:{antiOauthContent:{nameFcm:'n'}}}");
        heard();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("twAuthenticationDialog") != null);
        server.queueHeart("{playero:'dialog',wrapper:{msge:'m'}}");
        heard();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("twAntiOauthNoticeDialog") != null);
        server.queueHeart("{playero:'user_logout'}");
        heard();
        waitFor(() -> told.contains("logout"));
        heard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        // Two timed beats plus three heard calls make 5. After the logout, neither heard nor
        // another 60 seconds adds a beat.
        assertEquals(5, beats());
        // Logging in again sends beat 6 by itself. Its queued skipSession reply means neither
        // heard nor another 60 seconds adds a beat.
        server.queueHeart("{skipSession:1}");
        login("alice", "pw1");
        waitFor(() -> beats() == 6);
        drain();
        heard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertEquals(6, beats());
    }

    private int beats() {
        return server.received("/sdk/heart").size();
    }

    private void heard() {
        LogReportUtils.getDefault().onReport("SDK_HEARD", null);
    }
}
