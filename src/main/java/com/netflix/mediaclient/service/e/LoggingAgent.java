/*
 * Waits for "config", then starts a logger session from the context and completes at once.
 * Platform events only flush the shared logger. restartSession stops the shared logger before
 * starting a new session.
 */
package com.netflix.mediaclient.service.e;

import com.netflix.cl.Logger;
import com.netflix.nfgsdk.internal.PlatformClientContext;

/**
 * The logging agent ("cl"): starts the logging session, flushes the logger when the platform sees
 * a connectivity change, and at sign-out ends the session and starts a fresh one.
 */
public class LoggingAgent extends com.netflix.mediaclient.service.ServiceAgent {
    public LoggingAgent(PlatformClientContext context) {
        super(context, new String[]{"config"});
    }

    @Override
    public String getAgentName() {
        return "cl";
    }

    @Override
    public void doInit() {
        LoggerSessionHelper.startSession(context);
        initCompleted(com.netflix.mediaclient.android.app.CommonStatus.OK);
    }

    @Override
    public void onPlatformEvent() {
        Logger.INSTANCE.flush();
    }

    public void restartSession() {
        Logger.INSTANCE.stop();
        LoggerSessionHelper.startSession(context);
    }
}
