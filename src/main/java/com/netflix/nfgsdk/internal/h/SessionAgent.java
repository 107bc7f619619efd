/*
 * Builds its tracker in doInit from the service manager and a SessionEventSender that sends
 * through this agent, and reports init OK only after the tracker is assigned. The lifecycle
 * methods forward straight to the tracker; platform events and user-state changes both go to its
 * profile-switch handling, and Netflix UI visibility is only logged.
 */
package com.netflix.nfgsdk.internal.h;

import com.netflix.android.api.events.NetflixSdkEventHandler;
import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.nfgsdk.internal.PlatformClientContext;
import com.netflix.nfgsdk.internal.graphql.data.d.SessionEventSender;

/**
 * The game-session agent ("nfgSdkManager"). Its {@link AppStateTracker} keeps the session's state;
 * the agent hands it the app's foreground and background, the sign-out and the profile changes.
 */
public class SessionAgent extends com.netflix.mediaclient.service.ServiceAgent implements NetflixSdkEventHandler {
    private volatile AppStateTracker tracker;

    public SessionAgent(PlatformClientContext context) {
        super(context, new String[]{"user"});
    }

    @Override
    public String getAgentName() {
        return "nfgSdkManager";
    }

    @Override
    public void doInit() {
        UserAgent userAgent = serviceManager.getAgent(UserAgent.class);
        tracker = new AppStateTracker(serviceManager, new SessionEventSender(this, userAgent));
        initCompleted(com.netflix.mediaclient.android.app.CommonStatus.OK);
    }

    /** The app came to the foreground. */
    public void onForeground() {
        tracker.onForeground();
    }

    /** The app went to the background. */
    public void onBackground() {
        tracker.onBackground();
    }

    /** Sign-out. */
    @Override
    public void onPlatformEvent() {
        // Goes to the same profile-switch handling as a user-state change.
        tracker.onProfileSwitch();
    }

    @Override
    public void onUserStateChange(NetflixSdkState state) {
        // The new state is not inspected; any change is handled as a profile switch.
        tracker.onProfileSwitch();
    }

    @Override
    public void onNetflixUiVisible() {
        com.netflix.mediaclient.b.SdkLog.d("nf_session", "SDK screen visible");
    }

    @Override
    public void onNetflixUiHidden() {
        com.netflix.mediaclient.b.SdkLog.d("nf_session", "SDK screen hidden");
    }
}
