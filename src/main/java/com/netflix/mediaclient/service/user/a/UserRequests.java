/*
 * Builds a logout request from its data and callback; the class holds no state, so the static
 * factory is its whole use.
 */
package com.netflix.mediaclient.service.user.a;

import com.netflix.mediaclient.service.user.LogoutRequestData;

/** Makes the user agent's requests. */
public class UserRequests {
    public UserRequests() {
    }

    /** The logout request; the callback may be null. */
    public static LogoutRequest createLogoutRequest(LogoutRequestData data, LogoutRequest.Callback callback) {
        return new LogoutRequest(data, callback);
    }
}
