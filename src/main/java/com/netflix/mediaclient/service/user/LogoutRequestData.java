/*
 * Immutable bundle that LogoutRequest reads to build the "logout" body; its userId is also handed
 * back to the request's callback, so the caller knows which user's logout finished.
 */
package com.netflix.mediaclient.service.user;

/** What a logout request is sent with: the user, the profile (null for the whole account), the credentials. */
public class LogoutRequestData {
    public final String userId;
    public final String profileGuid;
    public final UserCredentials credentials;

    public LogoutRequestData(String userId, String profileGuid, UserCredentials credentials) {
        this.userId = userId;
        this.profileGuid = profileGuid;
        this.credentials = credentials;
    }
}
