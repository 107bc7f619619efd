/*
 * Wraps one id so MSL code can ask which user or profile its credentials belong to; getUserId
 * returns the id unchanged.
 */
package com.netflix.mediaclient.service.user;

import com.netflix.mediaclient.service.msl.MSLUserCredentialRegistry;

/** The MSL credentials of one profile or user, by its id. */
public class ProfileMslCredentialRegistry implements MSLUserCredentialRegistry {
    private final String id;

    public ProfileMslCredentialRegistry(String id) {
        this.id = id;
    }

    @Override
    public String getUserId() {
        return id;
    }
}
