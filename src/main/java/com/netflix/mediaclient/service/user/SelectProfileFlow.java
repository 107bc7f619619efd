/*
 * Shared base of the two profile-selection flows: each subclass checks the PIN its own way and
 * then calls selected. selected updates the EventSender, restarts the logging session when the
 * profile differs, and tells listeners before posting the callback's answer. Listeners and
 * callback both run through the same handler, listeners first.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

/** Selecting a profile, online ({@link OnlineSelectProfileFlow}) or offline ({@link OfflineSelectProfileFlow}); the PIN is checked either way. */
abstract class SelectProfileFlow extends UserFlow {
    /**
     * Used only by selected, to restart the session on a change of profile.
     */
    final com.netflix.mediaclient.service.e.LoggingAgent loggingAgent;

    SelectProfileFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent,
                      com.netflix.mediaclient.service.e.LoggingAgent loggingAgent) {
        super(handler, userAgent, mslAgent);
        this.loggingAgent = loggingAgent;
    }

    abstract void select(String pin, String profileId, UserAgentCallback callback);

    /**
     * Makes the profile current (activated when the server selected it). A change of profile starts
     * a new logging session. The listeners are told, then the callback is answered.
     */
    void selected(UserProfileImpl profile, boolean activated, UserAgentCallback callback) {
        // Taken before state().select, which makes this profile current; after it the current guid
        // could already be this profile's. Selecting "A" while "A" is current gives false, so no
        // new session starts.
        boolean changed = !profile.getProfileGuid().equals(userAgent.getCurrentProfileGuid());
        state().select(profile, activated);
        if (changed) {
            loggingAgent.restartSession();
        }
        UserStatusNotifier.notifyProfileChange(handler, userAgent.getListeners(), changed);
        UserAgentCallbacks.answer(handler, com.netflix.mediaclient.android.app.CommonStatus.OK, profile, callback);
    }
}
