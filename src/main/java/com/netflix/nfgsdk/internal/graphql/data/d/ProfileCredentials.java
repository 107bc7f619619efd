/*
 * Immutable pair of a profile GUID and a token, fixed at construction and read only through
 * getters; nulls are stored as passed.
 */
package com.netflix.nfgsdk.internal.graphql.data.d;

/** A profile's credential data. */
public class ProfileCredentials {
    private final String profileGuid;
    private final String token;

    public ProfileCredentials(String profileGuid, String token) {
        this.profileGuid = profileGuid;
        this.token = token;
    }

    public String getProfileGuid() {
        return profileGuid;
    }

    public String getToken() {
        return token;
    }
}
