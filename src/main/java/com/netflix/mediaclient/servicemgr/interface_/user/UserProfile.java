package com.netflix.mediaclient.servicemgr.interface_.user;

/** A profile of the signed-in account. */
public interface UserProfile {
    String getPrimaryLanguage();

    String getProfileGuid();

    void setGamerAccessToken(String token);
}
