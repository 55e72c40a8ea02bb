/*
 * Exercises TwAPI end to end against the server from SdkTestBase. The tests cover the memory-trim
 * hook registered by init, reading the device id, the one-time install report, password login and
 * account saving, auto-login from a saved account, and logout. Results are read from the recorded
 * listener strings, log output, shared preferences, the saved-account file and the requests the
 * server received.
 */
package com.eltator.gamesdk;

import static android.content.ComponentCallbacks2.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.eltator.SdkTestBase;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class TwAPITest extends SdkTestBase {
    @Test
    public void initTrimsMemoryReadsIdsAndPostsInstallOnce() throws Exception {
        // The UI_HIDDEN trim level must not log runGc, while the deeper BACKGROUND level must.
        activity.getApplication().onTrimMemory(TRIM_MEMORY_UI_HIDDEN);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("runGc")));
        activity.getApplication().onTrimMemory(TRIM_MEMORY_BACKGROUND);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("runGc")));
        // The accepted install report stores yes under tanwanflag followed by the app id.
        waitFor(() -> "yes".equals(SPUtils.get(activity, "tanwanflag1001", "")));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "id9");
        // A second init with the same app id reads the new ANDROID_ID into SafeLibUtil.oaid but
        // posts no second install report, as the count of one below shows.
        TwAPI.getInstance().init(activity, "1001", APP_KEY, TwConnectSDK.getInstance().getListener());
        waitFor(() -> "id9".equals(SafeLibUtil.oaid));
        login("a", "b");
        assertEquals(1, server.received("/androidLog.php").size());
        // Pointing the proxy at port 1 makes the log request for app 1002 fail. The failure is
        // logged with the log path, and the flag keeps its default of no.
        System.setProperty("http.proxyPort", "1");
        TwAPI.getInstance().init(activity, "1002", APP_KEY, TwConnectSDK.getInstance().getListener());
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("androidLog.php ")));
        assertEquals("no", SPUtils.get(activity, "tanwanflag1002", "no"));
    }

    @Test
    public void loginSavesAccountAndWrongPasswordFails() throws Exception {
        login("alice", "pw1");
        assertEquals("login alice", told.get(0));
        assertEquals("alice", TWSDK.getInstance().getUser().getUsername());
        assertEquals("alice", TwBaseInfo.gSessionObj.getUname());
        // The private file holds a JSON array of one-entry objects, each mapping an account to its
        // password.
        assertEquals("[{\"alice\":\"pw1\"}]", new String(Files.readAllBytes(new File(activity.getFilesDir(), "logininfo/logininfo.ini").toPath())));
        assertEquals("alice", TwUtils.getStringKeyForValue(activity, "eltator_account"));
        // A wrong password reaches the listener as failed with the server's message, and the same
        // message is shown as a toast.
        login("alice", "bad");
        assertEquals("failed 密码错误", told.get(1));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginUsesSavedAccountOrAsksForAnother() throws Exception {
        // With no saved account, auto-login asks the game to switch account instead of logging in.
        TwAPI.getInstance().login(activity);
        assertEquals("[switch]", told.toString());
        login("alice", "pw1");
        // With a saved account, auto-login shows a loading popup that names the user, logs in, and
        // hides the popup afterwards.
        TwAPI.getInstance().login(activity);
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertEquals("亲爱的alice，登陆中", ((TextView) pop.getContentView().findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"))).getText().toString());
        waitFor(() -> told.size() > 2);
        assertEquals("login alice", told.get(2));
        assertFalse(pop.isShowing());
        // On the third auto-login the popup's switch-account button is pressed, which reports
        // switch instead of the login result.
        TwAPI.getInstance().login(activity);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(TwUtils.addRInfo("id", "eltator_btn_swi_account")).performClick();
        assertEquals("switch", told.get(3));
    }

    @Test
    public void logoutClearsUserAndSession() throws Exception {
        login("bob", "pw");
        // Nothing is awaited before the checks, so logout clears the user and the session object
        // synchronously.
        TwAPI.getInstance().logout(activity);
        assertNull(TWSDK.getInstance().getUser());
        assertNull(TwBaseInfo.gSessionObj);
        assertEquals("logout", told.get(1));
    }
}
