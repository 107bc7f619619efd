package com.netflix.mediaclient.service;

import android.app.Activity;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.nfgsdk.internal.PlatformClientContext;

/** The platform's init result (status and failed agent), and the holder of the platform's context. */
public final class ServerError {
    private static volatile PlatformClientContext platformContext;

    public final Status JSONException;
    private final Agent failedAgent;

    public ServerError(Status status, Agent failedAgent) {
        this.JSONException = status;
        this.failedAgent = failedAgent;
    }

    public static void JSONException(PlatformClientContext context) {
        platformContext = context;
    }

    public static PlatformClientContext NetworkError() {
        return platformContext;
    }

    /** No sign-in flow runs for an activity that is finishing or gone. */
    public static boolean AuthFailureError(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
