/*
 * The single answer a user-agent operation gives: a status, and a profile that the shown flows
 * leave null on failure.
 */
package com.netflix.mediaclient.service.user;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;

/** The result of a user-agent operation. */
public interface UserAgentCallback {
    void onResult(Status status, UserProfile profile);
}
