package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** The result of an operation. */
public interface Status {
    /** Success. */
    boolean AuthFailureError();

    /** Error. */
    boolean valueOf();

    StatusCode values();
}
