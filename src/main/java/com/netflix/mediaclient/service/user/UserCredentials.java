/*
 * Holds one user id and token together and serves as both the MSL and the web credential registry;
 * it is built inside this package, and UserFlow and LogoutRequest read the token from it.
 */
package com.netflix.mediaclient.service.user;

import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry;
import com.netflix.mediaclient.service.webclient.UserCredentialRegistry;

/** The signed-in user's credentials: the user id and the token the server gave at sign-in. */
public class UserCredentials implements MSLUserCredentialRegistry, UserCredentialRegistry {
    private final String userId;
    private final String authToken;

    UserCredentials(String userId, String authToken) {
        this.userId = userId;
        this.authToken = authToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public String authToken() {
        return authToken;
    }
}
