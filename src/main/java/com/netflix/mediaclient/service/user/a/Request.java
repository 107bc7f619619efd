package com.netflix.mediaclient.service.user.a;

import com.netflix.mediaclient.service.user.LogoutRequestData;

/** Makes the user agent's requests. */
public class Request {
    public Request() {
    }

    /** The logout request; the callback may be null. */
    public static AuthFailureError AuthFailureError(LogoutRequestData data, AuthFailureError.valueOf callback) {
        return new AuthFailureError(data, callback);
    }
}
