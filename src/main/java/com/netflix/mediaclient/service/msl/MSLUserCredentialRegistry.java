package com.netflix.mediaclient.service.msl;

/** The MSL credentials of a user. */
public interface MSLUserCredentialRegistry {
    /** The user id. */
    String getUserId();
}
