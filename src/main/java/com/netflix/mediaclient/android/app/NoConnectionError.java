package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** The success status. */
public class NoConnectionError extends Request {
    public NoConnectionError() {
        super(StatusCode.OK);
    }
}
