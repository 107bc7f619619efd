/*
 * Holds the game's app context and user agent for the subclasses. Both subclasses report one of
 * the four result strings through the callback, once per run.
 */
package com.netflix.nfgsdk.internal;

import com.netflix.mediaclient.service.user.UserAgent;

/**
 * The sign-in step that runs once the platform has started: online ({@link OnlineSignInFlow}) or offline
 * ({@link OfflineSignInFlow}). It tells what it did in a short text.
 */
public abstract class SignInFlow {
    public static final String SIGNED_IN = "signedIn";
    public static final String PROFILE_GATE = "profileGate";
    /**
     * SIGN_IN means the SSO sign-in was started; SIGNED_OUT means there is no user and nothing was
     * started.
     */
    public static final String SIGN_IN = "signIn";
    public static final String SIGNED_OUT = "signedOut";

    public interface Callback {
        void onFlowDone(String result);
    }

    protected final GameAppContext appContext;
    protected final UserAgent userAgent;

    protected SignInFlow(GameAppContext appContext, UserAgent userAgent) {
        this.appContext = appContext;
        this.userAgent = userAgent;
    }

    public abstract void run(Callback callback);
}
