/*
 * Base class for Robolectric SDK tests. Before each test it starts a GameServerStub, routes the
 * SDK's traffic to that server and calls TwAPI.init with a listener that appends every callback,
 * as a string, to told. Plain-http requests to any host go through the server by the JVM proxy
 * properties, https URLs are rebuilt as http so they take the same route, and the API base URL
 * points at the server directly. After each test the report worker is drained before the server
 * stops. Subclasses wait for asynchronous work with login, waitFor and drain.
 */
package com.eltator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eltator.game.sdk.TwSDKListener;
import com.eltator.game.sdk.TwUser;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.reportbus.Inspector;
import com.eltator.stub.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the server stand-in, points the SDK at it (the API by BASE_URL, the fixed log hosts by the
 * http proxy setting, their https URLs as plain http) and starts the SDK through TwAPI.init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_KEY = "test-key";
    /**
     * Static because URL.setURLStreamHandlerFactory may be set only once per JVM and throws an
     * Error on a second call, so the flag stays true for later test classes in the same JVM.
     */
    private static boolean httpsAsHttp;
    protected GameServerStub server;
    protected Activity activity;
    /** What the game's listener was told, in order. */
    protected final List<String> told = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Port 0 lets the server choose its own port, which every later line reads back through
        // port().
        server = new GameServerStub(0, APP_KEY);
        server.start();
        // HttpURLConnection sends plain-http requests for every host through these proxy
        // properties, so requests to hosts other than BASE_URL also reach the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        if (!httpsAsHttp) {
            httpsAsHttp = true;
            // Returning null for other protocols keeps their default handlers. For https the same
            // host, port and file are reopened as http, which the proxy properties then route. An
            // https URL with no explicit port gives getPort() -1, which the http URL treats as its
            // default port.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws java.io.IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        }
        // BASE_URL is static, so each test resets it to this run's server port.
        TwBaseInfo.BASE_URL = "http://127.0.0.1:" + server.port() + "/api.php";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test calls init again on the shared TwAPI singleton, and the new listener writes
        // to this test instance's told list.
        TwAPI.getInstance().init(activity, "1001", APP_KEY, new TwSDKListener() {
            public void onLoginSuccess(TwUser user) {
                told.add("login " + user.getUsername());
            }

            public void onLoginFailed(String msg) {
                told.add("failed " + msg);
            }

            public void onSwitchAccount() {
                told.add("switch");
            }

            public void onLogout() {
                told.add("logout");
            }

            public void onAuthenticationSucc(int code, String json) {
                told.add("auth " + code + " " + json);
            }
        });
    }

    /** Stops the server once the report worker is idle, so that no report of this test is cut off. */
    @After
    public void stopServer() throws Exception {
        drain();
        server.stop();
    }

    /** Waits until the report worker has run what it was handed. */
    protected void drain() throws Exception {
        // The no-op task is queued behind everything already handed to the worker. get returns
        // once the worker has run the task, or fails with a TimeoutException after 9 seconds.
        FutureTask<Object> f = new FutureTask<>(() -> null);
        Inspector.getInspector().getRoadWorker().deliverMessage(Inspector.RoadWorker.MSG_TASK, f);
        f.get(9, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // Each pass sleeps 20 ms for background threads, then runs the tasks queued on the main
        // looper so that callbacks posted there are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void login(String name, String password) throws Exception {
        // Any new entry ends the wait, success or failure alike, so callers read told themselves
        // to see which one it was.
        int before = told.size();
        TwAPI.getInstance().login(activity, name, password);
        waitFor(() -> told.size() > before);
    }
}
