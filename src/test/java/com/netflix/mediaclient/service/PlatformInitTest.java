/*
 * Builds NetflixPlatformImpl with chosen agent lists and checks how init ends. A failing agent
 * ends init with that agent's status. An agent that never finishes ends it with INIT_TIMEOUT after
 * 90 seconds of main-looper time. Callbacks and ready listeners added after init has ended are
 * answered at once with the kept result, and the timeout is also reported in the logged sdkInit
 * event.
 */
package com.netflix.mediaclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.configuration.ConfigurationAgent;
import com.netflix.nfgsdk.internal.GameAppContext;
import com.netflix.nfgsdk.internal.PlatformClientContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlatformInitTest {
    /** An agent after "config" whose init ends with the given status, or never when it is null. */
    static final class TestAgent extends ServiceAgent {
        /**
         * When this is null, doInit returns without calling initCompleted, which is how the
         * timeout test keeps init from ending.
         */
        private final Status result;

        TestAgent(PlatformClientContext context, Status result) {
            super(context, new String[]{"config"});
            this.result = result;
        }

        @Override
        public String getAgentName() {
            return "test";
        }

        @Override
        public void doInit() {
            if (result != null) {
                initCompleted(result);
            }
        }
    }

    @Test
    public void failingAgentEndsInit() throws Exception {
        GameAppContext context = Waits.gameContext();
        Status failure = new com.netflix.mediaclient.android.app.StatusImpl(StatusCode.INTERNAL_ERROR);
        NetflixPlatformImpl platform = new NetflixPlatformImpl(context, new Agent[]{new ConfigurationAgent(context), new TestAgent(context, failure)}, new Agent[0]);
        // Registered before init so that it receives the result when init ends.
        Waits.Init before = new Waits.Init();
        platform.addInitCallback(before);
        platform.init();
        Waits.await(before.done);
        assertSame(failure, before.failure);
        // A failed init leaves the platform not ready.
        assertFalse(platform.isReady());

        Waits.Init after = new Waits.Init();
        platform.addInitCallback(after);
        // A callback added after init has ended gets the failure during addInitCallback itself,
        // before this assertion runs.
        assertSame("answered at once", failure, after.failure);
        Waits.Ready<TestAgent> failed = new Waits.Ready<>();
        platform.registerAgentReadyListener(TestAgent.class, failed);
        // A ready listener for the agent that failed gets onFailed straight away.
        assertTrue(failed.failed);
    }

    @Test
    public void timeoutEndsInitAndTheInitEventIsLogged() throws Exception {
        GameAppContext context = Waits.gameContext();
        ConfigurationAgent config = new ConfigurationAgent(context);
        NetflixPlatformImpl platform = new NetflixPlatformImpl(context, new Agent[]{config, new com.netflix.mediaclient.service.e.LoggingAgent(context),
                new TestAgent(context, null)}, new Agent[0]);
        Waits.Init before = new Waits.Init();
        platform.addInitCallback(before);
        platform.init();
        // Waiting for LoggingAgent to be ready first means logging is running by the time the
        // clock reaches the timeout.
        Waits.Ready<com.netflix.mediaclient.service.e.LoggingAgent> ready = new Waits.Ready<>();
        platform.registerAgentReadyListener(com.netflix.mediaclient.service.e.LoggingAgent.class, ready);
        Waits.await(ready.done);

        // 89 seconds of looper time leave init unfinished; one more second reaches 90 and fires
        // the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(1, before.done.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(StatusCode.INIT_TIMEOUT, before.failure.getStatusCode());

        // The SDK init event carries the status and what the platform learned: device id store, devmod.
        String event = Waits.events().stream().filter(e -> e.contains("sdkInit")).reduce((a, b) -> b).orElse(null);
        assertNotNull(event);
        assertTrue(event, event.contains("\"statusCode\":-2") && event.contains("\"devmod\":\"0\"")
                && event.contains(config.getEsn()));
    }
}
