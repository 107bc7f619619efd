/*
 * run returns right after posting the work, so the callback always fires later and on the main
 * thread. The posted task reads the user agent, starts the SSO flow or the profile gate as needed,
 * and reports which step it took.
 */
package com.netflix.nfgsdk.internal;

import android.content.Context;

import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.ui.api.ProfileGateReason;
import com.netflix.mediaclient.util.ThreadUtils;

/**
 * The online sign-in flow, on the main thread: a user with a profile is done, a user without one
 * gets the profile gate, and a signed-out user the SSO sign-in.
 */
public final class OnlineSignInFlow extends SignInFlow {
    public OnlineSignInFlow(Context context, GameAppContext appContext, NetflixPlatform platform, UserAgent userAgent,
            com.netflix.nfgsdk.internal.h.SessionAgent session) {
        super(appContext, userAgent);
    }

    @Override
    public void run(Callback callback) {
        // The user state is read when the posted task runs, not when run is called, so a change in
        // between is seen.
        ThreadUtils.MAIN_HANDLER.post(() -> {
            String result;
            if (!userAgent.isUserLoggedIn()) {
                userAgent.startSsoFlow();
                // SIGN_IN means sign-in has started, not finished: the callback fires as soon as
                // startSsoFlow returns.
                result = SIGN_IN;
            } else if (userAgent.getCurrentProfileGuid() == null) {
                appContext.getUiHost().showProfileGate(ProfileGateReason.appStart);
                result = PROFILE_GATE;
            } else {
                result = SIGNED_IN;
            }
            callback.onFlowDone(result);
        });
    }
}
