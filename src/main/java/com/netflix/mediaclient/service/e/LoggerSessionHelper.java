/*
 * Starts a session on the shared Logger singleton and attaches device and app context to it.
 * startSession starts the logger with a new LogcatSink and then calls addContexts. addContexts may
 * open a performance-test session from stored preferences, then adds device, OS, time zone,
 * screen, version, engagement and ESN contexts. Afterwards a crash recorded by the previous run is
 * logged as an event. The static pftSessionId is state shared across calls.
 */
package com.netflix.mediaclient.service.e;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netflix.cl.Logger;
import com.netflix.cl.model.context.Device;
import com.netflix.cl.model.context.Esn;
import com.netflix.cl.model.context.OsVersion;
import com.netflix.cl.model.context.ScreenResolution;
import com.netflix.cl.model.context.TimeZone;
import com.netflix.cl.model.context.game.EngagementState;
import com.netflix.cl.model.context.game.GameAppVersion;
import com.netflix.cl.model.context.game.GameSdkVersion;
import com.netflix.cl.model.event.discrete.LastAppCrashed;
import com.netflix.cl.model.event.session.action.pft.RunTest;
import com.netflix.cl.model.game.EngagementType;
import com.netflix.cl.model.pft.RunType;
import com.netflix.mediaclient.util.PreferenceUtils;
import com.netflix.mediaclient.util.StringUtils;

import java.util.Date;

/**
 * Helper methods to handle Logging sessions
 */
public final class LoggerSessionHelper {
    /**
     * Holds the id returned by Logger.startSession for the performance-test session; while it is
     * non-null, addPftSession does not start another.
     */
    private static Long pftSessionId;

    /**
     * Synchronized on the class, so concurrent callers cannot interleave starting the logger and
     * adding contexts; returns the same sink that was passed to Logger.start.
     */
    public static synchronized LogcatSink startSession(final Context context) {
        Logger logger = Logger.INSTANCE;
        LogcatSink request = new LogcatSink();
        logger.start(request);
        addContexts(context);
        com.netflix.mediaclient.service.user.PreviousCrash crashInfo = CrashReports.takePreviousCrash(context);
        // Report a crash left over from the previous run, if any
        if (!(crashInfo == null || crashInfo.getCrash() == null)) {
            Logger.INSTANCE.logEvent(new LastAppCrashed(crashInfo.toString()));
        }
        return request;
    }

    private static void addPftSession(final Context context) {
        String scenario = PreferenceUtils.getString(context, "pft_scenario", null);
        String runId = PreferenceUtils.getString(context, "pft_id", null);
        // Start a performance test session only once, and only when both values are configured
        if (pftSessionId == null && scenario != null && runId != null) {
            // Both values come from stored preferences, and the run is always tagged as a
            // development run.
            pftSessionId = Logger.INSTANCE.startSession(new RunTest(null, null, RunType.development, runId, scenario, null, null));
        }
    }

    public static void addContexts(final Context context) {
        addPftSession(context);
        Logger.INSTANCE.addContext(new Device(com.netflix.mediaclient.service.configuration.esn.EsnUtils.getDeviceModel()));
        Logger.INSTANCE.addContext(new OsVersion(String.valueOf(Build.VERSION.SDK_INT)));
        // getOffset at the current instant includes daylight saving, so a zone one hour ahead of
        // UTC in summer time yields 7200000 milliseconds.
        Logger.INSTANCE.addContext(new TimeZone(java.util.TimeZone.getDefault().getOffset(new Date().getTime())));
        DisplayMetrics metrics = com.netflix.mediaclient.util.DeviceUtils.getDisplayMetrics(context);
        // Without display metrics the screen resolution context is simply omitted.
        if (metrics != null) {
            Logger.INSTANCE.addContext(new ScreenResolution(metrics.widthPixels, metrics.heightPixels));
        }
        Logger.INSTANCE.addContext(new GameAppVersion(com.netflix.mediaclient.util.PackageUtils.getVersionName(context)));
        Logger.INSTANCE.addContext(new GameSdkVersion("0.8.2+1999.afc87951"));
        Logger.INSTANCE.addContext(new EngagementState(EngagementType.active));
        String esn = PreferenceUtils.getString(context, "nf_drm_esn", null);
        // The ESN context is added only when a non-empty value is stored under nf_drm_esn.
        if (StringUtils.isNotEmpty(esn)) {
            Logger.INSTANCE.addContext(new Esn(esn));
        }
    }
}
