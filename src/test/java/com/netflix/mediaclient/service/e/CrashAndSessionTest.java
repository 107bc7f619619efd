/*
 * Exercises crash reporting and client-logging sessions with the platform's real agents. A handled
 * exception is logged under nf_crash. An uncaught one is recorded by the crash catcher and passed
 * on to the earlier default handler. The next platform start logs exactly one LastAppCrashed
 * event. The session test reads the contexts attached to a probe event, including the test-run
 * context, which appears only once both of its preference values exist.
 */
package com.netflix.mediaclient.service.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netflix.android.api.common.CrashReporterConfig;
import com.netflix.cl.Logger;
import com.netflix.cl.model.event.discrete.game.SignedOut;
import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.NetflixPlatformProvider;
import com.netflix.mediaclient.service.DebugEventLogger;
import com.netflix.mediaclient.service.Waits;
import com.netflix.mediaclient.service.configuration.ConfigurationAgent;
import com.netflix.mediaclient.service.user.UserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashAndSessionTest {
    /**
     * The Robolectric application, used by the crash reporter and for the nfxpref preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Creates the platform with its real agents, starts it and waits for the logging agent. */
    private ConfigurationAgent startPlatform() throws InterruptedException {
        NetflixPlatform platform = NetflixPlatformProvider.INSTANCE.createNetflixPlatform(Waits.gameContext());
        platform.init();
        Waits.Ready<LoggingAgent> logging = new Waits.Ready<>();
        // Registered through the provider, so it reaches the platform created just above.
        NetflixPlatformProvider.INSTANCE.registerAgentReadyListener(LoggingAgent.class, logging);
        Waits.await(logging.done);
        // Returned so that tests can compare its ESN with what the events carry.
        return platform.getServiceManager().getAgent(ConfigurationAgent.class);
    }

    private static String probe() {
        // Logs a SignedOut event and flushes, so the last logged line is this event with all
        // current contexts attached.
        Logger.INSTANCE.logEvent(new SignedOut());
        Logger.INSTANCE.flush();
        List<String> events = Waits.events();
        // Takes the newest line; with nothing logged, get throws.
        return events.get(events.size() - 1);
    }

    @Test
    public void crashReporting() throws Exception {
        com.netflix.mediaclient.service.c.CrashReporter reporter = com.netflix.mediaclient.service.c.CrashReporterProvider.Companion.get();
        reporter.init(app);
        CrashReporterConfig config = com.netflix.mediaclient.service.c.CrashReporterProvider.Companion.get().getConfig(app);
        assertEquals("", config.getProjectId());
        assertEquals("1.0.0.75", config.getAppVersion());
        reporter.leaveBreadcrumb("breadcrumb");

        Throwable handled = new IllegalStateException("handled");
        CrashReports.logHandledException(handled);
        assertTrue(ShadowLog.getLogsForTag("nf_crash").stream().anyMatch(item -> item.throwable == handled));

        // The default handler is swapped for a recorder and restored in finally, so the swap
        // cannot outlast this test even if an assertion fails.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        boolean[] handedOn = {false};
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = true);
        try {
            CrashReports.installCrashCatcher(new com.netflix.mediaclient.service.e.d.CrashCatcher(app));
            // Calls the installed handler directly with a made-up crash instead of throwing one.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // The catcher passed the crash on to the handler that was the default when it was
        // installed.
        assertTrue(handedOn[0]);

        // Starting the platform reports the crash recorded above exactly once, with its message.
        startPlatform();
        Logger.INSTANCE.flush();
        assertEquals(1, Waits.events().stream().filter(e -> e.startsWith("LastAppCrashed") && e.contains("boom")).count());
        // A new session must not report the same crash a second time.
        LoggerSessionHelper.startSession(app);
        Logger.INSTANCE.flush();
        assertEquals("logged once", 1, Waits.events().stream().filter(e -> e.startsWith("LastAppCrashed")).count());
    }

    @Test
    public void loggingSessionContextsAndLogoutEvent() throws Exception {
        // Only the scenario is set here; the run id comes later, so the first probe must lack the
        // test-run context.
        app.getSharedPreferences("nfxpref", Context.MODE_PRIVATE).edit().putString("pft_scenario", "boot").commit();
        String esn = startPlatform().getEsn();
        String event = probe();
        for (String context : new String[]{"Device(", "OsVersion(version=35)", "TimeZone(", "ScreenResolution(",
                "GameAppVersion(version=1.0.0.75)", "GameSdkVersion(", "EngagementState(engagement=active)", "Esn(esn=" + esn + ")"}) {
            assertTrue(context + " in " + event, event.contains(context));
        }
        assertFalse("test-run session needs both settings", event.contains("RunTest"));

        app.getSharedPreferences("nfxpref", Context.MODE_PRIVATE).edit().putString("pft_id", "run7").commit();
        // addContexts reads the preferences again, so the new id reaches the next event without
        // restarting the platform.
        LoggerSessionHelper.addContexts(app);
        assertTrue(probe().contains("runId=run7, scenario=boot"));

        // No flush is called before reading, since the assertion expects the logout line to be
        // last at once.
        DebugEventLogger.logLogout(UserAgent.LogoutReason.UserInitiated.getValue());
        event = Waits.events().get(Waits.events().size() - 1);
        assertTrue(event, event.contains("\"type\":\"logout\"") && event.contains("\"reason\":\"UserInitiated\""));
    }
}
