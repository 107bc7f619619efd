/*
 * A read-only view of one account profile, plus a setter that stores a gamer access token on it.
 */
package com.netflix.mediaclient.servicemgr.interface_.user;

/** A profile of the signed-in account. */
public interface UserProfile {
    String getPrimaryLanguage();

    String getProfileGuid();

    String getProfileName();

    /** The profile asks for a PIN when it is selected. */
    boolean isPinProtected();

    void setGamerAccessToken(String token);
}
