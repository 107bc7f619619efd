/*
 * Builds the platform by hand on a Robolectric activity and follows one session through init,
 * sign-in, UI visibility, background, foreground, a heartbeat and sign-out. It checks that init
 * callbacks and the agent-ready listener hand out the same agents the service manager holds. It
 * also checks that EventManager reaches every handler, the session agent included, and that
 * session events reach StandInServer in order. Session events are compared as the list of their
 * event names and waited on until they match exactly.
 */
package com.netflix.nfgsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netflix.android.api.events.NetflixSdkEventHandler;
import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.cl.Logger;
import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.NetflixPlatformProvider;
import com.netflix.mediaclient.service.Waits;
import com.netflix.mediaclient.service.user.LoginParams;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.ui.UiVisibilityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SessionAgentTest {
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static List<String> sessionEvents() {
        // Each recorded event is reduced to its event field, so the comparison covers order and
        // count and nothing else.
        return StandInServer.sessionEvents().stream().map(e -> e.optString("event")).toList();
    }

    private static void sessionEventsAre(String... events) throws InterruptedException {
        // Retries until the list equals the given names exactly, so an extra or missing event
        // keeps it waiting.
        Waits.until(() -> sessionEvents().equals(List.of(events)));
    }

    @Test
    public void platformStartsAndAppEventsReachTheSessionAgent() throws Exception {
        StandInServer.start();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        NetflixPlatform platform = NetflixPlatformProvider.INSTANCE.createNetflixPlatform(new GameAppContext(game.get()));
        // Tracking starts on the game activity so that its later pause, stop, start and resume
        // reach the foreground tracker.
        platform.getServiceManager().getForegroundTracker().startTracking(game.get());
        EventManager events = new EventManager(platform);
        Waits.Init before = new Waits.Init();
        platform.addInitCallback(before);
        platform.init();
        Waits.await(before.done);
        UserAgent user = platform.getServiceManager().getAgent(UserAgent.class);
        assertSame(user, before.userAgent);
        // A callback added after init has finished gets the user agent at once, with no wait.
        Waits.Init after = new Waits.Init();
        platform.addInitCallback(after);
        assertSame(user, after.userAgent);
        Waits.Ready<com.netflix.nfgsdk.internal.h.SessionAgent> session = new Waits.Ready<>();
        // The listener registered by class receives the same agent the service manager holds under
        // the name nfgSdkManager.
        NetflixPlatformProvider.INSTANCE.registerAgentReadyListener(com.netflix.nfgsdk.internal.h.SessionAgent.class, session);
        assertSame(platform.getServiceManager().getAgent("nfgSdkManager"), session.agent);

        CountDownLatch signedIn = new CountDownLatch(1);
        user.loginUser(new LoginParams("alan@example.com", "bombe-1940", null), (status, profile) -> signedIn.countDown());
        Waits.await(signedIn);
        CountDownLatch selected = new CountDownLatch(1);
        user.selectProfile(null, "P-ALAN-MAIN", (status, profile) -> selected.countDown());
        Waits.await(selected);

        // Every handler, the session agent included, gets the user state and the UI visibility.
        List<String> seen = new CopyOnWriteArrayList<>();
        events.addHandler(new NetflixSdkEventHandler() {
            public void onUserStateChange(NetflixSdkState state) { seen.add("state"); }
            public void onNetflixUiVisible() { seen.add("visible"); }
            public void onNetflixUiHidden() { seen.add("hidden"); }
        });
        events.onUserStateChange(new NetflixSdkState("P-ALAN-MAIN", null));
        UiVisibilityManager.INSTANCE.onUiVisibilityChange(true);
        UiVisibilityManager.INSTANCE.onUiVisibilityChange(false);
        assertEquals(List.of("state", "visible", "hidden"), seen);
        // Each of the two visibility changes logs one SDK screen message on nf_session.
        assertEquals(2, ShadowLog.getLogsForTag("nf_session").stream().filter(l -> l.msg.startsWith("SDK screen")).count());
        // Only one start has reached the server so far; the state and visibility calls add no
        // session events.
        sessionEventsAre("start");

        // Background and foreground come through the app lifecycle; the heartbeat follows the session.
        game.pause().stop();
        sessionEventsAre("start", "stop");
        game.start().resume();
        sessionEventsAre("start", "stop", "start");
        // 61 seconds of main looper time after the restart bring exactly one heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        sessionEventsAre("start", "stop", "start", "heartbeat");
        Logger.INSTANCE.flush();
        String changes = String.join("\n", Waits.events());
        // The client log must show the move to background with engagement inactive, then the move
        // to foreground with engagement active; [^\n]* keeps each engagement check on its own
        // state-change line.
        assertTrue(changes, changes.matches("(?s).*newState=backgrounded, oldState=foregrounded\\) contexts=\\[[^\n]*"
                + "EngagementState\\(engagement=inactive\\).*newState=foregrounded, oldState=backgrounded\\) contexts=\\[[^\n]*"
                + "EngagementState\\(engagement=active\\).*"));

        CountDownLatch signedOut = new CountDownLatch(1);
        // Signing out ends the session with a final stop.
        user.logoutUser((status, profile) -> signedOut.countDown());
        Waits.await(signedOut);
        sessionEventsAre("start", "stop", "start", "heartbeat", "stop");
    }
}
