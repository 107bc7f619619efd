/*
 * Decides the sign-in result from the user agent's stored state alone and calls back at once on
 * the caller's thread: signed out, profile gate when no profile is current, or signed in. The
 * context, platform and session passed to the constructor are not kept.
 */
package com.netflix.nfgsdk.internal;

import android.content.Context;

import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.user.UserAgent;

/**
 * The offline sign-in flow: nothing can reach the server, so it tells the stored state (the kept
 * user and profile) and opens no screen.
 */
public final class OfflineSignInFlow extends SignInFlow {
    public OfflineSignInFlow(Context context, GameAppContext appContext, NetflixPlatform platform,
            UserAgent userAgent, com.netflix.nfgsdk.internal.h.SessionAgent session) {
        super(appContext, userAgent);
    }

    @Override
    public void run(Callback callback) {
        if (!userAgent.isUserLoggedIn()) {
            callback.onFlowDone(SIGNED_OUT);
        } else {
            callback.onFlowDone(userAgent.getCurrentProfileGuid() == null ? PROFILE_GATE : SIGNED_IN);
        }
    }
}
