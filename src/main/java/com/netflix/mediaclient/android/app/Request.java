package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** A status made from its code. */
public class Request implements Status {
    private final StatusCode code;

    public Request(StatusCode code) {
        this.code = code;
    }

    @Override
    public boolean AuthFailureError() {
        return !code.JSONException();
    }

    @Override
    public boolean valueOf() {
        return code.JSONException();
    }

    @Override
    public StatusCode values() {
        return code;
    }

    @Override
    public String toString() {
        return code.name() + " (" + code.NetworkError() + ")";
    }
}
