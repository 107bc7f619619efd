/*
 * Holds shared Status instances built from StatusCode constants, so callers reuse these objects
 * instead of creating new ones.
 */
package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** The shared statuses. */
public final class CommonStatus {
    /** Platform init has not finished yet. */
    public static final Status INIT_NOT_FINISHED = new StatusImpl(StatusCode.INIT_NOT_FINISHED);
    /**
     * Typed as OkStatus rather than Status; its code is 0, so isSucceeded is true.
     */
    public static final OkStatus OK = new OkStatus();
    /** Platform init timed out. */
    public static final Status INIT_TIMEOUT = new StatusImpl(StatusCode.INIT_TIMEOUT);
    /**
     * Code -3, so isError is true.
     */
    public static final Status INTERNAL_ERROR = new StatusImpl(StatusCode.INTERNAL_ERROR);
    /** The agent is not ready. */
    public static final Status AGENT_NOT_READY = new StatusImpl(StatusCode.AGENT_NOT_READY);
    /** The agent failed to get ready. */
    public static final Status AGENT_INIT_FAILED = new StatusImpl(StatusCode.AGENT_INIT_FAILED);

    private CommonStatus() {
    }
}
