package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** The shared statuses. */
public final class AuthFailureError {
    /** Platform init has not finished yet. */
    public static final Status AuthFailureError = new Request(StatusCode.INIT_NOT_FINISHED);
    public static final NoConnectionError values = new NoConnectionError();
    /** Platform init timed out. */
    public static final Status valueOf = new Request(StatusCode.INIT_TIMEOUT);
    public static final Status send = new Request(StatusCode.INTERNAL_ERROR);
    /** The agent is not ready. */
    public static final Status reinitForVppa = new Request(StatusCode.AGENT_NOT_READY);
    /** The agent failed to get ready. */
    public static final Status start = new Request(StatusCode.AGENT_INIT_FAILED);

    private AuthFailureError() {
    }
}
