/*
 * Starts the SDK object on a Robolectric activity and checks what it tells event handlers and the
 * UI host, and what its own calls write to the client log and crash log. startSdk attaches a
 * handler that records each user state, triggers checkUserAuth, and pumps the main looper until a
 * state arrives. The tests vary the conditions around that start: online, offline, and a worker
 * thread held busy so that init times out. StandInServer is stopped after each test.
 */
package com.netflix.nfgsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.netflix.android.api.events.NetflixSdkEventHandler;
import com.netflix.android.api.netflixsdk.Locale;
import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.cl.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetflixSdkImplTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<NetflixSdkState> states = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Starts the SDK as a game does, with a handler that keeps each user state it is told. */
    private NetflixSdkImpl startSdk() throws InterruptedException {
        NetflixSdkImpl sdk = new NetflixSdkImpl(new GameAppContext(activity));
        sdk.addEventHandler(new NetflixSdkEventHandler() {
            @Override public void onUserStateChange(NetflixSdkState state) {
                states.add(state);
            }

            @Override public void onNetflixUiVisible() {
            }

            @Override public void onNetflixUiHidden() {
            }
        });
        // It is called twice on purpose: the tests expect one state and one sign-in flow, so the
        // second call must not start another.
        sdk.checkUserAuth(activity);
        sdk.checkUserAuth(activity);
        // Up to 500 rounds of 20 ms wait for the first state; the extra 200 ms and idle afterwards
        // give a duplicate state time to arrive, so the checks for a size of one would catch it.
        for (int i = 0; i < 500 && states.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    private boolean ssoStarted() {
        // The test takes the presence of this preference key as its sign that the sign-in flow
        // ran; the offline test expects it to be absent.
        return activity.getSharedPreferences("nfxpref", Context.MODE_PRIVATE).contains("pref_ngp_logout_serviced_time");
    }

    /** A signed-out start online runs the online flow (SSO sign-in) once, and the handler gets the state. */
    @Test
    public void onlineStartRunsSignInFlowAndTellsHandlers() throws Exception {
        StandInServer.start();
        startSdk();
        assertEquals(1, states.size());
        assertEquals("NotSignedIn", states.get(0).getUserState());
        assertTrue(ssoStarted());
    }

    /** Without a network the offline flow tells the stored state and starts no sign-in. */
    @Test
    public void offlineStartTellsStoredState() throws Exception {
        StandInServer.start();
        // Clearing the active network before the start sends the SDK down its offline flow.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startSdk();
        assertEquals(1, states.size());
        assertEquals("NotSignedIn", states.get(0).getUserState());
        assertTrue(!ssoStarted());
    }

    /** An init that does not finish in time reaches the UI host's onSdkInitFailed. */
    @Test
    public void failedInitReachesUiHost() throws Exception {
        List<String> uiCalls = new CopyOnWriteArrayList<>();
        // Records each call as its method name and the text of its first argument; the ternary
        // only makes the lambda return null after the add, so every method answers null.
        NetflixUiHost host = (NetflixUiHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{NetflixUiHost.class},
                (proxy, method, args) -> uiCalls.add(method.getName() + " " + (args == null ? "" : args[0])) ? null : null);
        NetflixSdkImpl sdk = new NetflixSdkImpl(new GameAppContext(activity) {
            @Override public NetflixUiHost getUiHost() {
                return host;
            }
        });
        CountDownLatch hung = new CountDownLatch(1);
        // A task parked on the worker thread until the latch opens keeps init from finishing;
        // moving the main looper clock 90 seconds lets the init timeout fire, and the latch opens
        // only afterwards.
        sdk.getPlatform().getServiceManager().getWorkerThread().getThreadHandler().post(() -> {
            try {
                hung.await();
            } catch (InterruptedException ignored) {
                // the test ends the hang
            }
        });
        sdk.checkUserAuth(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        hung.countDown();
        assertEquals(List.of("onSdkInitFailed INIT_TIMEOUT (-2)"), uiCalls);
    }

    /** The SDK object's own calls, as a game makes them before or after sign-in. */
    @Test
    public void ownCallsReachCrashReporterAndClientLog() {
        NetflixSdkImpl sdk = new NetflixSdkImpl(new GameAppContext(activity));
        List<String> lines = new ArrayList<>();
        // Collects each line the client logger writes; flush pushes out buffered lines so the
        // assertions see both events.
        Logger.INSTANCE.start(lines::add);

        // Each event carries the locale set just before it: a null language with US and x shows as
        // US_x, and a null country with en and x shows as en_x.
        sdk.setLocale(new Locale(null, "US", "x"));
        sdk.sendCLEvent("levelDone", "{\"level\":3}");
        sdk.setLocale(new Locale("en", null, "x"));
        sdk.sendCLEvent("levelStart", null);
        Logger.INSTANCE.flush();
        assertTrue(lines.get(0), lines.get(0).contains("clientEventType=levelDone, clientEventContext={\"level\":3}"));
        assertTrue(lines.get(0), lines.get(0).contains("GameTextLocale(locale=US_x)"));
        assertTrue(lines.get(1), lines.get(1).contains("GameTextLocale(locale=en_x)"));

        sdk.leaveBreadcrumb("menu");
        IllegalStateException handled = new IllegalStateException("handled");
        sdk.logHandledException(handled);
        // logHandledException writes to the nf_crash tag at error level with the very same
        // throwable object.
        assertTrue(ShadowLog.getLogsForTag("nf_crash").stream().anyMatch(l -> l.type == Log.ERROR && l.throwable == handled));

        assertEquals("", sdk.getCrashReporterConfig().getProjectId());
        assertEquals(com.netflix.mediaclient.util.PackageUtils.getVersionName(activity), sdk.getCrashReporterConfig().getAppVersion());
        // messaging() hands out a new object on each call, while playerIdentity() is non-null.
        assertTrue(sdk.messaging() != sdk.messaging() && sdk.playerIdentity() != null);
    }
}
