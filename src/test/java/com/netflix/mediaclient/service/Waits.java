/*
 * Test helpers for the platform tests: a GameAppContext over a freshly set-up activity, waits that
 * fail the test after about ten seconds, and the logged events. Init and Ready record whichever
 * callback arrives and count their latch down on either outcome. Their fields are volatile because
 * callbacks may run on another thread than the one waiting on the latch.
 */
package com.netflix.mediaclient.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.nfgsdk.internal.GameAppContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test support: a game context, init and ready results to wait for, the logged events. */
public final class Waits {
    public static GameAppContext gameContext() {
        return new GameAppContext(Robolectric.buildActivity(Activity.class).setup().get());
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        // Fails with "timed out" instead of blocking forever when the latch is not counted down
        // within 10 seconds.
        assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
    }

    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, up to 200 times or about 10 seconds, then checks once more, so a
        // condition that turns true during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The logged client-logging events (the sink's lines). */
    public static List<String> events() {
        return ShadowLog.getLogsForTag("nf_cl").stream().map(item -> item.msg).toList();
    }

    public static final class Init implements InitCallback {
        /**
         * Counted down on success and failure alike, so a waiter reads failure or userAgent to
         * tell which happened; both stay null until a callback arrives.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        public volatile UserAgent userAgent;
        public volatile Status failure;

        @Override
        public void onInitSuccess(UserAgent agent) {
            // Set before countDown, so a thread released by the latch sees the value.
            userAgent = agent;
            done.countDown();
        }

        @Override
        public void onInitFailure(Status status) {
            failure = status;
            done.countDown();
        }
    }

    public static final class Ready<T extends Agent> implements AgentReadyListener<T> {
        public final CountDownLatch done = new CountDownLatch(1);
        public volatile T agent;
        public volatile boolean failed;

        @Override
        public void onReady(T readyAgent) {
            agent = readyAgent;
            done.countDown();
        }

        @Override
        public void onFailed() {
            // Set before countDown, so an awaiting test reads true once it is released.
            failed = true;
            done.countDown();
        }
    }
}
