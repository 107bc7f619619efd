/*
 * Carries one platform init result, made of a status and the agent that failed. It also holds the
 * process-wide client context in a static volatile field, so any thread reads the latest value
 * set. That field stays null until setPlatformContext is called.
 */
package com.netflix.mediaclient.service;

import android.app.Activity;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.nfgsdk.internal.PlatformClientContext;

/** The platform's init result (status and failed agent), and the holder of the platform's context. */
public final class PlatformState {
    private static volatile PlatformClientContext platformContext;

    public final Status status;
    private final Agent failedAgent;

    public PlatformState(Status status, Agent failedAgent) {
        this.status = status;
        this.failedAgent = failedAgent;
    }

    public static void setPlatformContext(PlatformClientContext context) {
        platformContext = context;
    }

    public static PlatformClientContext getPlatformContext() {
        return platformContext;
    }

    /** No sign-in flow runs for an activity that is finishing or gone. */
    public static boolean isActivityGone(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
