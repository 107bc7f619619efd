package com.netflix.mediaclient.service;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.UserAgent;

/** Answered once when platform init finishes. */
public interface ParseError {
    /** Init succeeded. */
    void values(UserAgent userAgent);

    /** Init failed. */
    void AuthFailureError(Status status);
}
