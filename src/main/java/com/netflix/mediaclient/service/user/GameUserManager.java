package com.netflix.mediaclient.service.user;

import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;

import java.util.Collection;

/** The user agent as the menu uses it. */
public interface GameUserManager extends UserAgent {
    /** The profiles, or null when signed out. */
    Collection<UserProfile> getProfiles();
}
