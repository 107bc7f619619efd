package com.netflix.mediaclient.service;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.UserAgent;

/** Answered once when platform init finishes. */
public interface InitCallback {
    /** Init succeeded. */
    void onInitSuccess(UserAgent userAgent);

    /** Init failed. */
    void onInitFailure(Status status);
}
