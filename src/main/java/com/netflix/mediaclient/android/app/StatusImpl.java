/*
 * Derives success and error from the sign of the wrapped StatusCode, so the two methods always
 * return opposite values.
 */
package com.netflix.mediaclient.android.app;

import com.netflix.mediaclient.StatusCode;

/** A status made from its code. */
public class StatusImpl implements Status {
    private final StatusCode code;

    public StatusImpl(StatusCode code) {
        this.code = code;
    }

    @Override
    public boolean isSucceeded() {
        return !code.isError();
    }

    @Override
    public boolean isError() {
        return code.isError();
    }

    @Override
    public StatusCode getStatusCode() {
        return code;
    }

    @Override
    public String toString() {
        // For example, INIT_TIMEOUT prints as "INIT_TIMEOUT (-2)".
        return code.name() + " (" + code.getValue() + ")";
    }
}
